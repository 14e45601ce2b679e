/*
 * Carries a searcher id, readable through its getter, and a notification time.
 */
package com.wellerex.ridar.b;

public class SearcherInfo {
    private String searcherId;
    private long notificationTime;

    public String getSearcherId(){
        return searcherId;
    }
}
