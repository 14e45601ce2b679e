/*
 * Runs the sign-in screen: email and password sign-in through the UserAuth singleton, a
 * forgot-password panel that requests a reset code, and a terms panel that must be accepted, with
 * storage write permission granted, before the progress spinner starts. Listeners registered in
 * onResume turn auth results into navigation. Status 2 only clears the progress, any other status
 * opens the main screen with profile and settings bundles, and reset or resend success opens
 * ConfirmSignUpActivity. The loading flag, set by showProgress and cleared by hideProgress, blocks
 * the sign-in, Facebook, terms-next and forgot-password-open buttons while a request runs.
 */
package com.wellerex.ridar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.services.cognitoidentityprovider.model.UserNotConfirmedException;
import com.wellerex.ridar.Classes.AlertDialogFragment;
import com.wellerex.ridar.Classes.AuthManager;
import com.wellerex.ridar.Classes.AuthStatusListener;
import com.wellerex.ridar.Classes.SignupCallback;
import com.wellerex.ridar.Classes.SocialConfig;
import com.wellerex.ridar.Classes.TaskCallback;
import com.wellerex.ridar.Classes.UserAuth;
import com.wellerex.ridar.android.R;
import com.wellerex.ridar.storage.LocalStore;

public class ActivityLogin extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private EditText passwordField;
    EditText emailField;
    EditText forgotPasswordEmailField;
    LinearLayout forgotPasswordPanel;
    /**
     * Every place that shows or hides forgotPasswordPanel keeps this flag in step with the panel's
     * visibility. While it is true, the login and Facebook buttons only close the panel.
     */
    boolean forgotPasswordVisible;
    /**
     * True from showProgress until hideProgress; button handlers read it to ignore clicks while a
     * request is running.
     */
    private boolean loading;
    private ProgressBar spinner;
    private AuthManager authHelper;
    AlertDialogFragment errorDialog;
    /**
     * Holds the last signed-in email and, for a user who is not confirmed, the typed credentials.
     */
    LocalStore lastEmailStore;
    private TextView termsText;
    private CheckBox termsCheckBox;
    private RelativeLayout termsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        lastEmailStore = LocalStore.getInstance(this);

        termsText = (TextView) findViewById(R.id.tvTerms);
        termsCheckBox = (CheckBox) findViewById(R.id.cbTerms);
        termsLayout = (RelativeLayout) findViewById(R.id.rlTyC);

        termsText.setMovementMethod(new ScrollingMovementMethod());

        errorDialog = new AlertDialogFragment();
        errorDialog.createBuilder(this);
        emailField = (EditText) findViewById(R.id.etLoginScreenEmail);
        passwordField = (EditText) findViewById(R.id.etLoginScreenPassword);
        forgotPasswordEmailField = (EditText) findViewById(R.id.etLoginForgotPassEmail);
        forgotPasswordPanel = (LinearLayout) findViewById(R.id.llLoginForgotPassword);
        spinner = (ProgressBar) findViewById(R.id.pbLoginSpinner);
        spinner.setVisibility( View.GONE );
        loading = false;
        forgotPasswordVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume creates a new AuthManager and fresh listeners, so the callbacks refer to
        // this activity instance.
        authHelper = new AuthManager(this);

        authHelper.setStatusListener(new AuthStatusListener() {

            @Override
            public void onStatusChanged(int newStatus) {
                Log.d("MYAPP", "Login Listener - Success: " + newStatus);

                // Status 2 only ends the progress and closes the forgot-password panel; every
                // other status is handled as a successful sign-in.
                if (newStatus == 2)
                { hideProgress(); forgotPasswordPanel.setVisibility(View.GONE); forgotPasswordVisible = false; }
                else {
                    Intent home = new Intent(ActivityLogin.this, ActivityMain.class);
                    // CLEAR_TASK together with NEW_TASK removes the existing task, so Back from
                    // the main screen does not come back to this login screen.
                    home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Status 3 puts true and status 4 puts false under the facebookDomain key;
                    // other statuses add no such extra.
                    if (newStatus == 3) home.putExtra(SocialConfig.facebookDomain, true);
                    else if (newStatus == 4) home.putExtra(SocialConfig.facebookDomain, false);

                    home.putExtra("extraProfile", UserAuth.getInstance().getUserProfile().classToBundle());
                    home.putExtra("extraSettings", UserAuth.getInstance().getPreferences().classToBundle());

                    // Saves the email exactly as typed, without the lower-casing applied at
                    // sign-in.
                    lastEmailStore.saveEmail(emailField.getText().toString());
                    startActivity(home);
                }
            }

            @Override
            public void onStatusError(int state, Exception ex) {
                if (ex != null) {
                    // An unconfirmed user's typed credentials are kept for the sign-in after
                    // confirming; the code is resent to the lower-cased email and the
                    // progress stays on, since the method returns before hideProgress.
                    if (ex instanceof UserNotConfirmedException) {
                        lastEmailStore.saveCredentials(emailField.getText().toString().toLowerCase(), passwordField.getText().toString());
                        AuthManager.resendConfirmationCode(emailField.getText().toString().toLowerCase());
                        return;
                    } else {
                        errorDialog.showMessage("Error", ex.getMessage());
                        errorDialog.show(getFragmentManager(), null);
                    }
                }
                // Reached both for a null exception and after the error dialog for any other
                // exception.
                hideProgress();
            }
        });

        authHelper.setResendCodeListener(new TaskCallback() {
            @Override
            public void onSuccess() {
                hideProgress();
                // A successful resend opens confirmation in sign-up mode with a null email extra.
                Intent confirmIntent = new Intent(ActivityLogin.this, ConfirmSignUpActivity.class);
                confirmIntent.putExtra("isSignUp", true);
                confirmIntent.putExtra("email",  (String) null);
                startActivity(confirmIntent);

            }
            @Override
            public void onFailure(Exception e) {

            }
        });

        UserAuth.getInstance().setResetCodeListener(new SignupCallback() {
            @Override
            public void onSuccess() {
                hideProgress();
                Intent confirmIntent = new Intent(ActivityLogin.this, ConfirmSignUpActivity.class);
                // A successful reset-code request opens confirmation in reset mode, with the email
                // taken from the forgot-password field.
                confirmIntent.putExtra("isSignUp", false);
                confirmIntent.putExtra("email", forgotPasswordEmailField.getText().toString());
                startActivity(confirmIntent);
            }
            @Override
            public void onFailure(Exception e) {
                hideProgress();
                if( e != null ) {
                    AlertDialog.Builder aBuilder = new AlertDialog.Builder( ActivityLogin.this );
                    aBuilder.setMessage( e.getMessage() );
                    aBuilder.setPositiveButton(R.string.btn_change_phone_number_dialog_close, null);
                    aBuilder.show();
                }
            }
        });

    }

    @Override
    public boolean onTouchEvent( MotionEvent event ){

        // While the panel is visible, a touch outside its on-screen rectangle closes it and a
        // touch inside leaves it open. The event is passed to the superclass in every case.
        if( forgotPasswordPanel.getVisibility() == LinearLayout.VISIBLE ){

            float touchX = event.getX();
            float touchY = event.getY();

            int[] location = new int[2];
            forgotPasswordPanel.getLocationOnScreen(location);

            if(touchX < location[0] || touchX > location[0] + forgotPasswordPanel.getWidth() || touchY < location[1] || touchY > location[1] + forgotPasswordPanel.getHeight())
            { forgotPasswordPanel.setVisibility(View.GONE); forgotPasswordVisible = false; }
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void clickContinueWithFacebook(View v) {
        // Shows the terms panel only when it is not already open, the forgot-password panel is
        // closed and no request is running. If the forgot-password panel is open, the click only
        // closes it.
        if(termsLayout.getVisibility() != View.VISIBLE) {
            if (!forgotPasswordVisible) {
                if (!loading) {
                    termsLayout.setVisibility(View.VISIBLE);
                }
            } else {
                forgotPasswordPanel.setVisibility(View.GONE);
                forgotPasswordVisible = false;
            }
        }
    };

    public void onBtnNextTermsClick(View v) {
        if(termsCheckBox.isChecked()) {
            if(!loading){
                boolean checked = true;
                // Without write permission, the code requests it with code 12 and stops here.
                // onRequestPermissionsResult then runs the same closing steps once the permission
                // is granted.
                if (ActivityCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
                    checked = false;
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
                }
                if(checked){
                    termsLayout.setVisibility(View.GONE);
                    termsCheckBox.setChecked(false);
                    showProgress();
                }
            }
        }else {
            errorDialog.showMessage("Error", "Please accept the terms of the End User License Agreement");
            errorDialog.show(getFragmentManager(), null);
        }
    }

    public void clickEnterLogin(View v) {
        if(termsLayout.getVisibility() != View.VISIBLE) {
            if (!forgotPasswordVisible) {
                if (!loading) {

                    // The email is lower-cased before sign-in, but the password is sent exactly as
                    // typed.
                    String userID = emailField.getText().toString().toLowerCase();
                    String password = passwordField.getText().toString();

                    if (userID.trim().length() == 0) {
                        errorDialog.showMessage("Error", "Please enter your email.");
                        errorDialog.show(getFragmentManager(), null);
                    } else if (password.trim().length() == 0) {
                        errorDialog.showMessage("Error", "Password is required.");
                        errorDialog.show(getFragmentManager(), null);
                    } else if (password.trim().length() < 8) {
                        errorDialog.showMessage("Error", getString(R.string.register_error_pass_invalid));
                        errorDialog.show(getFragmentManager(), null);
                    } else {
                        showProgress();
                        UserAuth.getInstance().signIn(userID, password);
                    }
                }
            } else {
                forgotPasswordPanel.setVisibility(View.GONE);
                forgotPasswordVisible = false;
            }
        }
    };

    public void clickForgotPasswordPopup(View v) {
        // Unlike the sign-in buttons, this one does not check loading. The email is validated with
        // Patterns.EMAIL_ADDRESS and sent as typed, without lower-casing.
        if(termsLayout.getVisibility() != View.VISIBLE) {
            String resetEmail = forgotPasswordEmailField.getText().toString();
            String errorTitle = "Error";
            if (resetEmail.trim().length() == 0) {
                errorDialog.showMessage(errorTitle, "Please enter your email.");
                errorDialog.show(getFragmentManager(), null);
            } else if (!Patterns.EMAIL_ADDRESS.matcher(resetEmail).matches()) {
                errorDialog.showMessage(errorTitle, "Please enter a valid email.");
                errorDialog.show(getFragmentManager(), null);
            } else {
                showProgress();
                UserAuth.getInstance().forgotPassword(resetEmail);
            }
        }
    };

    public void clickForgotPassword(View v) {
        if(termsLayout.getVisibility() != View.VISIBLE) {
            if (!loading) {
                forgotPasswordPanel.setVisibility(View.VISIBLE);
                // Prefills the reset field with whatever is in the login email field.
                forgotPasswordEmailField.setText(emailField.getText());
                forgotPasswordVisible = true;
            }
        }
    };

    private void showProgress() {
        loading = true;
        spinner.setVisibility( View.VISIBLE );
    }

    /**
     * Also closes the forgot-password panel, so every path that ends the progress leaves that
     * panel hidden.
     */
    final void hideProgress() {
        loading = false;
        spinner.setVisibility(View.GONE);
        forgotPasswordPanel.setVisibility(View.GONE);
        forgotPasswordVisible = false;
    };

    public void onBtnCancelTermsClick(View v) {
        // Hides the terms panel but leaves the checkbox state unchanged.
        termsLayout.setVisibility(View.GONE);
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = false;
        switch (requestCode) {
            // Code 12 matches the request made in onBtnNextTermsClick. A grant runs the same steps
            // as when the permission was already held, while a denial shows an error and leaves
            // the terms panel open.
            case 12:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                } else {
                    errorDialog.showMessage("Permission error", "Please grant the required permissions. Try again.");
                    errorDialog.show(getFragmentManager(), null);
                }
                if(granted){
                    termsLayout.setVisibility(View.GONE);
                    termsCheckBox.setChecked(false);
                    showProgress();
                }
                break;
        }
    }
}
