// Stand-in for the AWS Cognito user pool SDK's user attributes: a name to value map.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import java.util.HashMap;
import java.util.Map;

public class CognitoUserAttributes {
    private final Map<String, String> attributes;

    public CognitoUserAttributes() {
        this.attributes = new HashMap<String, String>();
    }

    CognitoUserAttributes(Map<String, String> attributes) {
        this.attributes = new HashMap<String, String>(attributes);
    }

    public void addAttribute(String attributeName, String attributeValue) {
        this.attributes.put(attributeName, attributeValue);
    }

    public Map<String, String> getAttributes() {
        return this.attributes;
    }
}
