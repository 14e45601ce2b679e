/*
 * Shows the user's profile screen: a cover photo, a round profile picture, a stats panel that
 * switches between car and motorcycle figures, and a list of past rides, with two tabs choosing
 * between the panel and the list. onCreateView binds the views, registers callbacks with the
 * CloudSyncManager singleton for compressed images, trip summaries and ride lists, then starts the
 * syncs. The trip and ride callbacks post their view work to the UI thread after checking that the
 * fragment still has an activity. Picking or shooting a new image runs through onActivityResult,
 * which hands a FileSlice to the image store for background compression. The store reports back
 * through onCompressed, which loads the result with Picasso and saves it as the new default. Stats
 * are read from the host activity, which must be an ActivityMain, through refreshStats and
 * updateStats.
 */
package com.wellerex.ridar.permissions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.wellerex.ridar.ActivityMain;
import com.wellerex.ridar.Classes.CircleTransform;
import com.wellerex.ridar.Classes.CloudSyncManager;
import com.wellerex.ridar.Classes.DefaultImages;
import com.wellerex.ridar.Classes.FileHelper;
import com.wellerex.ridar.Classes.FileSlice;
import com.wellerex.ridar.Classes.ImageCallback;
import com.wellerex.ridar.Classes.RidesListener;
import com.wellerex.ridar.Classes.TripUpdateListener;
import com.wellerex.ridar.android.R;
import com.wellerex.ridar.b.RideSummary;
import com.wellerex.ridar.b.TripSummary;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ProfileFragment extends Fragment {
    /**
     * Files in the app's internal files directory that hold the cover and profile images shown on
     * open. onCompressed points each one at the newly compressed file once Picasso has displayed
     * it.
     */
    File defaultCoverFile;
    File defaultPicFile;

    ImageView coverImage;
    ImageView profileImage;

    private TextView userNameText;

    private TextView carRidersSavedText;
    private TextView avgSpeedText;
    private TextView avgSpeedUnitText;
    private TextView rideHoursText;
    private TextView rideMinutesText;
    private TextView ridarText;
    private TextView totalDistText;
    private TextView totalDistUnitText;

    /**
     * Indicator lines under the car and motorcycle buttons. motoTopLine's visibility also tells
     * the trip listener which vehicle tab is selected.
     */
    View carTopLine;
    View motoTopLine;
    ImageView carIcon;
    ImageView motoIcon;

    /**
     * Heading over the saves count; the vehicle buttons switch it between cyclist and driver
     * wording.
     */
    TextView savesText;
    private RelativeLayout carButton;
    private RelativeLayout motoButton;

    /**
     * Image store taken from CloudSyncManager, possibly null. When it is null no compression
     * callback is set, and onActivityResult shows an error for any successful pick.
     */
    private FileHelper imageManager;

    RecyclerView ridesRecycler;

    View statsTopLine;
    View ridesTopLine;

    private RelativeLayout statsButton;
    private RelativeLayout ridesButton;

    TextView statsOptionText;
    TextView ridesOptionText;

    RelativeLayout statsLayout;
    private RelativeLayout profilePicLayout;

    /**
     * Adapter over a list created by this fragment; the rides listener refills it through
     * replaceRides.
     */
    RidesAdapter ridesAdapter;

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        ridesRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        View header = getActivity().getLayoutInflater().inflate(R.layout.fragment_profile_header, null);
        View stats = getActivity().getLayoutInflater().inflate(R.layout.fragment_profile_stats, null);
        statsLayout = (RelativeLayout)rootView.findViewById(R.id.rlMyProfileStats);

        profilePicLayout = (RelativeLayout) rootView.findViewById(R.id.rlMyProfilePic);
        coverImage = (ImageView) rootView.findViewById(R.id.ivMyProfileProfileCover);
        profileImage = (ImageView) rootView.findViewById(R.id.ivMyProfileProfilePic);
        userNameText = (TextView) rootView.findViewById(R.id.tvMyProfileUserName);
        statsButton = (RelativeLayout) rootView.findViewById(R.id.rlBtnMyProfileStats);
        ridesButton = (RelativeLayout) rootView.findViewById(R.id.rlBtnMyProfileRides);

        statsTopLine = rootView.findViewById(R.id.vMyProfileTopLineStats);
        ridesTopLine = rootView.findViewById(R.id.vMyProfileTopLineRides);

        statsOptionText = (TextView) rootView.findViewById(R.id.tvMyProfileStatsOption);
        ridesOptionText = (TextView) rootView.findViewById(R.id.tvMyProfileRidesOption);

        // The stats tab hides the ride list, shows the stats panel, and moves the white highlight
        // and top line to the stats option. The rides tab below mirrors it exactly, so a change to
        // one needs the same change in the other.
        statsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ridesRecycler.setVisibility(View.GONE);
                statsLayout.setVisibility(View.VISIBLE);
                statsTopLine.setVisibility(View.VISIBLE);
                ridesTopLine.setVisibility(View.GONE);
                statsOptionText.setTextColor(Color.parseColor("#FFFFFF"));
                ridesOptionText.setTextColor(Color.parseColor("#848484"));
            }
        });

        ridesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ridesRecycler.setVisibility(View.VISIBLE);
                statsLayout.setVisibility(View.GONE);
                statsTopLine.setVisibility(View.GONE);
                ridesTopLine.setVisibility(View.VISIBLE);
                statsOptionText.setTextColor(Color.parseColor("#848484"));
                ridesOptionText.setTextColor(Color.parseColor("#FFFFFF"));
            }
        });

        // Tapping the picture replaces the profile picture
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler below chooses the action by comparing the tapped label with these
                // exact strings, so renaming a label means changing its test too.
                final CharSequence[] items = {"Take Photo", "Choose from Gallery",
                        "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle("Add Photo!");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals("Take Photo")) {
                            Intent intent = new Intent(
                                    "android.media.action.IMAGE_CAPTURE");
                            File f = null;
                            File mediaStorageDir;

                            try {

                                // Through EXTRA_OUTPUT, the camera writes its image to temp.jpg in
                                // the app's external pictures directory. onActivityResult looks
                                // for that same file, so the name and folder must match there. Any
                                // failure, such as no app able to handle the intent, is only
                                // printed.
                                mediaStorageDir = getActivity()
                                        .getExternalFilesDir(
                                                Environment.DIRECTORY_PICTURES);
                                f = new File(mediaStorageDir, "temp.jpg");
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(f));

                                // Request code 3003 marks a camera shot for the profile picture;
                                // the cover dialog uses 3002 for the same temp file.
                                startActivityForResult(intent, 3003);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (items[item].equals("Choose from Gallery")) {

                            Intent intent = new Intent(
                                    Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            // Gallery picks come back to onActivityResult under PROFILE_PICTURE,
                            // where the content URI is turned into a file path.
                            startActivityForResult(
                                    Intent.createChooser(intent,
                                            "Select File"), PROFILE_PICTURE);

                        } else if (items[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }

                });
                builder.show();
            }
        });

        // Tapping the area around the picture replaces the cover photo
        profilePicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog as the profile picture; only the request codes differ, 3002 for the
                // camera and COVER_PHOTO for the gallery.
                final CharSequence[] items = {"Take Photo", "Choose from Gallery",
                        "Cancel"};
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle("Add Photo!");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals("Take Photo")) {
                            Intent intent = new Intent(
                                    "android.media.action.IMAGE_CAPTURE");
                            File f = null;
                            File mediaStorageDir;

                            try {

                                mediaStorageDir = getActivity()
                                        .getExternalFilesDir(
                                                Environment.DIRECTORY_PICTURES);
                                f = new File(mediaStorageDir, "temp.jpg");
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(f));

                                startActivityForResult(intent, 3002);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (items[item].equals("Choose from Gallery")) {

                            Intent intent = new Intent(
                                    Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(
                                    Intent.createChooser(intent,
                                            "Select File"), COVER_PHOTO);

                        } else if (items[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }

                });
                builder.show();
            }
        });

        // This cast ties the fragment to ActivityMain as host; any other activity throws
        // ClassCastException here.
        userNameText.setText(((ActivityMain) getActivity()).getUserName());

        defaultCoverFile = new File(getActivity().getFilesDir(), "defaultCover.jpg");
        defaultPicFile = new File(getActivity().getFilesDir(), "defaultPic.jpg");

        // This callback is the only path by which compressed images reach the views, so with a
        // null store new pictures never appear.
        imageManager = CloudSyncManager.getInstance().getImageStore();

        if (imageManager != null) {
            imageManager.setCallback(new ImageCallback() {
                @Override
                public void onFailure() {
                }

                @Override
                public void onCompressed(final File file, int width, int updateType) {
                    if (updateType == COVER_PHOTO) {
                        Picasso.with(coverImage.getContext())
                                .load(file)
                                .fit()
                                .centerCrop()
                                .into(coverImage, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        defaultCoverFile = file;
                                        ActivityMain.storeFile(file, DefaultImages.defaultCover, "coverPhoto");
                                    }

                                    @Override
                                    public void onError() {
                                    }
                                });
                    } else if (updateType == PROFILE_PICTURE) {
                        // The profile picture is resized to a square of the reported width, then
                        // center-cropped and masked to a circle.
                        Picasso.with(profileImage.getContext())
                                .load(file)
                                .resize(width, width)
                                .centerCrop()
                                .transform(new CircleTransform())
                                .into(profileImage, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        defaultPicFile = file;
                                        ActivityMain.storeFile(file, DefaultImages.defaultPic, "profilePicture");
                                    }

                                    @Override
                                    public void onError() {
                                    }
                                });
                    }
                }
            });
        }

        CloudSyncManager.getInstance().syncProfilePicture();
        CloudSyncManager.getInstance().syncCoverPhoto();

        // Invalidating drops any bitmap Picasso holds in memory for these paths. The loads below
        // therefore read the files as they are now, not a bitmap cached from an earlier load of
        // the same path.
        Picasso.with(getContext()).invalidate(defaultCoverFile);
        Picasso.with(getContext()).invalidate(defaultPicFile);

        // The stored images are shown at once, before any new image comes back from compression.
        Picasso.with(getContext())
                .load(defaultCoverFile)
                .fit()
                .centerCrop()
                .into(coverImage);

        Picasso.with(getContext())
                .load(defaultPicFile)
                .fit()
                .centerCrop()
                .transform(new CircleTransform())
                .into(profileImage);

        savesText = (TextView) rootView.findViewById(R.id.tvMyProfileStatsSaves);
        carRidersSavedText = (TextView) rootView.findViewById(R.id.tvMyProfileStatsCarRidersSaved);
        avgSpeedText = (TextView) rootView.findViewById(R.id.tvMyProfileStatsCarAvgSpeed);
        rideHoursText = (TextView) rootView.findViewById(R.id.tvMyProfileStatsCarTotalRideTimeHours);
        rideMinutesText = (TextView) rootView.findViewById(R.id.tvMyProfileStatsCarTotalRideTimeMinutes);
        ridarText = (TextView) rootView.findViewById(R.id.tvMyProfileStatsCarRidar);
        totalDistText = (TextView) rootView.findViewById(R.id.tvMyProfileStatsCarTotalDist);
        totalDistUnitText = (TextView) rootView.findViewById(R.id.tvMyProfileStatsDataUnitsTotalDist);

        carButton = (RelativeLayout) rootView.findViewById(R.id.rlBtnMyProfileStatsCar);
        motoButton = (RelativeLayout) rootView.findViewById(R.id.rlBtnMyProfileStatsMoto);

        carTopLine = rootView.findViewById(R.id.vMyProfileStatsTopLineCar);
        motoTopLine = rootView.findViewById(R.id.vMyProfileStatsTopLineMoto);

        carIcon = (ImageView) rootView.findViewById(R.id.ivMyProfileStatsCarIcon);
        motoIcon = (ImageView) rootView.findViewById(R.id.ivMyProfileStatsMotoIcon);

        avgSpeedUnitText = (TextView) rootView.findViewById(R.id.tvMyProfileStatsDataUnitsAvgSpeed);
        motoButton.setVisibility(View.VISIBLE);
        // The work is posted with runOnUiThread so that the views change on the UI thread.
        CloudSyncManager.getInstance().setTripListener(new TripUpdateListener() {
            @Override
            public void onTripUpdated(final TripSummary summary) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The summary is stored on the activity first, because refreshStats
                            // reads every figure back from ActivityMain. This second null check
                            // covers the fragment detaching between posting and running. With the
                            // motorcycle tab selected, motoTopLine is VISIBLE, so refreshStats
                            // receives false.
                            if (getActivity() != null) {
                                ((ActivityMain) getActivity()).setTripsSummary(summary);
                                // The tab shown keeps its own vehicle's stats.
                                refreshStats(motoTopLine.getVisibility() != View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });
        CloudSyncManager.getInstance().reset();


        // The adapter starts empty and keeps this list as its backing store; rows appear only once
        // onRidesLoaded delivers rides.
        List<RideSummary> rideSummaries = new ArrayList<>();
        ridesAdapter = new RidesAdapter(rideSummaries);

        ridesRecycler.setAdapter(ridesAdapter);
        ridesRecycler.setHasFixedSize(true);

        ridesRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        CloudSyncManager.getInstance().setRidesListener(new RidesListener() {
            @Override
            public void onRidesLoaded(final List<RideSummary> rideSummaries) {
                // Reverse of the natural order
                Collections.sort(rideSummaries, new Comparator<RideSummary>() {
                    @Override
                    public int compare(RideSummary lhs, RideSummary rhs) {
                        // Swapping the arguments reverses the order: rides whose natural order is
                        // A < B < C become C, B, A. The sort reorders the delivered list in place,
                        // on the thread that calls the listener.
                        return rhs.compareTo(lhs);
                    }
                });
                // Only the copy into the adapter runs on the UI thread; if the fragment has no
                // activity, the loaded rides are dropped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ridesAdapter.replaceRides(rideSummaries);
                        }
                    });
                }
            }
        });
        CloudSyncManager.getInstance().syncRides();

        // The stats panel opens on car figures.
        refreshStats(true);
        // Each vehicle button reloads stats first, then updates the heading, the indicator lines
        // and the icons. The indicator lines must follow the selection, because the trip listener
        // reads motoTopLine to choose which stats to refresh.
        carButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshStats(true);
                savesText.setText("TOTAL CYCLISTS SAVED");
                carTopLine.setVisibility(View.VISIBLE);
                motoTopLine.setVisibility(View.GONE);
                carIcon.setImageResource(R.drawable.icon_profilestats_car_selected);
                motoIcon.setImageResource(R.drawable.icon_profilestats_moto);
            }
        });

        motoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshStats(false);
                savesText.setText("TOTAL DRIVER DETECTIONS");
                carTopLine.setVisibility(View.GONE);
                motoTopLine.setVisibility(View.VISIBLE);
                carIcon.setImageResource(R.drawable.icon_profilestats_car);
                motoIcon.setImageResource(R.drawable.icon_profilestats_moto_selected);
            }
        });

        return rootView;
    }

    /**
     * Four request codes arrive here. COVER_PHOTO and PROFILE_PICTURE come from the gallery, with
     * the chosen image's URI in data; 3002 and 3003 come from the camera, whose image is read from
     * temp.jpg instead. Each accepted image goes to the store with the measured width of its
     * target view and its code as updateType, and comes back through onCompressed. The early check
     * runs before any branch because every branch calls into imageManager.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The image store comes with the settings load; without it no picture can be handled.
        if (imageManager == null && resultCode == Activity.RESULT_OK) {
            showImageError();
            return;
        }

        // A gallery result without data or a URI skips both gallery branches and falls to the
        // camera branch. There its code matches neither 3002 nor 3003, so nothing happens.
        if (requestCode == COVER_PHOTO && resultCode == Activity.RESULT_OK && null != data && null != data.getData()) {
            Uri selectedImageUri = data.getData();
            String selectedImagePath = imageManager.getPathFromUri(selectedImageUri);
            if (selectedImagePath == null) {
                showImageError();
                return;
            }

            // getMeasuredWidth is 0 if the view has not been measured yet; the width travels in
            // the FileSlice to the store.
            int viewWidth = coverImage.getMeasuredWidth();
            File coverFile = new File(selectedImagePath);

            FileSlice slice = new FileSlice(coverFile, viewWidth, COVER_PHOTO);
            imageManager.compressInBackground(slice);
        } else if (requestCode == PROFILE_PICTURE && resultCode == Activity.RESULT_OK && null != data && null != data.getData()) {
            Uri selectedImageUri = data.getData();
            if (selectedImageUri == null) {
                Crashlytics.log("setProfilePicFromUri uri is null");
                showImageError();
            } else {
                String selectedImagePath = imageManager.getPathFromUri(selectedImageUri);
                if (selectedImagePath == null) {
                    Crashlytics.log("setProfilePicFromUri selectedImagePath is null");
                    showImageError();
                } else {
                    int viewWidth = profileImage.getMeasuredWidth();
                    File tempFile = new File(selectedImagePath);
                    // Unlike the cover branch, the profile branch checks that the resolved file
                    // exists before compressing, and it logs each failing step to Crashlytics.
                    if (tempFile.exists()) {
                        imageManager.compressInBackground(new FileSlice(tempFile, viewWidth, PROFILE_PICTURE));
                    } else {
                        Crashlytics.log("setProfilePicFromUri !tempFile.exists()");
                        showImageError();
                    }
                }
            }
        } else {
            // Both camera codes share temp.jpg, so only the request code decides whether the shot
            // becomes the cover or the profile picture. A cancelled shot fails the RESULT_OK test,
            // which leaves any earlier temp.jpg untouched.
            try {
                File mediaStorageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                File f = new File(mediaStorageDir, "temp.jpg");
                if (f.exists()) {
                    if (requestCode == 3002 && resultCode == Activity.RESULT_OK) {
                        int viewWidth = coverImage.getMeasuredWidth();
                        File coverFile = new File(f.getAbsolutePath());

                        FileSlice slice = new FileSlice(coverFile, viewWidth, COVER_PHOTO);
                        imageManager.compressInBackground(slice);
                    } else if (requestCode == 3003 && resultCode == Activity.RESULT_OK) {
                        int viewWidth = profileImage.getMeasuredWidth();
                        File profileFile = new File(f.getAbsolutePath());
                        imageManager.compressInBackground(new FileSlice(profileFile, viewWidth, PROFILE_PICTURE));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The gallery request codes, also the updateType values tested in onCompressed.
     */
    private static final int COVER_PHOTO = 3000;

    /**
     * Gallery code for the profile picture. The camera requests use the literals 3002 (cover) and
     * 3003 (profile), which onActivityResult tests directly, so all four codes must stay distinct.
     */
    private static final int PROFILE_PICTURE = 3001;

    /**
     * Shows the shared error toast for an image that cannot be read or processed.
     */
    private void showImageError() {
        Toast.makeText(getActivity(), R.string.err_getting_image, Toast.LENGTH_SHORT).show();
    }

    /**
     * Decides which vehicle's figures to show and whether the activity has any for it, then passes
     * both to updateStats. forCar false means the motorcycle tab, which is checked with hasCycle.
     * Example: on the car tab with no car trips, this calls updateStats(true, false), which fills
     * the panel with the none placeholder.
     */
    final void refreshStats(boolean forCar) {
        if (forCar) {
            if (((ActivityMain) getActivity()).hasCar()) {
                updateStats(true, true);
            } else {
                updateStats(true, false);
            }
        } else {
            if (((ActivityMain) getActivity()).hasCycle()) {
                updateStats(false, true);
            } else {
                updateStats(false, false);
            }
        }
    }

    /**
     * With a trip, ActivityMain formats every figure for the chosen vehicle, and speed and
     * distance use kilometres or miles according to isMilesUnit. Without one, counts, time, speed
     * and distance show the none string and the detection text is blanked. The fragment must be
     * attached when this runs, since every step calls getActivity.
     */
    private void updateStats(boolean forCar, boolean hasTrip) {
        if (hasTrip) {
            carRidersSavedText.setText(((ActivityMain) getActivity()).formatTotalDetections(forCar));
            rideHoursText.setText(((ActivityMain) getActivity()).formatLastRideHours(forCar));
            rideMinutesText.setText(((ActivityMain) getActivity()).formatLastRideMinutes(forCar));
            ridarText.setText(((ActivityMain) getActivity()).formatLastRideDetections(forCar));

            if (!((ActivityMain) getActivity()).isMilesUnit()) {
                avgSpeedText.setText(((ActivityMain) getActivity()).formatLastRideAvgSpeedKmh(forCar));
                totalDistText.setText(((ActivityMain) getActivity()).formatLastRideDistanceKm(forCar));
                avgSpeedUnitText.setText(getActivity().getString(R.string.string_myprofile_stats_kph));
                // The mph branch below sets its speed unit from the stats_kmh string.
                totalDistUnitText.setText(getActivity().getString(R.string.string_myprofile_stats_kms));
            } else {
                avgSpeedText.setText(((ActivityMain) getActivity()).formatLastRideAvgSpeedMph(forCar));
                totalDistText.setText(((ActivityMain) getActivity()).formatLastRideDistanceMiles(forCar));
                avgSpeedUnitText.setText(getActivity().getString(R.string.string_myprofile_stats_kmh));
                totalDistUnitText.setText(getActivity().getString(R.string.string_myprofile_stats_miles));
            }
        } else {
            carRidersSavedText.setText(getActivity().getString(R.string.string_myprofile_stats_none));
            rideHoursText.setText(getActivity().getString(R.string.string_myprofile_stats_none));
            rideMinutesText.setText(getActivity().getString(R.string.string_myprofile_stats_none));
            ridarText.setText("");

            if (((ActivityMain) getActivity()).isMilesUnit()) {
                avgSpeedText.setText(getActivity().getString(R.string.string_myprofile_stats_none));
                totalDistText.setText(getActivity().getString(R.string.string_myprofile_stats_none));
                avgSpeedUnitText.setText(getActivity().getString(R.string.string_myprofile_stats_kph));
                totalDistUnitText.setText(getActivity().getString(R.string.string_myprofile_stats_miles));
            } else {
                avgSpeedText.setText(getActivity().getString(R.string.string_myprofile_stats_none));
                totalDistText.setText(getActivity().getString(R.string.string_myprofile_stats_none));
                avgSpeedUnitText.setText(getActivity().getString(R.string.string_myprofile_stats_kph));
                totalDistUnitText.setText(getActivity().getString(R.string.string_myprofile_stats_kms));
            }
        }
    }
}
