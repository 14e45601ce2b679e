// Stand-in for the AWS IoT request that attaches a policy to a principal.
package com.amazonaws.services.iot.model;

public class AttachPrincipalPolicyRequest {
    private String policyName;
    private String principal;

    public String getPolicyName() {
        return this.policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getPrincipal() {
        return this.principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }
}
