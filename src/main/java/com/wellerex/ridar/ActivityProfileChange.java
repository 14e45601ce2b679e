/*
 * Lets a signed-in user change either the email or the password, chosen by the int under
 * CHANGE_SETTING_EXTRA (TYPE_EMAIL 1 or TYPE_PASSWORD 2). onCreate shows only the matching input
 * block and registers one UserAuth listener. onProfileChangeSaveClick sends the request. The
 * listener later either shows a success toast and finishes, or shows an error dialog whose text
 * depends on changeType.
 */
package com.wellerex.ridar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellerex.ridar.Classes.AlertDialogFragment;
import com.wellerex.ridar.Classes.ReadyCallback;
import com.wellerex.ridar.Classes.SocialConfig;
import com.wellerex.ridar.Classes.UserAuth;
import com.wellerex.ridar.android.R;

public class ActivityProfileChange extends Activity {

    public static String CHANGE_SETTING_EXTRA = "change_setting";
    public static int TYPE_EMAIL = 1;
    public static int TYPE_PASSWORD = 2;

    int changeType;
    AlertDialogFragment errorDialog;

    private TextView titleText;
    private LinearLayout emailBlock, passwordBlock;
    private EditText emailInput, currentPasswordInput, newPasswordInput, confirmPasswordInput;
    private String originalEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profilechanges);

        // Runs after setContentView; for a logged-out user the activity finishes before any
        // listener or view is wired.
        if (ActivityMain.redirectToSplashIfLoggedOut(this))
            return;

        errorDialog = new AlertDialogFragment();
        errorDialog.createBuilder(this);
        // The listener reads changeType when it fires rather than now, so the value set further
        // down is the one it uses for both email and password outcomes.
        UserAuth.getInstance().setChangePasswordListener(new ReadyCallback()
        {
            @Override
            public void onReady()
            {
                Toast.makeText(getApplicationContext(),
                        (changeType == ActivityProfileChange.TYPE_PASSWORD
                                ?
                                "Your password has been changed successfully"
                                :
                                "Your email has been changed successfully"),
                        Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onCancel()
            {
                if (changeType == ActivityProfileChange.TYPE_EMAIL) {
                    errorDialog.showMessage("Error",
                            "New email couldn't be saved. Please retry.");
                } else if (changeType == ActivityProfileChange.TYPE_PASSWORD) {
                    errorDialog.showMessage("Error",
                            "New password couldn't be saved. Please retry.");
                } else {
                    errorDialog.showMessage("Error",
                            "Unknown Error");
                }
                errorDialog.show(getFragmentManager(), null);
            }
        });

        titleText = (TextView)findViewById(R.id.tvProfileChangeTitle);
        emailBlock = (LinearLayout)findViewById(R.id.llProfileChangeEmailBlock);
        passwordBlock = (LinearLayout)findViewById(R.id.llProfileChangePasswordBlock);
        // Any value other than 1 or 2 leaves both blocks as laid out and binds no input fields, so
        // Save then does nothing.
        changeType = getIntent().getExtras().getInt(CHANGE_SETTING_EXTRA);
        // Pre-fills the email field; when the extra is absent the field starts empty.
        originalEmail = getIntent().getExtras().getString(SocialConfig.emailPermission, "");

        if (changeType == TYPE_EMAIL){
            titleText.setText("EMAIL ADDRESS");
            emailBlock.setVisibility(View.VISIBLE);
            passwordBlock.setVisibility(View.GONE);
            emailInput = (EditText)findViewById(R.id.etProfileChangeEmail);
            findViewById(R.id.etProfileChangeEmailPassword);
            emailInput.setText(originalEmail);
        } else if (changeType == TYPE_PASSWORD) {
            titleText.setText("CHANGE PASSWORD");
            emailBlock.setVisibility(View.GONE);
            passwordBlock.setVisibility(View.VISIBLE);
            currentPasswordInput = (EditText)findViewById(R.id.etProfileChangeCurrentPassword);
            newPasswordInput = (EditText)findViewById(R.id.etProfileChangeNewPassword);
            confirmPasswordInput = (EditText)findViewById(R.id.etProfileChangeConfirmPassword);
        }
    }

    public void onProfileChangeBackClick(View view) {
        finish();
    }

    public void onProfileChangeSaveClick(View view) {
        if (changeType == ActivityProfileChange.TYPE_EMAIL) {

            // The email is sent as typed; success or failure arrives through the listener
            // registered in onCreate.
            UserAuth.getInstance().updateEmail(emailInput.getText().toString());

        } else if (changeType == ActivityProfileChange.TYPE_PASSWORD) {

            // The request goes out only when the new and confirm fields match exactly; on a
            // mismatch nothing is sent and no message is shown.
            if (newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString()))
                UserAuth.getInstance().changePassword(currentPasswordInput.getText().toString(),
                        newPasswordInput.getText().toString());

        }
    }


}
