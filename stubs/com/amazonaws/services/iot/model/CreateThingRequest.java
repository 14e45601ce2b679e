// Stand-in for the AWS IoT create-thing request.
package com.amazonaws.services.iot.model;

public class CreateThingRequest {
    private String thingName;
    private String thingTypeName;
    private AttributePayload attributePayload;

    public String getThingName() {
        return this.thingName;
    }

    public void setThingName(String thingName) {
        this.thingName = thingName;
    }

    public String getThingTypeName() {
        return this.thingTypeName;
    }

    public void setThingTypeName(String thingTypeName) {
        this.thingTypeName = thingTypeName;
    }

    public AttributePayload getAttributePayload() {
        return this.attributePayload;
    }

    public void setAttributePayload(AttributePayload attributePayload) {
        this.attributePayload = attributePayload;
    }
}
