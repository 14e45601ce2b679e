/*
 * Robolectric tests of sign-in from the launcher and the login screen: launching while signed in,
 * signing in with stored units, confirming an unconfirmed account, resetting a password, the terms
 * panel with its storage permission, and logging out, followed by the validation and panel rules.
 * Accounts are made through TestSupport helpers, and verification codes are read back with
 * CognitoUserPool.lastCodeSentTo. loginTyped builds a fresh login screen with both fields typed
 * in, dialogMessage waits for the screen's error dialog and dismisses it, and touch hands a raw
 * touch to the activity. The signed-in user lives in the UserAuth singleton, so a cleanup after
 * each test signs out whoever is left.
 */
package com.wellerex.ridar;

import static com.wellerex.ridar.TestSupport.idle;
import static com.wellerex.ridar.TestSupport.newEmail;
import static com.wellerex.ridar.TestSupport.signInThroughLogin;
import static com.wellerex.ridar.TestSupport.signUpConfirmed;
import static com.wellerex.ridar.TestSupport.text;
import static com.wellerex.ridar.TestSupport.waitForStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.wellerex.ridar.Classes.AlertDialogFragment;
import com.wellerex.ridar.Classes.CloudSyncManager;
import com.wellerex.ridar.Classes.UserAuth;
import com.wellerex.ridar.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/**
 * The sign-in jobs from the launcher: start, sign in, unconfirmed account, forgot password, the
 * terms panel and log out; then the rules and error paths under them.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @After
    public void signOutLeftUser() {
        // The sign-in state is process-wide; leave nobody signed in for the next test.
        if (UserAuth.getInstance().getCurrentUser() != null) UserAuth.getInstance().signOut();
    }

    // A signed-in start opens the main screen (the signed-out start is StartTest's).
    @Test
    public void launcherOpensMainWhenSignedIn() {
        String email = newEmail();
        // Signing up confirmed leaves the user signed in, which is what the splash screen checks.
        signUpConfirmed("Ana", email, "password1");
        Activity splash = Robolectric.buildActivity(ActivitySplash.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        // The splash screen hands over to the main screen and closes itself.
        assertTrue(splash.isFinishing());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        assertFalse(main.isFinishing());
        assertEquals(email, main.getAccountEmail());
    }

    // The profile page shows the given name and the units stored in "settings".
    @Test
    public void signInOpensMainWithProfileAndUnits() {
        String email = newEmail();
        signUpConfirmed("Bea", email, "password1");
        CloudSyncManager.getInstance().setUnits("km"); // the user's "settings" dataset now says km
        // Signing out forces the next sign-in through the login screen.
        UserAuth.getInstance().signOut();

        Intent next = signInThroughLogin(email, "password1");
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        main.findViewById(R.id.rlBtnProfile).performClick();
        // Idling lets the profile page load before its fields are read.
        idle();
        assertEquals("Bea", text(main, R.id.tvMyProfileUserName));
        // The stored "km" makes the profile show the kilometre label.
        assertEquals(main.getString(R.string.string_myprofile_stats_kms), text(main, R.id.tvMyProfileStatsDataUnitsTotalDist));
        assertEquals(email, UserAuth.getInstance().getCurrentUser().getUserId());
    }

    // Sign-in before confirming resends the code; a wrong code is refused, the right one signs in.
    @Test
    public void unconfirmedAccountConfirmsWithResentCode() {
        String email = newEmail();
        TestSupport.signUp("Cy", email, "password1");
        TestSupport.signUp("Other", newEmail(), "password2"); // the phone's last sign-up is another's
        // The account is unconfirmed, so pressing Enter leads to the confirm screen in sign-up
        // mode rather than the main screen.
        ActivityLogin login = loginTyped(email, "password1");
        login.findViewById(R.id.bLoginEnter).performClick();
        Intent next = waitForStartedActivity(login);
        assertEquals(ConfirmSignUpActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isSignUp", false));

        ConfirmSignUpActivity confirm = Robolectric.buildActivity(ConfirmSignUpActivity.class, next).setup().get();
        setText(confirm, R.id.etConfirmCode, "wrong");
        confirm.findViewById(R.id.bConfirm).performClick();
        // dialogMessage also presses OK, so the next error can show in the same dialog fragment.
        assertEquals("Invalid verification code provided, please try again.", dialogMessage(confirm.errorDialog));
        assertNull(shadowOf(confirm).getNextStartedActivity());

        // The code the pool last sent to this email is the right one; confirming with it signs the
        // user in.
        setText(confirm, R.id.etConfirmCode, CognitoUserPool.lastCodeSentTo(email));
        confirm.findViewById(R.id.bConfirm).performClick();
        Intent main = waitForStartedActivity(confirm);
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        assertEquals(email, UserAuth.getInstance().getUserProfile().getEmail());
    }

    // Reset the password through the panel and the code; the new password works, the old not.
    @Test
    public void forgotPasswordResetsAndNewPasswordSignsIn() {
        String email = newEmail();
        signUpConfirmed("Di", email, "password1");
        UserAuth.getInstance().signOut();

        // The login email is copied into the reset panel's email field.
        ActivityLogin login = loginTyped(email, "");
        login.findViewById(R.id.bLoginForgotPassword).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.llLoginForgotPassword).getVisibility());
        assertEquals(email, text(login, R.id.etLoginForgotPassEmail));
        login.findViewById(R.id.bLoginForgotPassSend).performClick();
        Intent next = waitForStartedActivity(login);
        assertEquals(ConfirmSignUpActivity.class.getName(), next.getComponent().getClassName());
        // isSignUp false puts the confirm screen in reset mode, with a new-password field.
        assertFalse(next.getBooleanExtra("isSignUp", true));

        ConfirmSignUpActivity confirm = Robolectric.buildActivity(ConfirmSignUpActivity.class, next).setup().get();
        setText(confirm, R.id.etConfirmCode, CognitoUserPool.lastCodeSentTo(email));
        setText(confirm, R.id.etConfirmNewPassword, "newpass99");
        confirm.findViewById(R.id.bConfirm).performClick();
        Intent back = waitForStartedActivity(confirm);
        // A successful reset returns to the login screen rather than signing in.
        assertEquals(ActivityLogin.class.getName(), back.getComponent().getClassName());

        ActivityLogin old = loginTyped(email, "password1");
        old.findViewById(R.id.bLoginEnter).performClick();
        // The old password no longer works.
        assertEquals("Incorrect username or password.", dialogMessage(old.errorDialog));
        assertEquals(ActivityMain.class.getName(), signInThroughLogin(email, "newpass99").getComponent().getClassName());
    }

    // The terms panel before the social sign-in, with storage permission request 12.
    @Test
    public void termsPanelAsksStoragePermission() {
        ActivityLogin login = loginTyped("", "");
        View terms = login.findViewById(R.id.rlTyC);
        // The social button opens the terms panel before anything else.
        login.findViewById(R.id.bLoginFacebook).performClick();
        assertEquals(View.VISIBLE, terms.getVisibility());

        login.findViewById(R.id.bTermsNext).performClick();
        // Next is refused until the terms checkbox is ticked.
        assertEquals("Please accept the terms of the End User License Agreement", dialogMessage(login.errorDialog));

        ((CheckBox) login.findViewById(R.id.cbTerms)).setChecked(true);
        login.findViewById(R.id.bTermsNext).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        assertEquals(12, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // A denied storage permission shows the message and keeps the spinner hidden.
        login.onRequestPermissionsResult(12, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please grant the required permissions. Try again.", dialogMessage(login.errorDialog));
        assertEquals(View.GONE, login.findViewById(R.id.pbLoginSpinner).getVisibility());

        login.findViewById(R.id.bTermsNext).performClick();
        shadowOf(login).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When the permission is granted, the screen goes on and shows the spinner.
        login.onRequestPermissionsResult(12, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, login.findViewById(R.id.pbLoginSpinner).getVisibility());

        login.findViewById(R.id.bTermsCancel).performClick();
        assertEquals(View.GONE, terms.getVisibility());
    }

    // Log out from the settings page; the main screen then stays closed.
    @Test
    public void logoutFromSettingsReturnsToLogin() {
        ActivityController<ActivityMain> controller = TestSupport.signedInMain("Eve");
        ActivityMain main = controller.get();
        main.findViewById(R.id.rlBtnSettings).performClick();
        idle();
        main.findViewById(R.id.bSettingsLogout).performClick();
        idle();
        // Logging out closes the main screen and returns to the splash screen, which then opens
        // login.
        assertTrue(main.isFinishing());
        Intent splashIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySplash.class.getName(), splashIntent.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(ActivitySplash.class, splashIntent).setup().get();
        assertEquals(ActivityLogin.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        ActivityMain again = Robolectric.buildActivity(ActivityMain.class, controller.getIntent()).setup().get();
        // A main screen started from its old intent while signed out closes at once and sends the
        // user back to the splash screen.
        assertTrue(again.isFinishing());
        assertEquals(ActivitySplash.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    // Sign-in rules: an empty email, an empty password or a short password show their message and send nothing.
    @Test
    public void signInRulesSendNothing() {
        String email = newEmail();
        signUpConfirmed("Fay", email, "short12"); // the pool itself would take this 7-character password
        UserAuth.getInstance().signOut();
        // Each row is the email, the password and the expected message; the blank "  " password
        // counts as missing.
        String[][] cases = {
                {"", "short12", "Please enter your email."},
                {email, "  ", "Password is required."},
                {email, "short12", "The password must have at least 8 characters."},
        };
        ActivityLogin login = null;
        for (String[] c : cases) {
            // Each case gets a new login screen, so its state can't leak into the next case.
            login = loginTyped(c[0], c[1]);
            login.findViewById(R.id.bLoginEnter).performClick();
            assertEquals(c[2], dialogMessage(login.errorDialog));
            assertEquals(View.GONE, login.findViewById(R.id.pbLoginSpinner).getVisibility());
        }
        // The last password was the right one: had it been sent, the user would be signed in.
        assertNull(waitForStartedActivity(login));
        // No user is signed in because none of the attempts reached the pool.
        assertNull(UserAuth.getInstance().getCurrentUser());
    }

    // Reset panel rules: empty and malformed emails are refused, an unknown user gets the pool's
    // message; a touch inside keeps the panel, a touch outside closes it; Enter then only closes it.
    @Test
    public void resetPanelRules() {
        ActivityLogin login = loginTyped("", "");
        View panel = login.findViewById(R.id.llLoginForgotPassword);
        login.findViewById(R.id.bLoginForgotPassword).performClick();
        login.findViewById(R.id.bLoginForgotPassSend).performClick();
        // An empty email is refused before anything is sent.
        assertEquals("Please enter your email.", dialogMessage(login.errorDialog));
        setText(login, R.id.etLoginForgotPassEmail, "rider-at-example.com");
        login.findViewById(R.id.bLoginForgotPassSend).performClick();
        // An email without an @ is refused as malformed.
        assertEquals("Please enter a valid email.", dialogMessage(login.errorDialog));
        assertNull(shadowOf(login).getNextStartedActivity());

        setText(login, R.id.etLoginForgotPassEmail, newEmail());
        login.findViewById(R.id.bLoginForgotPassSend).performClick();
        idle();
        // The pool's error for an unknown user appears in a plain AlertDialog, not in errorDialog,
        // so it is read through ShadowAlertDialog after idling.
        assertEquals("User does not exist.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        login.findViewById(R.id.bLoginForgotPassword).performClick();
        idle(); // lays the panel out
        int[] at = new int[2];
        panel.getLocationOnScreen(at);
        // A touch in the middle of the panel keeps it open.
        touch(login, at[0] + panel.getWidth() / 2, at[1] + panel.getHeight() / 2);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Five pixels above the panel's top edge is outside it, so the touch closes the panel.
        touch(login, at[0] + panel.getWidth() / 2, at[1] - 5);
        assertEquals(View.GONE, panel.getVisibility());

        login.findViewById(R.id.bLoginForgotPassword).performClick();
        setText(login, R.id.etLoginScreenEmail, newEmail());
        setText(login, R.id.etLoginScreenPassword, "password1");
        login.findViewById(R.id.bLoginEnter).performClick();
        // With the panel open, Enter only closes it; the spinner staying hidden shows no sign-in
        // was started.
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.pbLoginSpinner).getVisibility());
    }

    // Confirm screen rules: an empty code or empty new password is refused; a wrong reset code
    // shows the pool's message and leaves the password as it was.
    @Test
    public void confirmScreenRules() {
        String email = newEmail();
        signUpConfirmed("Gus", email, "password1");
        UserAuth.getInstance().signOut();
        ActivityLogin login = loginTyped(email, "");
        login.findViewById(R.id.bLoginForgotPassword).performClick();
        login.findViewById(R.id.bLoginForgotPassSend).performClick();
        Intent next = waitForStartedActivity(login);

        ConfirmSignUpActivity confirm = Robolectric.buildActivity(ConfirmSignUpActivity.class, next).setup().get();
        confirm.findViewById(R.id.bConfirm).performClick();
        // Checks run in order: the code must be present first, then the new password, and only
        // then does the pool judge the code.
        assertEquals("Please enter the verification code.", dialogMessage(confirm.errorDialog));
        setText(confirm, R.id.etConfirmCode, "wrong");
        confirm.findViewById(R.id.bConfirm).performClick();
        assertEquals("Password is required.", dialogMessage(confirm.errorDialog));
        setText(confirm, R.id.etConfirmNewPassword, "newpass99");
        confirm.findViewById(R.id.bConfirm).performClick();
        assertEquals("Invalid verification code provided, please try again.", dialogMessage(confirm.errorDialog));
        // A refused reset leaves the confirm screen open and starts no other screen.
        assertNull(shadowOf(confirm).getNextStartedActivity());

        // The original password still signs in after the failed reset.
        assertEquals(ActivityMain.class.getName(), signInThroughLogin(email, "password1").getComponent().getClassName());
    }

    // Terms panel rules: an open reset panel takes the first tap; the open terms panel blocks
    // sign-in and the reset panel.
    @Test
    public void termsPanelRules() {
        ActivityLogin login = loginTyped(newEmail(), "password1");
        View terms = login.findViewById(R.id.rlTyC);
        login.findViewById(R.id.bLoginForgotPassword).performClick();
        login.findViewById(R.id.bLoginFacebook).performClick();
        // With the reset panel open, the social button's first tap only closes that panel.
        assertEquals(View.GONE, login.findViewById(R.id.llLoginForgotPassword).getVisibility());
        assertEquals(View.GONE, terms.getVisibility());

        login.findViewById(R.id.bLoginFacebook).performClick();
        assertEquals(View.VISIBLE, terms.getVisibility());
        login.findViewById(R.id.bLoginEnter).performClick();
        login.findViewById(R.id.bLoginForgotPassword).performClick();
        // While the terms panel is open, Enter starts no sign-in and the forgot button doesn't
        // open the reset panel.
        assertEquals(View.GONE, login.findViewById(R.id.pbLoginSpinner).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.llLoginForgotPassword).getVisibility());
    }

    private static ActivityLogin loginTyped(String email, String password) {
        // Each call builds a new login screen, so its dialogs and panels start in their first
        // state.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        setText(login, R.id.etLoginScreenEmail, email);
        setText(login, R.id.etLoginScreenPassword, password);
        return login;
    }

    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A touch that no view takes, handed to the activity as its window does. */
    private static void touch(Activity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // The event goes to the activity's onTouchEvent directly, the handler the window calls
        // when no view takes a touch, so it never reaches the panel's views.
        activity.onTouchEvent(down);
        // MotionEvent.obtain takes an event from a shared pool; recycle returns it.
        down.recycle();
    }

    /** Waits for the error dialog, reads its message and presses its OK button. */
    private static String dialogMessage(final AlertDialogFragment fragment) {
        // The dialog may appear only after asynchronous work, so this polls until the fragment's
        // dialog is showing.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = fragment.getDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // Pressing OK dismisses the dialog, so a later call waits for a newly shown one instead of
        // reading this message again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }
}
