package com.wellerex.ridar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.wellerex.ridar.Classes.UserAuth;
import com.wellerex.ridar.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Changing the password or the email from the settings page of a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileChangeTest {
    /**
     * Signs out after each test; the check skips tests that never signed in or already logged out.
     */
    @After
    public void signOut() {
        if (UserAuth.getInstance().getCurrentUser() != null) UserAuth.getInstance().signOut();
    }

    // The right current password changes it: success toasts, the screen closes and the new
    // password signs in.
    @Test
    public void rightCurrentPasswordChangesItAndTheNewOneSignsIn() {
        ActivityMain main = TestSupport.signedInMain("Pass").get();
        ActivityProfileChange change = open(main, R.id.bSettingsChangePassword);
        // "password1" is the signed-in user's current password; the new one and its confirmation
        // match.
        save(change, "password1", "newpass99", "newpass99");
        assertEquals("Your password has been changed successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        // The new password signs in through the login screen.
        assertNotNull(TestSupport.signInThroughLogin(main.getEmail(), "newpass99"));
    }

    // Save on the email screen sends the typed email; its success reaches the screen's listener
    // and the user's details then hold the new email.
    @Test
    public void emailSaveSendsTheUpdateAndClosesOnSuccess() {
        ActivityMain main = TestSupport.signedInMain("Mail").get();
        ActivityProfileChange change = open(main, R.id.bSettingsChangeEmail);
        EditText email = (EditText) change.findViewById(R.id.etProfileChangeEmail);
        assertEquals(main.getEmail(), email.getText().toString());
        // The prefix makes an address that differs from the current one.
        email.setText("new-" + main.getEmail());
        change.findViewById(R.id.bProfileChangeSave).performClick();
        TestSupport.idle();
        assertEquals("Your email has been changed successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        assertEquals("new-" + main.getEmail(), UserAuth.getInstance().getUserProfile().getEmail());
    }

    // A mismatch sends nothing (even with the right current password), a wrong current password
    // shows the password error, and a failed email update (the session is gone) the email error.
    @Test
    public void failedChangesShowTheirErrorsAndKeepTheScreen() {
        ActivityMain main = TestSupport.signedInMain("Fail").get();
        ActivityProfileChange change = open(main, R.id.bSettingsChangePassword);
        // New and confirm differ, so nothing is sent: neither a toast nor a dialog appears.
        save(change, "password1", "newpass99", "newpass98");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Matching new passwords with a wrong current one reach the server and fail with the
        // password error.
        save(change, "password9", "newpass99", "newpass99");
        assertEquals("New password couldn't be saved. Please retry.", MainScreenTest.latestDialogMessage());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());

        ActivityProfileChange email = open(main, R.id.bSettingsChangeEmail);
        // Logging out before Save makes the email update fail.
        ActivityMain.logout();
        email.findViewById(R.id.bProfileChangeSave).performClick();
        assertEquals("New email couldn't be saved. Please retry.", MainScreenTest.latestDialogMessage());
        assertFalse(email.isFinishing());
    }

    /** Opens the change screen through the settings page's button. */
    private static ActivityProfileChange open(ActivityMain main, int button) {
        // The change buttons are on the settings page, so that page is opened first.
        main.findViewById(R.id.rlBtnSettings).performClick();
        TestSupport.idle();
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The started intent is only recorded, so the change screen is built from it here.
        return Robolectric.buildActivity(ActivityProfileChange.class, intent).setup().get();
    }

    private static void save(ActivityProfileChange change, String current, String password, String confirm) {
        ((EditText) change.findViewById(R.id.etProfileChangeCurrentPassword)).setText(current);
        ((EditText) change.findViewById(R.id.etProfileChangeNewPassword)).setText(password);
        ((EditText) change.findViewById(R.id.etProfileChangeConfirmPassword)).setText(confirm);
        change.findViewById(R.id.bProfileChangeSave).performClick();
        // Lets the result of Save post its toast, dialog or finish before the test checks.
        TestSupport.idle();
    }
}
