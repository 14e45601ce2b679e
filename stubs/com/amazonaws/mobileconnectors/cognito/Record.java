// Stand-in for the AWS Cognito Sync record: one key and its value.
package com.amazonaws.mobileconnectors.cognito;

public class Record {
    private final String key;
    private final String value;

    Record(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return this.key + "=" + this.value;
    }
}
