// Stand-in for the AWS Cognito user pool SDK (CognitoUserPool): the users live in this process for
// its lifetime. Codes the pool "sends" (sign-up, resend, forgot password) can be read by host code
// (a test) with lastCodeSentTo(userId), as it would read a mail.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.regions.Regions;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class CognitoUserPool {

    /** One registered user; guarded by CognitoUserPool.class. */
    static final class Account {
        String password;
        boolean confirmed;
        String confirmationCode;
        String resetCode;
        Map<String, String> attributes;
        Map<String, String> settings = new HashMap<String, String>();
        CognitoUserSession session;

        /** Where the codes go: the email attribute, else the user id. */
        CognitoUserCodeDeliveryDetails delivery(String userId) {
            String email = this.attributes.get("email");
            return new CognitoUserCodeDeliveryDetails(email != null ? email : userId);
        }
    }

    static final Map<String, Account> ACCOUNTS = new HashMap<String, Account>();
    private static final Map<String, String> MAILBOX = new HashMap<String, String>();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The user of the last successful sign-in, until that user signs out. */
    static String lastSignedIn;

    /**
     * All arguments are ignored, unlike the SDK, which uses them to reach the named user pool.
     */
    public CognitoUserPool(Context context, String userPoolId, String clientId, String clientSecret,
                           ClientConfiguration clientConfiguration, Regions region) {
    }

    /**
     * Host hook: the last code the pool sent for this user (sign-up, resend or forgot password),
     * or null if none was sent.
     */
    public static synchronized String lastCodeSentTo(String userId) {
        return MAILBOX.get(userId);
    }

    /** Makes a random 6-digit code and "mails" it to the user. */
    static synchronized String sendCode(String userId) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        MAILBOX.put(userId, code);
        return code;
    }

    /** Delivers a callback on the main thread, as the SDK does for the ...InBackground calls. */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public CognitoUser getUser(String userId) {
        return new CognitoUser(userId);
    }

    /**
     * The last signed-in user; a user with a null id when nobody is signed in.
     */
    public CognitoUser getCurrentUser() {
        synchronized (CognitoUserPool.class) {
            return new CognitoUser(lastSignedIn);
        }
    }

    /**
     * Adds an unconfirmed user and sends it a confirmation code.
     */
    public void signUpInBackground(final String userId, String password, CognitoUserAttributes userAttributes,
                                   Map<String, String> validationData, final SignUpHandler callback) {
        final Exception error;
        final CognitoUserCodeDeliveryDetails details;
        synchronized (CognitoUserPool.class) {
            if (ACCOUNTS.containsKey(userId)) {
                error = new Exception("User already exists");
                details = null;
            } else {
                Account account = new Account();
                account.password = password;
                account.attributes = new HashMap<String, String>(userAttributes.getAttributes());
                account.confirmationCode = sendCode(userId);
                ACCOUNTS.put(userId, account);
                details = account.delivery(userId);
                error = null;
            }
        }
        final CognitoUser user = getUser(userId);
        post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    // Always reports the user as unconfirmed; the SDK passes on the confirmation
                    // state the service returns.
                    callback.onSuccess(user, false, details);
                } else {
                    callback.onFailure(error);
                }
            }
        });
    }
}
