/*
 * Hosts the main three-page screen (profile, start ride, settings) for a signed-in user and
 * launches rides from it. onCreate first sends logged-out users to the splash screen. It then
 * rebuilds the profile, settings and trip-summary objects from bundles in the launching intent,
 * wires the pager, the top-bar tabs and a registration popup, and sets up billing and the alert
 * dialog. Pages read the user's data back through the public getters and format* helpers, which
 * share tripsSummary, profileData and settingsData. startRide checks GPS and network, hands off to
 * the car radar or cyclist screen, and finishes this activity.
 */
package com.wellerex.ridar;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.a.a.c;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellerex.ridar.Classes.AppHelper;
import com.wellerex.ridar.Classes.AlertDialogFragment;
import com.wellerex.ridar.Classes.BillingClient;
import com.wellerex.ridar.Classes.CloudSyncManager;
import com.wellerex.ridar.Classes.ClassCustomViewPager;
import com.wellerex.ridar.Classes.LocationServiceClient;
import com.wellerex.ridar.Classes.MainPagerAdapter;
import com.wellerex.ridar.Classes.ResultListener;
import com.wellerex.ridar.Classes.SocialConfig;
import com.wellerex.ridar.Classes.UserAuth;
import com.wellerex.ridar.Classes.VolleyClient;
import com.wellerex.ridar.android.R;
import com.wellerex.ridar.b.DisplaySettings;
import com.wellerex.ridar.b.TripSummary;
import com.wellerex.ridar.b.UserProfile;
import com.wellerex.ridar.storage.LocalStore;
import com.wellerex.ridar.permissions.RideTypeFragment;

import java.io.File;

import org.json.JSONObject;

/**
 * Implements ResultListener so that server receipt checks report back through onResult and
 * onError.
 */
public class ActivityMain extends FragmentActivity implements c, ResultListener {

    View topBarProfileIndicator, topBarStartRideIndicator, topBarSettingsIndicator;
    TextView topBarProfileLabel, topBarStartRideLabel, topBarSettingsLabel;
    ImageView topBarProfileIcon, topBarStartRideIcon, topBarSettingsIcon;

    RelativeLayout
            profileButton,
            startRideButton,
            settingsButton, registrationPopup;
    CheckBox dontAskCheckBox;
    /**
     * Set to -1 in onCreate and passed to startRide by the popup's cancel button; startRide treats
     * only 0 as the car ride, so -1 selects the cyclist ride.
     */
    int currentPage;

    /**
     * Assigned at the end of onCreate; the register button listener reads it only on a click,
     * which comes after that assignment.
     */
    BillingClient billingHelper;
    AlertDialogFragment alertDialog;

    ClassCustomViewPager mainPager;
    MainPagerAdapter pagerAdapter;
    private Button
            registerButton, cancelButton;

    /**
     * Shared LocalStore instance whose ride-started flag is cleared in onCreate and set by
     * startRide just before this activity finishes.
     */
    private LocalStore sessionState;

    private UserProfile profileData;
    private DisplaySettings settingsData;
    private TripSummary tripsSummary;

    /**
     * Replaces the summary read by hasCar, hasCycle and every format* helper; passing null makes
     * those helpers throw, while startRide checks for null.
     */
    public void setTripsSummary(TripSummary tripsSummary) {
        this.tripsSummary = tripsSummary;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView and any field setup: for a logged-out user the splash
        // screen opens, this activity finishes, and nothing below runs.
        if (redirectToSplashIfLoggedOut(this))
            return;

        setContentView(R.layout.activity_main);

        sessionState = LocalStore.getInstance(this);

        // Activity recognition is resumed here only when auth is ready; startRide and logout stop
        // it again.
        if (UserAuth.getInstance().isReady())
            AppHelper.startActivityRecognition(this);

        // Resets the ride flag each time this screen is created; startRide sets it back to true
        // when it hands off to a ride screen.
        sessionState.setRideStarted(false);

        // The launching intent must carry extras, because each getBundle and getBoolean below is
        // called on this Bundle without a null check.
        Bundle extras = getIntent().getExtras();

        // Each of the three data objects is filled from a nested bundle under its own key; the
        // same objects back the public getters used by the pages.
        profileData = new UserProfile();
        profileData.bundleToClass(extras.getBundle("extraProfile"));

        settingsData = new DisplaySettings();
        settingsData.bundleToClass(extras.getBundle("extraSettings"));

        tripsSummary = new TripSummary();
        tripsSummary.bundleToClass(extras.getBundle("extraTripsSummary"));

        extras.getBoolean(SocialConfig.facebookDomain, false);

        currentPage = -1;
        profileButton = (RelativeLayout)findViewById(R.id.rlBtnProfile);
        startRideButton = (RelativeLayout)findViewById(R.id.rlBtnStartRide);
        settingsButton = (RelativeLayout)findViewById(R.id.rlBtnSettings);
        registrationPopup = (RelativeLayout)findViewById(R.id.rlPopupRegistration);

        topBarProfileIcon = (ImageView)findViewById(R.id.ivMainTopBarProfile);
        topBarStartRideIcon = (ImageView)findViewById(R.id.ivMainTopBarStartRide);
        topBarSettingsIcon = (ImageView)findViewById(R.id.ivMainTopBarSettings);

        topBarProfileIndicator = findViewById(R.id.vMainTopBarProfile);
        topBarStartRideIndicator = findViewById(R.id.vMainTopBarStartRide);
        topBarSettingsIndicator = findViewById(R.id.vMainTopBarSettings);

        topBarProfileLabel = (TextView)findViewById(R.id.tvMainTopBarProfile);
        topBarStartRideLabel = (TextView)findViewById(R.id.tvMainTopBarStartRide);
        topBarSettingsLabel = (TextView)findViewById(R.id.tvMainTopBarSettings);

        registerButton = (Button)findViewById(R.id.bPopupRegistrationRegister);
        cancelButton = (Button)findViewById(R.id.bPopupRegistrationCancel);
        dontAskCheckBox = (CheckBox)findViewById(R.id.cbPopupRegistrationDontAsk);
        // Pager pages are 0 profile, 1 start ride and 2 settings, matching the top-bar buttons and
        // the switch below; page 1 is shown first.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        mainPager = (ClassCustomViewPager)findViewById(R.id.container_main);
        mainPager.setAdapter(pagerAdapter);
        mainPager.setCurrentItem(1);

        // When extraFromService is true, the car ride (vehicle 0) starts at once; that may finish
        // this activity while the rest of onCreate still runs.
        boolean fromService = extras.getBoolean("extraFromService", false);
        if (fromService) startRide(0);

        // Cancels the notifications this app has posted, using the application instance's
        // NotificationManager.
        NotificationManager mNotificationManager = (NotificationManager)ApplicationActivity.getInstance().getSystemService(Activity.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();

        // Registered after setCurrentItem(1), so it is not called for that first page; the top
        // bar's starting look comes from the layout.
        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each case highlights one tab with its selected icon, visible indicator view and
                // white label, while the other two get the plain icon, a hidden indicator and grey
                // label text.
                switch (position){
                    case 1:
                        topBarProfileIcon.setImageResource(R.drawable.icon_profile);
                        topBarStartRideIcon.setImageResource(R.drawable.icon_startride_selected);
                        topBarSettingsIcon.setImageResource(R.drawable.icon_settings);
                        topBarProfileIndicator.setVisibility(View.GONE);
                        topBarStartRideIndicator.setVisibility(View.VISIBLE);
                        topBarSettingsIndicator.setVisibility(View.GONE);
                        topBarProfileLabel.setTextColor(Color.parseColor("#d7d7d7"));
                        topBarStartRideLabel.setTextColor(Color.parseColor("#FFFFFF"));
                        topBarSettingsLabel.setTextColor(Color.parseColor("#d7d7d7"));
                        break;
                    case 2:
                        topBarProfileIcon.setImageResource(R.drawable.icon_profile);
                        topBarStartRideIcon.setImageResource(R.drawable.icon_startride);
                        topBarSettingsIcon.setImageResource(R.drawable.icon_settings_selected);
                        topBarProfileIndicator.setVisibility(View.GONE);
                        topBarStartRideIndicator.setVisibility(View.GONE);
                        topBarSettingsIndicator.setVisibility(View.VISIBLE);
                        topBarProfileLabel.setTextColor(Color.parseColor("#d7d7d7"));
                        topBarStartRideLabel.setTextColor(Color.parseColor("#d7d7d7"));
                        topBarSettingsLabel.setTextColor(Color.parseColor("#FFFFFF"));
                        break;
                    case 0:
                        topBarProfileIcon.setImageResource(R.drawable.icon_profile_selected);
                        topBarStartRideIcon.setImageResource(R.drawable.icon_startride);
                        topBarSettingsIcon.setImageResource(R.drawable.icon_settings);
                        topBarProfileIndicator.setVisibility(View.VISIBLE);
                        topBarStartRideIndicator.setVisibility(View.GONE);
                        topBarSettingsIndicator.setVisibility(View.GONE);
                        topBarProfileLabel.setTextColor(Color.parseColor("#FFFFFF"));
                        topBarStartRideLabel.setTextColor(Color.parseColor("#d7d7d7"));
                        topBarSettingsLabel.setTextColor(Color.parseColor("#d7d7d7"));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        profileButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Passing false jumps straight to the page without the scroll animation;
                // onPageSelected still updates the top bar.
                mainPager.setCurrentItem(0, false);
            }
        });

        startRideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainPager.setCurrentItem(1, false);
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainPager.setCurrentItem(2, false);
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the billing client for a subscription purchase bundle; a null result skips
                // straight to closing the popup.
                Bundle buyIntentBundle = billingHelper.requestAutoRenewIntent();
                if (buyIntentBundle != null) {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    // RESPONSE_CODE 0 is the Play billing OK code; any other code also just closes
                    // the popup and shows no message.
                    int response = buyIntentBundle.getInt("RESPONSE_CODE");

                    if( response == 0) {
                        Log.i("MYAPP","Start Purchase Flow");
                        try {
                            // Request code 1001 is matched again in onActivityResult; the three
                            // zeros leave the intent flags unchanged and add no extra flags.
                            startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                            alertDialog.showMessage("Error", "Failed to puchase, please try again later.");
                            alertDialog.show(getFragmentManager(), null);
                        }
                    }
                }

                // Runs whether or not the purchase flow started, so the popup closes after every
                // tap.
                closeRegistrationPopup();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeRegistrationPopup();

                startRide(currentPage);
            }
        });

        // Billing and the dialog are built last; the click handlers above use them only later,
        // after onCreate has returned.
        billingHelper = new BillingClient(this);
        alertDialog = new AlertDialogFragment();
        alertDialog.createBuilder(this);

        // The constructed client is not stored in any field.
        new VolleyClient(this);
    }

    /**
     * Login gate shared with other activities. With no current user it stops the location service,
     * opens ActivitySplash and finishes the caller, then returns true so the caller returns at
     * once. Otherwise it returns false and does nothing.
     */
    static public boolean redirectToSplashIfLoggedOut(Activity activity){
        if (UserAuth.getInstance().getCurrentUser() == null) {
            LocationServiceClient locationServiceClient = new LocationServiceClient(activity, new Handler());
            locationServiceClient.stopLocationService();

            activity.startActivity(new Intent(activity, ActivitySplash.class));
            activity.finish();

            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Disconnects billing before the superclass teardown; the null check covers an onCreate
        // that returned early at the login redirect.
        if (billingHelper != null)
            billingHelper.disconnect();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the purchase flow started by the register button with request code 1001 is handled
        // here; other request codes go only to the superclass.
        if (requestCode == 1001) {
            BillingClient.parsePurchaseResult(requestCode, resultCode, data);
            alertDialog.showMessage("Error",
                    "Failed to puchase, please try again later.");
            alertDialog.show(getFragmentManager(), null);
        }
    }

    /**
     * Static so pages can save a settings file without an activity instance; the work is delegated
     * to the CloudSyncManager singleton.
     */
    public static void storeFile(File file, String fileName, String recordKey) {
        CloudSyncManager.getInstance().saveSettingsFile(file, fileName, recordKey);
    }

    public String getUserName() {
        return profileData.getName();
    }

    /**
     * hasCar and hasCycle guard the format* helpers below, which dereference the car or cycle
     * entry without checking for null.
     */
    public boolean hasCar() {
        return tripsSummary.getCar() != null;
    }

    public boolean hasCycle() {
        return tripsSummary.getCycle() != null;
    }

    /**
     * Each format* helper takes car=true for the car summary and false for the cycle summary. It
     * needs that summary to be present, and the last-ride helpers also need its last ride.
     */
    public String formatTotalDetections(boolean car) {
        if (car)
            return String.valueOf(tripsSummary.getCar().getTotalDetections());
        return String.valueOf(tripsSummary.getCycle().getTotalDetections());
    }

    public String formatLastRideDetections(boolean car) {
        if (car)
            return String.valueOf(tripsSummary.getCar().getLastRide().getTotalDetections());
        return String.valueOf(tripsSummary.getCycle().getLastRide().getTotalDetections());
    }

    /**
     * Converts the stored speed, which formatLastRideAvgSpeedKmh shows as km/h, to mph with
     * 0.621371 and one decimal. For example, 50 becomes 31.06855, shown as "31.1". String.format
     * uses the default locale, so the separator may be a comma.
     */
    public String formatLastRideAvgSpeedMph(boolean car) {
        if (car)
            return String.format("%.1f", (tripsSummary.getCar().getLastRide().getAvgSpeed() * 0.621371f));
        return String.format("%.1f", (tripsSummary.getCycle().getLastRide().getAvgSpeed() * 0.621371f));
    }

    public String formatLastRideAvgSpeedKmh(boolean car) {
        if (car)
            return String.format("%.1f", (tripsSummary.getCar().getLastRide().getAvgSpeed()));
        return String.format("%.1f", (tripsSummary.getCycle().getLastRide().getAvgSpeed()));
    }

    /**
     * Divides total ride time by 3600 to get whole hours. For an integral 5400 this gives "1", and
     * formatLastRideMinutes gives (5400 / 60) % 60 = 30.
     */
    public String formatLastRideHours(boolean car) {
        if (car)
            return String.valueOf(tripsSummary.getCar().getLastRide().getTotalRideTime() / 3600);
        return String.valueOf(tripsSummary.getCycle().getLastRide().getTotalRideTime() / 3600);
    }

    /**
     * Gives only the minutes within the hour; the % 60 drops the whole hours already shown by
     * formatLastRideHours.
     */
    public String formatLastRideMinutes(boolean car) {
        if (car)
            return String.valueOf((tripsSummary.getCar().getLastRide().getTotalRideTime() / 60) % 60);
        return String.valueOf((tripsSummary.getCycle().getLastRide().getTotalRideTime() / 60) % 60);
    }

    /**
     * Converts km to miles and shows two decimals; for example, 10 km gives 6.21371, shown as
     * "6.21".
     */
    public String formatLastRideDistanceMiles(boolean car) {
        if (car)
            return String.format("%.2f", (tripsSummary.getCar().getLastRide().getTotalDistanceKM() * 0.621371f));
        return String.format("%.2f", (tripsSummary.getCycle().getLastRide().getTotalDistanceKM() * 0.621371f));
    }

    public String formatLastRideDistanceKm(boolean car) {
        if (car)
            return String.format("%.2f", tripsSummary.getCar().getLastRide().getTotalDistanceKM());
        return String.format("%.2f", tripsSummary.getCycle().getLastRide().getTotalDistanceKM());
    }

    public int getAccountType() {
        return profileData.getAccountType();
    }

    /**
     * A vehicle value of 0 opens the car radar screen, and any other value opens the cyclist
     * screen. GPS must be enabled and the network connected; otherwise a dialog offers the
     * matching system settings and no ride starts.
     */
    public void startRide (int vehicle) {
        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        // With GPS off, only the dialog is shown; the user must trigger startRide again after
        // enabling it.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER )) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setMessage("GPS is disabled in your device. Would you like to enable it?")
                    .setCancelable(false)
                    .setPositiveButton("Enable GPS", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            Intent callGPSSettingIntent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(callGPSSettingIntent);
                        }
                    });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int id){
                    dialog.cancel();
                }
            });
            Dialog alert = builder.create();
            alert.show();
        }
        else{
            if (AppHelper.isNetworkConnected(this)) {
                // Activity recognition stops before the ride screen takes over; onCreate restarts
                // it when this screen is created again.
                AppHelper.stopActivityRecognition();
                Intent intent;
                if (vehicle == 0) {
                    intent = new Intent(this, ActivityRadar.class);

                    // The vehicle's summary is passed only when present, so the ride screen may
                    // receive no extraTripsSummaryVehicle.
                    if (tripsSummary != null && tripsSummary.getCar() != null)
                        intent.putExtra("extraTripsSummaryVehicle", tripsSummary.getCar().classToBundle());
                } else {
                    intent = new Intent(this, ActivityCyclistRide.class);
                    // Only the cyclist screen receives the units flag.
                    intent.putExtra("extraUnit", settingsData.getUnitsMiles());

                    if (tripsSummary != null && tripsSummary.getCycle() != null)
                        intent.putExtra("extraTripsSummaryVehicle", tripsSummary.getCycle().classToBundle());
                }
                intent.putExtra("extraVehicle", vehicle);
                startActivity(intent);
                // The flag is set and this activity finished after startActivity, so going back
                // from the ride screen does not return to this instance.
                sessionState.setRideStarted(true);
                finish();
            } else {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setMessage(R.string.err_no_connection).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        startActivity(intent);
                    }
                });
                // A null listener makes Close simply dismiss the dialog.
                builder.setNegativeButton(R.string.close, null);
                Dialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    public String getEmail() {
        return profileData.getEmail();
    }

    public boolean isMilesUnit() {
        return settingsData.getUnitsMiles();
    }

    /**
     * Pushes the unit to cloud sync as the string "miles" or "km", then updates the local settings
     * read by isMilesUnit and startRide.
     */
    public void setUnitsMiles(boolean inMiles) {
        if (inMiles)
            CloudSyncManager.getInstance().setUnits("miles");
        else
            CloudSyncManager.getInstance().setUnits("km");
        settingsData.setUnitsMiles(inMiles);
    }

    public String getAccountEmail() {
        return profileData.getEmail();
    }

    /**
     * Static so any screen can sign out; activity recognition stops before sign-out, and no
     * activity is finished here.
     */
    public static void logout() {
        AppHelper.stopActivityRecognition();
        UserAuth.getInstance().signOut();
    }

    @Override
    public void onResult(JSONObject result)
    {
        try {
            // A false receipt_valid shows the message. A missing key or any other failure, caught
            // below, shows the same message. A true value shows nothing.
            if (!result.getBoolean("receipt_valid")) {
                alertDialog.showMessage("Error",
                        "Failed to register purchase on server, please verify purchase on settings.");
                alertDialog.show(getFragmentManager(), null);
            }
        }
        catch (Exception ex){
            alertDialog.showMessage("Error",
                    "Failed to register purchase on server, please verify purchase on settings.");
            alertDialog.show(getFragmentManager(), null);
        }
        // The raw response is logged after the checks, whatever their outcome.
        Log.d("MYAPP", result.toString());
    }

    @Override
    public void onError()
    {
        // A failed receipt request shows the same message as an invalid receipt.
        alertDialog.showMessage("Error",
                "Failed to register purchase on server, please verify purchase on settings.");
        alertDialog.show(getFragmentManager(), null);
    }

    // Hides the registration popup and re-enables the tab buttons and paging.
    private void closeRegistrationPopup() {
        // Looks up page 1's fragment through the adapter; the cast assumes that page is a
        // RideTypeFragment.
        RideTypeFragment fragment = (RideTypeFragment) pagerAdapter.instantiateItem(mainPager, 1);
        if (fragment != null)
            fragment.enableButtons();
        dontAskCheckBox.isChecked();
        registrationPopup.setVisibility(View.GONE);
        profileButton.setEnabled(true);
        settingsButton.setEnabled(true);
        startRideButton.setEnabled(true);
        mainPager.setSwipeEnabled(true);
    }
}
