// Stand-in for the AWS Cognito user pool SDK's user settings: a name to value map.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import java.util.HashMap;
import java.util.Map;

public class CognitoUserSettings {
    private final Map<String, String> settings = new HashMap<String, String>();

    public void setSettings(String attributeName, String attributeValue) {
        this.settings.put(attributeName, attributeValue);
    }

    public Map<String, String> getSettings() {
        return this.settings;
    }
}
