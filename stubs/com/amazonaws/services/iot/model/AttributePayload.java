// Stand-in for the AWS IoT thing attributes.
package com.amazonaws.services.iot.model;

import java.util.Map;

public class AttributePayload {
    private Map<String, String> attributes;

    public Map<String, String> getAttributes() {
        return this.attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }
}
