package com.wellerex.ridar;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.wellerex.ridar.Classes.UserAuth;
import com.wellerex.ridar.android.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Host side of the tests: makes users through the app's own sign-up, signs them in through the
 * login screen, waits for the work the app hands to background threads, runs ServiceLocation,
 * reports GPS fixes and plays the riders' server.
 */
final class TestSupport {
    /**
     * Shared by every test in the process; atomic so that concurrent callers never get the same
     * number.
     */
    private static final AtomicInteger counter = new AtomicInteger();

    private TestSupport() {
    }

    /** A unique email, since the sign-in stand-in keeps its users for the whole test process. */
    static String newEmail() {
        return "rider" + counter.incrementAndGet() + "-" + System.nanoTime() + "@example.com";
    }

    /** Signs a user up (unconfirmed) through UserAuth, as the service's admin would. */
    static void signUp(String name, String email, String password) {
        // Built only for what its constructor does before UserAuth is used; the instance is
        // dropped.
        new com.wellerex.ridar.Classes.AuthManager(ApplicationActivity.getInstance());
        // The email fills both email arguments, and every user gets the same fixed phone number.
        UserAuth.getInstance().signUp(name, "+15550100000", email, email, password, false, null, null, false);
        // Runs what signUp posted to the main looper before returning.
        idle();
    }

    /** Signs a user up and confirms the code the pool sent. */
    static void signUpConfirmed(String name, final String email, String password) {
        signUp(name, email, password);
        UserAuth.getInstance().selectUser(email);
        // Needs selectUser first so that the confirmation applies to this email's user.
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
            // At most 200 rounds with a 25 ms sleep, about 5 s plus looper time, before failing.
            for (int i = 0; i < 200; i++) {
                idle();
                // Checked after idling so that work posted by the previous round counts; an
                // exception from the condition becomes an AssertionError.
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
        // Null when the login started nothing within about 5 s; signedInMain asserts on that.
        Intent next = waitForStartedActivity(activity);
        // Takes the login screen through its remaining lifecycle so that it does not stay alive
        // beside the next screen.
        login.pause().stop().destroy();
        return next;
    }

    /** Makes a confirmed user, signs in and opens the main screen it leads to. */
    static ActivityController<ActivityMain> signedInMain(String name) {
        String email = newEmail();
        // Sign-up and sign-in must use the same password.
        signUpConfirmed(name, email, "password1");
        Intent main = signInThroughLogin(email, "password1");
        assertNotNull(main);
        return Robolectric.buildActivity(ActivityMain.class, main).setup();
    }

    /** Runs the main looper and background work until the activity starts another one. */
    static Intent waitForStartedActivity(Activity activity) {
        // Same 200 × 25 ms budget as waitUntil, but gives null instead of throwing.
        for (int i = 0; i < 200; i++) {
            idle();
            // Each call takes the intent off Robolectric's queue, so it can be read only once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            sleep(25);
        }
        return null;
    }

    static void idle() {
        // Runs only main-looper tasks; background threads run on their own, hence the sleeps
        // between rounds.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller; the polling loops still carry on.
            Thread.currentThread().interrupt();
        }
    }

    /** The text of the activity's TextView. */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a TextView inside the view, such as a list row. */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The next service the app started or bound, passing over the store's billing bind (it names
     * no component); null when none is left.
     */
    static Intent nextStartedService() {
        Intent next;
        do {
            // Each call takes one intent off the queue; intents without a component are dropped,
            // and an empty queue gives null.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** Host: builds ServiceLocation; a bindService for it from then on connects to its binder. */
    static ServiceController<ServiceLocation> offerServiceLocation() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<ServiceLocation> service = Robolectric.buildService(ServiceLocation.class);
        // onBind runs here with a null intent and before onCreate, and every later bind receives
        // this same binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceLocation.class),
                service.get().onBind(null));
        return service;
    }

    /**
     * Host: runs the start the app sent (onCreate, onStartCommand) without running the looper, so a
     * bind already asked for is delivered after it, and lists the service as running.
     */
    static void runServiceLocationStart(ServiceController<ServiceLocation> service, Intent start) {
        Application app = RuntimeEnvironment.getApplication();
        // Called on the instance instead of through the controller, so the looper does not run and
        // a pending bind is delivered afterwards; flags 0, start id 1.
        service.get().onCreate();
        service.get().onStartCommand(start, 0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ServiceLocation.class);
        // Replaces the running-service list, so ServiceLocation is the only service shown as
        // running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
    }

    /** Host: ServiceLocation offered for the app's bind and run from the start it sent. */
    static ServiceController<ServiceLocation> hostServiceLocation(Intent start) {
        ServiceController<ServiceLocation> service = offerServiceLocation();
        runServiceLocationStart(service, start);
        return service;
    }

    /**
     * Host: the GPS reports a fix through the platform LocationManager with the given wall-clock
     * and elapsed-realtime stamps, then the main looper runs. A negative speed is left out.
     */
    static void reportGpsFix(double latitude, double longitude, float accuracy, float speed,
                             long time, long elapsedRealtimeNanos) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        // Without setSpeed, hasSpeed() stays false.
        if (speed >= 0) location.setSpeed(speed);
        location.setTime(time);
        location.setElapsedRealtimeNanos(elapsedRealtimeNanos);
        // Delivers the fix to listeners registered for the GPS provider; idle() then runs the
        // callbacks they posted.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        idle();
    }

    /** Host: the riders' server, connected to the in-process MQTT broker and hearing the topics. */
    static AWSIotMqttManager ridersServer(String topics, AWSIotMqttNewMessageCallback hears) {
        AWSIotMqttManager server = new AWSIotMqttManager("server", "x");
        // Status changes are ignored.
        server.connect(null, new AWSIotMqttClientStatusCallback() {
            @Override
            public void onStatusChanged(AWSIotMqttClientStatus status, Throwable throwable) {
            }
        });
        // The topics string is passed as one filter and subscribed at QoS 0.
        server.subscribeToTopic(topics, AWSIotMqttQos.QOS0, hears);
        return server;
    }
}
