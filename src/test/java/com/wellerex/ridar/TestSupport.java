package com.wellerex.ridar;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.wellerex.ridar.Classes.UserAuth;
import com.wellerex.ridar.android.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Host side of the tests: makes users through the app's own sign-up, signs them in through the
 * login screen and waits for the work the app hands to background threads.
 */
final class TestSupport {
    private static final AtomicInteger counter = new AtomicInteger();

    private TestSupport() {
    }

    /** A unique email, since the sign-in stand-in keeps its users for the whole test process. */
    static String newEmail() {
        return "rider" + counter.incrementAndGet() + "-" + System.nanoTime() + "@example.com";
    }

    /** Signs a user up (unconfirmed) through UserAuth, as the service's admin would. */
    static void signUp(String name, String email, String password) {
        new com.wellerex.ridar.Classes.AuthManager(ApplicationActivity.getInstance());
        UserAuth.getInstance().signUp(name, "+15550100000", email, email, password, false, null, null, false);
        idle();
    }

    /** Signs a user up and confirms the code the pool sent. */
    static void signUpConfirmed(String name, final String email, String password) {
        signUp(name, email, password);
        UserAuth.getInstance().selectUser(email);
        UserAuth.getInstance().confirmSignUp(CognitoUserPool.lastCodeSentTo(email));
        // The confirmation signs the user in; wait for that sign-in to reach the user details.
        waitUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserAuth.getInstance().getUserProfile() != null
                        && email.equals(UserAuth.getInstance().getUserProfile().getEmail());
            }
        });
    }

    /** Runs the main looper and background work until the condition holds. */
    static void waitUntil(java.util.concurrent.Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 200; i++) {
                idle();
                if (condition.call()) return;
                sleep(25);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not reached");
    }

    /** Signs in through the login screen and returns the intent it starts, normally ActivityMain's. */
    static Intent signInThroughLogin(String email, String password) {
        ActivityController<ActivityLogin> login = Robolectric.buildActivity(ActivityLogin.class).setup();
        Activity activity = login.get();
        ((EditText) activity.findViewById(R.id.etLoginScreenEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.etLoginScreenPassword)).setText(password);
        ((ActivityLogin) activity).clickEnterLogin(null);
        Intent next = waitForStartedActivity(activity);
        login.pause().stop().destroy();
        return next;
    }

    /** Makes a confirmed user, signs in and opens the main screen it leads to. */
    static ActivityController<ActivityMain> signedInMain(String name) {
        String email = newEmail();
        signUpConfirmed(name, email, "password1");
        Intent main = signInThroughLogin(email, "password1");
        assertNotNull(main);
        return Robolectric.buildActivity(ActivityMain.class, main).setup();
    }

    /** Runs the main looper and background work until the activity starts another one. */
    static Intent waitForStartedActivity(Activity activity) {
        for (int i = 0; i < 200; i++) {
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            sleep(25);
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
