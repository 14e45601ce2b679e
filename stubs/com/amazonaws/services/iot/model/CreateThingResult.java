// Stand-in for the AWS IoT create-thing result: the thing's name and ARN.
package com.amazonaws.services.iot.model;

public class CreateThingResult {
    private final String thingName;
    private final String thingArn;

    public CreateThingResult(String thingName, String thingArn) {
        this.thingName = thingName;
        this.thingArn = thingArn;
    }

    public String getThingName() {
        return this.thingName;
    }

    public String getThingArn() {
        return this.thingArn;
    }
}
