// Stand-in for the AWS Cognito identity pool credentials provider: gives each signed-in user of
// the stand-in user pool a stable identity id (derived from the user), and a guest identity id,
// one for the process, while no logins are set or nobody is signed in.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.regions.Regions;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CognitoCachingCredentialsProvider {

    private static final String GUEST = UUID.randomUUID().toString();

    private final Context context;
    private final String identityPoolId;
    private final Regions region;
    private Map<String, String> logins = new HashMap<String, String>();
    private String identityId;

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.context = context;
        this.identityPoolId = identityPoolId;
        this.region = region;
    }

    public void setLogins(Map<String, String> logins) {
        this.logins = new HashMap<String, String>(logins);
        this.identityId = null;
    }

    /**
     * The in-process services sign nothing, so getting credentials only resolves the identity.
     */
    public void getCredentials() {
        getIdentityId();
    }

    public String getIdentityId() {
        if (this.identityId == null) {
            refresh();
        }
        return this.identityId;
    }

    /** Re-reads the identity: the pool's signed-in user when logins are set, else the guest. */
    public void refresh() {
        String user = null;
        if (!this.logins.isEmpty()) {
            CognitoUserPool pool = new CognitoUserPool(this.context, null, null, null, new ClientConfiguration(), this.region);
            user = pool.getCurrentUser().getUserId();
        }
        String key = user == null ? GUEST : this.identityPoolId + "/" + user;
        // Derived locally from the pool's user, where the SDK asks the Cognito Identity service.
        this.identityId = this.region.getName() + ":" + UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
    }
}
