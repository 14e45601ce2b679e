package com.wellerex.ridar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wellerex.ridar.Classes.AlertDialogFragment;
import com.wellerex.ridar.Classes.AuthManager;
import com.wellerex.ridar.Classes.AuthStatusListener;
import com.wellerex.ridar.Classes.CompleteCallback;
import com.wellerex.ridar.Classes.SignupCallback;
import com.wellerex.ridar.Classes.UserAuth;
import com.wellerex.ridar.android.R;

/**
 * Takes the code mailed to the user. With isSignUp it confirms the new account and, once the
 * sign-in that follows the confirmation is done, opens the main screen; without it, it also takes
 * a new password and resets the password, then returns to login.
 */
public class ConfirmSignUpActivity extends Activity {

    private EditText codeField;
    private EditText passwordField;
    private boolean isSignUp;
    private String email;
    private AuthManager authHelper;
    /**
     * One dialog, reused for every error on this screen.
     */
    AlertDialogFragment errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_signup);

        errorDialog = new AlertDialogFragment();
        errorDialog.createBuilder(this);

        // The reset mode needs an explicit false.
        isSignUp = getIntent().getBooleanExtra("isSignUp", true);
        // May be null; it only appears in the reset title.
        email = getIntent().getStringExtra("email");

        codeField = (EditText) findViewById(R.id.etConfirmCode);
        passwordField = (EditText) findViewById(R.id.etConfirmNewPassword);
        TextView titleText = (TextView) findViewById(R.id.tvConfirmTitle);

        if (isSignUp) {
            titleText.setText("Enter the verification code we sent to your email.");
            passwordField.setVisibility(View.GONE);
        } else {
            titleText.setText("Enter the code we sent to " + email + " and your new password.");
            passwordField.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The confirmation signs the user in (ConfirmSignUpHandler), and the end of that sign-in
        // reaches this listener through AuthManager, as on the login screen.
        authHelper = new AuthManager(this);

        authHelper.setStatusListener(new AuthStatusListener() {

            @Override
            public void onStatusChanged(int newStatus) {
                Log.d("MYAPP", "Confirm Listener - Success: " + newStatus);

                Intent home = new Intent(ConfirmSignUpActivity.this, ActivityMain.class);
                // Clears the task so Back cannot return to the confirm or login screens.
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                home.putExtra("extraProfile", UserAuth.getInstance().getUserProfile().classToBundle());
                home.putExtra("extraSettings", UserAuth.getInstance().getPreferences().classToBundle());
                startActivity(home);
                finish();
            }

            @Override
            public void onStatusError(int state, Exception ex) {
                // An error without an exception shows nothing.
                if (ex != null) {
                    errorDialog.showMessage("Error", ex.getMessage());
                    errorDialog.show(getFragmentManager(), null);
                }
            }
        });

        // The reset listeners are set only in reset mode.
        if (!isSignUp) {
            UserAuth.getInstance().setResetDoneListener(new CompleteCallback() {
                @Override
                public void onComplete() {
                    Toast.makeText(ConfirmSignUpActivity.this,
                            "Your password has been reset. Please sign in with your new password.",
                            Toast.LENGTH_LONG).show();
                    Intent login = new Intent(ConfirmSignUpActivity.this, ActivityLogin.class);
                    // CLEAR_TOP returns to an existing login screen instead of stacking a new one.
                    login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(login);
                    finish();
                }
            });

            // A failed reset (a wrong code, a rejected password) comes back through the reset
            // code listener; the login screen sets it again when it resumes.
            UserAuth.getInstance().setResetCodeListener(new SignupCallback() {
                @Override
                public void onSuccess() {
                    // A new code was sent; the fields stay as they are for it.
                }

                @Override
                public void onFailure(Exception e) {
                    if (e != null) {
                        errorDialog.showMessage("Error", e.getMessage());
                        errorDialog.show(getFragmentManager(), null);
                    }
                }
            });
        }
    }

    public void clickConfirm(View v) {
        // The code is trimmed; an empty or all-space code is rejected.
        String code = codeField.getText().toString().trim();

        if (code.length() == 0) {
            errorDialog.showMessage("Error", "Please enter the verification code.");
            errorDialog.show(getFragmentManager(), null);
        } else if (isSignUp) {
            UserAuth.getInstance().confirmSignUp(code);
        } else {
            String password = passwordField.getText().toString();
            // Blank passwords are rejected, but the password is sent as typed, spaces included.
            if (password.trim().length() == 0) {
                errorDialog.showMessage("Error", "Password is required.");
                errorDialog.show(getFragmentManager(), null);
            } else {
                UserAuth.getInstance().confirmForgotPassword(code, password);
            }
        }
    }
}
