/*
 * Registers this device with AWS IoT on a background thread, then starts the MQTT connection. It
 * creates a thing named after the client's thing name and attaches a fixed policy to the current
 * Cognito identity. It then binds the thing to that identity, and only after that calls
 * client.connect. A NotAuthorizedException refreshes the session and restarts through
 * authenticate; other errors go to the client's notification listener on the UI thread.
 */
package com.wellerex.ridar.Classes;

import android.os.AsyncTask;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.amazonaws.services.cognitoidentity.model.NotAuthorizedException;
import com.amazonaws.services.iot.AWSIotClient;
import com.amazonaws.services.iot.model.AttachPrincipalPolicyRequest;
import com.amazonaws.services.iot.model.AttachThingPrincipalRequest;
import com.amazonaws.services.iot.model.AttributePayload;
import com.amazonaws.services.iot.model.CreateThingRequest;

import java.util.HashMap;
import java.util.Map;

final class CreateThingTask extends AsyncTask {
    final TelemetryClient client;

    private CreateThingTask(TelemetryClient client) {
        this.client = client;
    }

    CreateThingTask(TelemetryClient client, byte unused) {
        this(client);
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return createThing();
    }

    /**
     * Always returns null; results travel through the client and its listener, not through the
     * task result.
     */
    private String createThing() {
        CreateThingRequest createThingRequest = new CreateThingRequest();
        createThingRequest.setThingName(client.thingName);
        createThingRequest.setThingTypeName("mobile-app");
        AttributePayload payload = new AttributePayload();
        Map<String, String> attrs = new HashMap<>();
        attrs.put("platform", "android");
        attrs.put("device-id", client.thingName);
        attrs.put("user-id", client.accountId);
        payload.setAttributes(attrs);
        createThingRequest.setAttributePayload(payload);
        try {
            // The IoT client is built from the current credentials and kept on the TelemetryClient
            // for later calls.
            client.iotClient = new AWSIotClient(UserAuth.getInstance().getCredentialsProvider());
            client.iotClient.createThing(createThingRequest);
            // The policy and the thing binding use the identity ID of the same credentials
            // provider that IotConnectTask later connects with.
            AttachPrincipalPolicyRequest policyAttachRequest = new AttachPrincipalPolicyRequest();
            policyAttachRequest.setPolicyName("ridar-mobile-app-Policy");
            policyAttachRequest.setPrincipal(UserAuth.getInstance().getCredentialsProvider().getIdentityId());
            client.iotClient.attachPrincipalPolicy(policyAttachRequest);
            AttachThingPrincipalRequest attachThingRequest = new AttachThingPrincipalRequest();
            attachThingRequest.setThingName(client.thingName);
            attachThingRequest.setPrincipal(UserAuth.getInstance().getCredentialsProvider().getIdentityId());
            client.iotClient.attachThingPrincipal(attachThingRequest);
            client.connect();
        } catch (Exception e) {
            // This exception means the Cognito credentials were rejected, so the session is
            // fetched again before authenticating.
            if (e instanceof NotAuthorizedException) {
                UserAuth.getInstance().fetchSession();
                client.authenticate();
            } else {
                ThreadUtils.runOnUiThread(new ErrorReportRunnable(this, e));
            }
        }
        return null;
    }
}
