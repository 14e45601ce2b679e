// Stand-in for the AWS IoT request that binds a principal to a thing.
package com.amazonaws.services.iot.model;

public class AttachThingPrincipalRequest {
    private String thingName;
    private String principal;

    public String getThingName() {
        return this.thingName;
    }

    public void setThingName(String thingName) {
        this.thingName = thingName;
    }

    public String getPrincipal() {
        return this.principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }
}
