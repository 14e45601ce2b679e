/*
 * Runs every read and write of Cognito Sync datasets through one shared instance. Each request
 * opens or creates the named dataset and synchronizes it, and a DatasetSyncCallback then hands the
 * result to a DatasetCallback. That handler reads or puts records and often synchronizes again
 * with a callback of its own. Handlers share state with this class through package-private fields:
 * the listeners, trips, the carReady and cycleReady flags and syncManager. setSyncManager must be
 * called first, since every request needs it.
 */
package com.wellerex.ridar.Classes;

import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.wellerex.ridar.b.RideSummary;
import com.wellerex.ridar.b.TripSummary;
import com.wellerex.ridar.b.VehicleSummary;

import java.io.File;

public final class CloudSyncManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final CloudSyncManager instance = new CloudSyncManager();
    TripUpdateListener tripListener;
    RidesListener ridesListener;
    /**
     * Told by RideUploadCallback once a new ride record has been pushed.
     */
    CompleteCallback syncListener;
    FileHelper imageStore;
    TripSummary trips = new TripSummary();
    /**
     * Set by StatsLoader when the "carStats" or "bikeStats" dataset answers, and cleared by reset,
     * so the trip listener fires only when both flags are true.
     */
    boolean carReady;
    boolean cycleReady;
    CognitoSyncManager syncManager;
    private RideSummary ride;

    public final FileHelper getImageStore() {
        return imageStore;
    }

    public final void setImageStore(FileHelper value) {
        imageStore = value;
    }

    public final TripSummary getTrips() {
        return trips;
    }

    public final void setRidesListener(RidesListener value) {
        ridesListener = value;
    }

    public final void setSyncListener(CompleteCallback value) {
        syncListener = value;
    }

    public final void setTripListener(TripUpdateListener value) {
        tripListener = value;
    }

    public final RideSummary getRide() {
        return ride;
    }

    public final void setRide(RideSummary value) {
        ride = value;
    }

    public final void setSyncManager(CognitoSyncManager value) {
        syncManager = value;
    }

    public static CloudSyncManager getInstance() {
        return instance;
    }

    public static boolean usesMiles() {
        return UserAuth.getInstance().getPreferences().getUnitsMiles();
    }

    public final void syncDataset(String datasetName, DatasetCallback callback) {
        // With no sync manager the request is dropped, and the callback never hears of it.
        if (syncManager == null) {
            return;
        }
        Dataset dataset = syncManager.openOrCreateDataset(datasetName);
        // Dataset.synchronize works asynchronously, so the callback runs later. The wrapper adds a
        // single retry after an authorization failure.
        dataset.synchronize(new DatasetSyncCallback(this, callback, datasetName));
    }

    public final void syncRides() {
        syncDataset("rides", new RidesLoader(this));
    }

    /**
     * The local copy under fileName is made before the upload starts, so it exists even if the sync
     * later fails.
     */
    public final void saveSettingsFile(File file, String fileName, String recordKey) {
        if (imageStore != null) {
            imageStore.copyFileTo(file, fileName);
        }
        // The file goes into the "settings" dataset under recordKey, not under fileName.
        syncDataset("settings", new FileUploader(this, file, recordKey));
    }

    public final void syncProfilePicture() {
        // Reads the "profilePicture" record from "settings" and writes it to the local file named
        // defaultPic through ImageSaver.
        saveSetting(DefaultImages.defaultPic, "profilePicture");
    }

    public final void syncCoverPhoto() {
        saveSetting(DefaultImages.defaultCover, "coverPhoto");
    }

    private void saveSetting(String fileName, String recordKey) {
        syncDataset("settings", new ImageSaver(this, recordKey, fileName));
    }

    public final void setUnits(String value) {
        putValue("settings", "units", value, null);
    }

    public final void setAutoService(boolean value, ResultCallback callback) {
        putValue("settings", "AUTO_SERVICE", String.valueOf(value), callback);
    }

    private void putValue(String datasetName, String key, String value, ResultCallback listener) {
        syncDataset(datasetName, new ValuePutHandler(this, key, value, listener));
    }

    public final void saveRideStats(RideSummary ride, VehicleSummary summary) {
        // The updated totals are built before the sync starts, so the ride and the totals are
        // written together in RideStatsSaver.
        VehicleSummary updated = VehicleSummary.modelTripSummaryVehicleTemp(ride, summary);
        // Bike rides go to "bikeStats" and every other ride goes to "carStats". StatsLoader reads
        // the same two names back.
        String datasetName = ride.isCycle() ? "bikeStats" : "carStats";
        syncDataset(datasetName, new RideStatsSaver(this, ride, updated, datasetName));
    }

    public final void saveRide(RideSummary ride) {
        syncDataset("rides", new RideUploader(this, ride));
    }

    public final void reset() {
        // A fresh TripSummary and cleared flags make the trip listener wait for the answers to
        // both new loads, not to older ones.
        trips = new TripSummary();
        carReady = false;
        cycleReady = false;
        // Both loads run asynchronously, and either one may answer first.
        loadStats("bikeStats");
        loadStats("carStats");
    }

    void loadStats(String datasetName) {
        syncDataset(datasetName, new StatsLoader(this, datasetName));
    }
}
