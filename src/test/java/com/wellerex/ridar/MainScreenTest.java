/*
 * Robolectric tests that drive ActivityMain for a user signed in through TestSupport, clicking its
 * views and checking what appears. Most steps go through click(), which idles the main looper so
 * that posted work has run before the assertions on views, dialogs, toasts, started intents and
 * Cognito datasets. Datasets are read and written through dataset(), which opens them with the
 * app's CloudSyncManager singleton, so values put by a test are what a screen reads when it opens.
 * Several tests rebuild ActivityMain from the first controller's intent to get a fresh screen for
 * the same user. The static Media provider fields carry paths between each test and the content
 * resolver.
 */
package com.wellerex.ridar;

import static com.wellerex.ridar.TestSupport.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;
import com.android.vending.billing.UnpaidStoreBinder;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.wellerex.ridar.Classes.CloudSyncManager;
import com.wellerex.ridar.Classes.DatasetCallback;
import com.wellerex.ridar.Classes.UserAuth;
import com.wellerex.ridar.Services.ActivityRecognitionService;
import com.wellerex.ridar.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** The main screen's jobs, each from a signed-in user on ActivityMain. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Runs after every test so the UserAuth singleton does not carry a signed-in user into the
     * next test.
     */
    @After
    public void signOut() {
        // Signs out only when a user is present, so a test that already logged out does not call
        // signOut again.
        if (UserAuth.getInstance().getCurrentUser() != null) UserAuth.getInstance().signOut();
    }
    /**
     * The order matters: requestFor compares the requested array with this one element by element,
     * and the grant-result arrays below line up with it, so {0, -1} grants fine location and
     * denies phone state.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};

    // Tabs and swipes change the page; the top bar follows it.
    @Test
    public void tabsAndSwipeSwitchPagesAndTheTopBarFollows() {
        ActivityMain main = TestSupport.signedInMain("Tabs").get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.container_main);
        // A new main screen opens on page 1, the start-ride page.
        assertTopBar(main, pager, 1);
        click(main, R.id.rlBtnProfile);
        assertTopBar(main, pager, 0);
        click(main, R.id.rlBtnSettings);
        assertTopBar(main, pager, 2);
        // A rightward drag from x 30 to 300 pulls the pager back one page, from settings (2) to
        // start ride (1).
        swipe(pager, 30, 300);
        assertTopBar(main, pager, 1);
    }

    // The popup is up on open; Register asks the store (unpaid) and just closes it; Cancel
    // closes it and starts a ride for currentPage (-1: the cyclist screen).
    @Test
    public void registrationPopupRegisterAndCancelCloseIt() {
        // A one-element array lets the anonymous binder record the request from inside its method.
        final String[] asked = new String[1];
        // Binding to the "com.android.vending"/"Billing" component now returns this binder, so the
        // screen's store call reaches getBuyIntent, which stores "sku/type" before delegating to
        // the unpaid store.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "Billing"), new UnpaidStoreBinder() {
                    @Override
                    public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) {
                        asked[0] = sku + "/" + type;
                        return super.getBuyIntent(api, pkg, sku, type, payload);
                    }
                });
        ActivityController<ActivityMain> controller = TestSupport.signedInMain("Popup");
        ActivityMain main = controller.get();
        TestSupport.idle();
        View popup = main.findViewById(R.id.rlPopupRegistration);
        assertEquals(View.VISIBLE, popup.getVisibility());
        click(main, R.id.bPopupRegistrationRegister);
        // The popup's Register button asks for the "autorenew_premium" product as a "subs"
        // purchase.
        assertEquals("autorenew_premium/subs", asked[0]);
        assertEquals(View.GONE, popup.getVisibility());
        // No activity is started after Register, because the unpaid store answers without a
        // purchase to launch.
        assertNull(shadowOf(main).getNextStartedActivity());

        // A fresh screen for the same signed-in user, so the popup is showing again for the Cancel
        // path.
        main = Robolectric.buildActivity(ActivityMain.class, controller.getIntent()).setup().get();
        TestSupport.idle();
        click(main, R.id.bPopupRegistrationCancel);
        assertEquals(View.GONE, main.findViewById(R.id.rlPopupRegistration).getVisibility());
        // Cancel leaves currentPage at -1, which opens ActivityCyclistRide and finishes the main
        // screen.
        assertStarted(main, ActivityCyclistRide.class, true);
    }

    // Moto and car ask for the permissions (21, 20); a denial shows the message, a grant
    // starts the ride and the main screen finishes.
    @Test
    public void rideButtonsAskForPermissionsAndStartTheRideOnceGranted() {
        ActivityController<ActivityMain> controller = TestSupport.signedInMain("Ride");
        ActivityMain main = controller.get();
        // Moto asks under request code 21; car, below, uses 20.
        PermissionsRequest moto = requestFor(main, R.id.ibMainGoMoto, 21);
        // Phone state is denied (-1), so the screen shows its permissions message instead of
        // starting a ride.
        main.onRequestPermissionsResult(moto.requestCode, PERMISSIONS, new int[]{0, -1});
        assertEquals("Please grant the required permissions. Try again.", latestDialogMessage());
        // The dialog is dismissed before the car button is tapped, so the next dialog check cannot
        // read this one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        TestSupport.idle();
        // The moto answer came past the system, which so still holds that request and answers the
        // car's at once with empty results, as for an interrupted prompt: no ride starts.
        requestFor(main, R.id.ibMainGoCar, 20);
        // The main screen stays open because no ride was started.
        assertFalse(main.isFinishing());

        // A new instance has no outstanding request, so the car's prompt gets a real answer.
        main = Robolectric.buildActivity(ActivityMain.class, controller.getIntent()).setup().get();
        PermissionsRequest car = requestFor(main, R.id.ibMainGoCar, 20);
        // Grants are held by the application before the result arrives, so any checks the screen
        // repeats after the result see them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        main.onRequestPermissionsResult(car.requestCode, PERMISSIONS, new int[]{0, 0});
        // Car is sent as vehicle 0; the default of -1 would show up if the extra were missing.
        assertEquals(0, assertStarted(main, ActivityRadar.class, true).getIntExtra("extraVehicle", -1));
    }

    // With permissions held: GPS off offers the GPS settings, no network shows err_no_connection,
    // then moto opens the cyclist screen at once with the units.
    @Test
    public void rideStartChecksGpsThenNetwork() {
        ActivityMain main = TestSupport.signedInMain("Checks").get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        LocationManager location = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the first check fails before the network is looked at.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click(main, R.id.ibMainGoMoto);
        assertEquals("GPS is disabled in your device. Would you like to enable it?", latestDialogMessage());
        // The positive button of the GPS dialog opens the device's location settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the no-connection step.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is the no-connection case.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(main, R.id.ibMainGoMoto);
        assertEquals(main.getString(R.string.err_no_connection), latestDialogMessage());
        // Nothing is started while offline, so the network check comes before the ride screen is
        // opened.
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(main, R.id.ibMainGoMoto);
        // With GPS and network both available, moto opens ActivityCyclistRide directly, passes
        // extraUnit as true for miles and finishes the main screen.
        assertTrue(assertStarted(main, ActivityCyclistRide.class, true).getBooleanExtra("extraUnit", false));
    }

    // Stats from "carStats"/"bikeStats" (placeholders before) in miles, the "rides" list
    // newest first, and the stats/rides tabs.
    @Test
    public void profileShowsStatsAndRidesFromTheDatasets() {
        ActivityController<ActivityMain> controller = TestSupport.signedInMain("Stats");
        // Before the datasets hold stats, the profile shows "--".
        assertEquals("--", text(controller.get(), R.id.tvMyProfileStatsCarRidersSaved));
        ActivityMain main = reopenWithRideData(controller);
        click(main, R.id.rlBtnProfile);
        assertEquals("12", text(main, R.id.tvMyProfileStatsCarRidersSaved));
        // Dataset values are converted to miles for display: the average speed of 50 shows as 31.1
        // and the total distance of 20 as 12.43, which matches multiplying by 0.6214 and rounding.
        assertEquals("31.1", text(main, R.id.tvMyProfileStatsCarAvgSpeed));
        assertEquals("12.43", text(main, R.id.tvMyProfileStatsCarTotalDist));
        assertEquals("MILES", text(main, R.id.tvMyProfileStatsDataUnitsTotalDist));
        // The moto tab reads "bikeStats": 3 riders saved, and a distance of 5 shown as 3.11.
        click(main, R.id.rlBtnMyProfileStatsMoto);
        assertEquals("3", text(main, R.id.tvMyProfileStatsCarRidersSaved));
        assertEquals("3.11", text(main, R.id.tvMyProfileStatsCarTotalDist));
        CloudSyncManager.getInstance().reset(); // a trip update keeps the moto tab's stats
        TestSupport.idle();
        assertEquals("3", text(main, R.id.tvMyProfileStatsCarRidersSaved));

        click(main, R.id.rlBtnMyProfileRides);
        RecyclerView rides = shownRides(main);
        assertEquals(View.GONE, main.findViewById(R.id.rlMyProfileStats).getVisibility());
        // One list item per record in "rides".
        assertEquals(2, rides.getAdapter().getItemCount());
        // Newest first: "new" has endTime 5000 and 9 detections, so it sorts above "old" with
        // endTime 1000 and 1 detection.
        assertEquals("9", text(rides.getChildAt(0), R.id.tvListRidesRidars));
        assertEquals("1", text(rides.getChildAt(1), R.id.tvListRidesRidars));
        // Rows use the short unit label, MI, while the stats page uses MILES.
        assertEquals("MI", text(rides.getChildAt(0), R.id.tvListRidesDistanceUnit));
        click(main, R.id.rlBtnMyProfileStats);
        // The stats and rides tabs replace each other: the list is hidden while the stats are
        // showing.
        assertEquals(View.GONE, rides.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlMyProfileStats).getVisibility());
    }

    // A picture from the camera (temp.jpg) or a cover from the gallery (a content Uri's
    // "_data" path) is compressed, shown and stored in "settings" and locally; a gallery result
    // with no path shows err_getting_image.
    @Test
    public void pictureAndCoverFromCameraAndGalleryAreShownAndStored() throws Exception {
        ActivityMain main = TestSupport.signedInMain("Pictures").get();
        Robolectric.setupContentProvider(Media.class, "media");
        ImageView picture = (ImageView) main.findViewById(R.id.ivMyProfileProfilePic);
        // Item 0 is the camera; choosePhoto returns the intent the screen started for a result.
        Intent camera = choosePhoto(main, picture, 0);
        File temp = new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp.jpg");
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // Before the camera intent is sent, the screen has the media store scan the temp file it
        // will read back.
        assertEquals(temp.getPath(), Media.scanned);
        // Writes the file the camera would have produced; the camera result carries no data, so
        // the screen reads temp.jpg.
        writeJpeg(temp);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        // The image is compressed and stored off the main thread with delayed posts, so the clock
        // has to advance while waiting.
        waitWithClock(() -> dataset("settings").get("profilePicture") != null);
        byte[] stored = Files.readAllBytes(new File(main.getFilesDir(), "defaultPic.jpg").toPath());
        // The bytes written to defaultPic.jpg are the same bytes stored as Base64 in "settings".
        assertArrayEquals(stored, Base64.decode(dataset("settings").get("profilePicture"), Base64.DEFAULT));
        // The displayed bitmap's height matches the ImageView's width.
        assertEquals(picture.getWidth(), ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());

        // Media.query answers with this path as "_data", which is where the screen reads the
        // picked file from.
        Media.path = new File(main.getCacheDir(), "picked.jpg").getPath();
        writeJpeg(new File(Media.path));
        // The cover view opens the same chooser; item 1 is the gallery.
        Intent gallery = choosePhoto(main, main.findViewById(R.id.rlMyProfilePic), 1);
        // The gallery intent is a chooser wrapping an ACTION_PICK intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        waitWithClock(() -> dataset("settings").get("coverPhoto") != null);
        assertTrue(new File(main.getFilesDir(), "defaultCover.jpg").exists());
        assertNotNull(((ImageView) main.findViewById(R.id.ivMyProfileProfileCover)).getDrawable());

        // With a null path the query still returns one row, but its "_data" is null, so the screen
        // has no file to load.
        Media.path = null;
        gallery = choosePhoto(main, picture, 1);
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/2")));
        assertEquals(main.getString(R.string.err_getting_image), ShadowToast.getTextOfLatestToast());
        // No provider answers this Uri (no cursor): the same message.
        ShadowToast.reset();
        gallery = choosePhoto(main, picture, 1);
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://elsewhere/3")));
        assertEquals(main.getString(R.string.err_getting_image), ShadowToast.getTextOfLatestToast());

        // A main screen opened before the settings load gave the image store: the message again.
        ShadowToast.reset();
        // Clearing both brings back the state before the settings load, when the screen has no
        // image store.
        CloudSyncManager.getInstance().setImageStore(null);
        CloudSyncManager.getInstance().setSyncManager(null);
        // Built after the stores were cleared, so this screen opens without them.
        ActivityMain early = Robolectric.buildActivity(ActivityMain.class, main.getIntent()).setup().get();
        gallery = choosePhoto(early, early.findViewById(R.id.ivMyProfileProfilePic), 1);
        shadowOf(early).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/4")));
        // With no image store, even a gallery result with a usable Uri only shows the error.
        assertEquals(main.getString(R.string.err_getting_image), ShadowToast.getTextOfLatestToast());
    }

    // Units are saved to "settings" and shown by the profile's stats and rides; auto start
    // is saved as AUTO_SERVICE and requests or removes activity updates; the change buttons open
    // the email or password editor.
    @Test
    public void settingsSaveUnitsAndAutoStartAndOpenProfileChanges() {
        // The datasets hold the stats and rides before the settings are changed.
        ActivityMain main = reopenWithRideData(TestSupport.signedInMain("Settings"));
        click(main, R.id.rlBtnSettings);
        // Units start as miles, so toggling the switch stores "km".
        click(main, R.id.swSettingsUnitsMiles);
        assertEquals("km", dataset("settings").get("units"));
        click(main, R.id.rlBtnProfile);
        // In kilometres the raw distance of 20 shows with two decimals.
        assertEquals("20.00", text(main, R.id.tvMyProfileStatsCarTotalDist));
        assertEquals("KMS", text(main, R.id.tvMyProfileStatsDataUnitsTotalDist));
        click(main, R.id.rlBtnMyProfileRides);
        // The rides list follows the unit change too.
        assertEquals("KM", text(shownRides(main).getChildAt(0), R.id.tvListRidesDistanceUnit));

        click(main, R.id.rlBtnSettings);
        // Activity updates are registered device-wide: clear what other tests left.
        for (PendingIntent stale : ActivityRecognitionClient.getRequestedIntents())
            ActivityRecognition.getClient(main).removeActivityUpdates(stale);
        // Switching auto start on saves "true" and registers activity updates aimed at
        // ActivityRecognitionService.
        click(main, R.id.swSettingsAutoStart);
        assertEquals("true", dataset("settings").get("AUTO_SERVICE"));
        assertTrue(recognitionRequested());
        // Switching it off again saves "false" and removes that registration.
        click(main, R.id.swSettingsAutoStart);
        assertEquals("false", dataset("settings").get("AUTO_SERVICE"));
        assertFalse(recognitionRequested());

        click(main, R.id.bSettingsChangeEmail);
        // The profile editor opens on top of the main screen, which stays open.
        Intent email = assertStarted(main, ActivityProfileChange.class, false);
        assertEquals(ActivityProfileChange.TYPE_EMAIL, email.getIntExtra(ActivityProfileChange.CHANGE_SETTING_EXTRA, 0));
        // The email editor receives the current email to prefill.
        assertEquals(main.getEmail(), email.getStringExtra("email"));
        click(main, R.id.bSettingsChangePassword);
        Intent password = assertStarted(main, ActivityProfileChange.class, false);
        assertEquals(ActivityProfileChange.TYPE_PASSWORD, password.getIntExtra(ActivityProfileChange.CHANGE_SETTING_EXTRA, 0));
    }

    /** The media store: scans the file a camera is to write; answers queries with "_data" = path. */
    public static class Media extends ContentProvider {
        /**
         * Static because the content resolver creates the provider itself; the test sets this
         * before a gallery result.
         */
        static String path;
        /**
         * The arg of the last call(), read by the test to see which file was scanned.
         */
        static String scanned;

        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/0"));
            return out;
        }
        /**
         * Every Uri, projection and selection gets the same one-row cursor, so a null path yields
         * a row whose "_data" is null.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Each row of tabs holds a tab's icon view, normal icon, selected icon, underline view and
     * label; only the row at page may show the selected icon, a visible underline and white text,
     * and the others show the normal icon, a hidden underline and grey #d7d7d7.
     */
    private static void assertTopBar(Activity main, ViewPager pager, int page) {
        // Idles first so a page change posted by a click or swipe has been applied.
        TestSupport.idle();
        assertEquals(page, pager.getCurrentItem());
        int[][] tabs = {
                {R.id.ivMainTopBarProfile, R.drawable.icon_profile, R.drawable.icon_profile_selected, R.id.vMainTopBarProfile, R.id.tvMainTopBarProfile},
                {R.id.ivMainTopBarStartRide, R.drawable.icon_startride, R.drawable.icon_startride_selected, R.id.vMainTopBarStartRide, R.id.tvMainTopBarStartRide},
                {R.id.ivMainTopBarSettings, R.drawable.icon_settings, R.drawable.icon_settings_selected, R.id.vMainTopBarSettings, R.id.tvMainTopBarSettings}};
        for (int i = 0; i < 3; i++) {
            boolean on = i == page;
            int[] tab = tabs[i];
            assertEquals(tab[on ? 2 : 1], shadowOf(((ImageView) main.findViewById(tab[0])).getDrawable()).getCreatedFromResId());
            assertEquals(on ? View.VISIBLE : View.GONE, main.findViewById(tab[3]).getVisibility());
            assertEquals(on ? Color.WHITE : Color.parseColor("#d7d7d7"), ((TextView) main.findViewById(tab[4])).getCurrentTextColor());
        }
    }

    /**
     * Taps the button and checks the latest permission request carries the expected code and the
     * exact PERMISSIONS array.
     */
    private static PermissionsRequest requestFor(Activity main, int button, int requestCode) {
        click(main, button);
        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Only the low 16 bits are compared, so bits above them from the requester are ignored:
        // 0x10015 & 0xffff gives 21.
        assertEquals(requestCode, request.requestCode & 0xffff);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        return request;
    }

    /** Taps the view, picks item (0 camera, 1 gallery) and gives the intent started. */
    private static Intent choosePhoto(Activity main, View view, int item) {
        // The tap opens a list dialog; clicking its item starts the picker for a result.
        view.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /**
     * Takes the next started intent and checks both its target class and whether the activity is
     * finishing; the intent is returned for extra checks.
     */
    private static Intent assertStarted(Activity activity, Class<?> cls, boolean finishing) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        assertEquals(finishing, activity.isFinishing());
        return started;
    }

    /** Like TestSupport.waitUntil, but lets the clock run: the image loader posts with delays. */
    private static void waitWithClock(Callable<Boolean> condition) throws Exception {
        // Up to 100 rounds, each advancing the main looper's clock by 100 ms and sleeping 25 ms so
        // background threads can finish, which allows about 10 s of simulated time.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TestSupport.sleep(25);
        }
        // Checks once more after the loop so a condition that never held fails the test.
        assertTrue(condition.call());
    }

    static String latestDialogMessage() {
        // Idles first so a dialog posted by the last action exists before its message is read.
        TestSupport.idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    /**
     * True if any requested activity-update PendingIntent targets ActivityRecognitionService.
     */
    private static boolean recognitionRequested() {
        for (PendingIntent updates : ActivityRecognitionClient.getRequestedIntents())
            if (ActivityRecognitionService.class.getName().equals(shadowOf(updates).getSavedIntent().getComponent().getClassName()))
                return true;
        return false;
    }

    private static RecyclerView shownRides(Activity main) {
        RecyclerView rides = (RecyclerView) main.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, rides.getVisibility());
        // Gives the list an exact 320 by 480 size; without measure and layout the RecyclerView
        // creates no child views and getChildAt returns null.
        rides.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        rides.layout(0, 0, 320, 480);
        return rides;
    }

    /** Puts stats and two rides in the user's datasets and opens the main screen again. */
    private static ActivityMain reopenWithRideData(ActivityController<ActivityMain> controller) {
        // Totals for the car tab and the moto tab; totalRideTime is 5400 and 1800.
        put("carStats", "globalTotalDetections", "12", "avgSpeed", "50", "totalDetections", "4", "totalDistance", "20", "totalRideTime", "5400", "vehicle", "1");
        put("bikeStats", "globalTotalDetections", "3", "avgSpeed", "20", "totalDetections", "2", "totalDistance", "5", "totalRideTime", "1800", "vehicle", "0");
        // Single quotes keep the JSON readable here; put turns them into double quotes before
        // storing.
        String ride = "{'avgSpeed':'40','totalDistance':'2','totalRideTime':'600','vehicle':'1','startTime':'1','totalDetections':";
        put("rides", "old", ride + "'1','endTime':'1000'}", "new", ride + "'9','endTime':'5000'}");
        // A new screen from the same intent reads the datasets as they are now.
        return Robolectric.buildActivity(ActivityMain.class, controller.getIntent()).setup().get();
    }

    /**
     * Takes alternating keys and values; an odd count would throw at keysAndValues[i + 1].
     */
    private static void put(String dataset, String... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2)
            dataset(dataset).put(keysAndValues[i], keysAndValues[i + 1].replace('\'', '"'));
    }

    /**
     * Sends a down at fromX, ten moves each a tenth of the distance 10 ms apart, and an up at 110
     * ms; for 30 to 300 the moves land at 57, 84, ... 300, all at half the pager's height.
     */
    private static void swipe(ViewPager pager, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private static void writeJpeg(File file) throws Exception {
        // Creates missing parent folders so the camera and cache paths can be written.
        file.getParentFile().mkdirs();
        // A 64 by 48 all-black RGB image written as JPEG.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    /** The signed-in user's dataset, opened through the app's sync manager. */
    static Dataset dataset(String name) {
        // A one-element array lets the callback hand out the dataset.
        final Dataset[] out = new Dataset[1];
        CloudSyncManager.getInstance().syncDataset(name, new DatasetCallback() {
            public void onSuccess(Dataset dataset, List<Record> records) { out[0] = dataset; }
            public void onFailure(DataStorageException e) { }
            public boolean onDatasetDeleted() { return false; }
            public boolean onConflict(List<SyncConflict> conflicts) { return false; }
            public boolean onDatasetsMerged() { return false; }
        });
        // Read right after the call, so this holds a dataset only when syncDataset calls onSuccess
        // before returning; otherwise it is null.
        return out[0];
    }
}
