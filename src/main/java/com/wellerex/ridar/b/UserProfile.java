package com.wellerex.ridar.b;

import android.os.Bundle;

/**
 * Profile data that can be flattened into a Bundle and restored from one under fixed
 * "ClassProfile*" keys.
 */
public final class UserProfile {
    private String name;           // Profile Name

    private String email;          // Profile Email

    private long imageCoverTS;     // Profile Cover TS

    private long imagePicTS;       // Profile Pic TS

    private int accountType;

    /**
     * Constructor for the user profile class
     */
    public UserProfile(){}

    /**
     * Constructor
     */
    public UserProfile(String name, String email, long imageCoverTS, long imagePicTS, int accountType){
        // The timestamps are stored as given, with no check on their range.
        this.name = name;
        this.email = email;
        this.imageCoverTS = imageCoverTS;
        this.imagePicTS = imagePicTS;

        this.accountType = accountType;
    }

    /**
     * Gets the name of the user
     * @return the user name field
     */
    public final String getName() {
        return name;
    }

    /**
     * Gets the user email account for this profile
     * @return the user email field
     */
    public final String getEmail() {
        return email;
    }

    /**
     * Gets the image cover timestamp
     * @return the user image cover timestamp
     */
    public final long getImageCoverTS() {
        return imageCoverTS;
    }

    /**
     * Gets the image profile timestamp
     * @return the user image profile timestamp
     */
    public final long getImagePicTS() {
        return imagePicTS;
    }

    /**
     * Gets the account type of this profile
     * @return the user account type
     */
    public final int getAccountType() {
        return accountType;
    }

    /**
     * Sets the user profile email address field
     * @param email - the email address of this profile
     */
    public final void setEmail(String email) {
        this.email = email;
    }

    /**
     * Sets the user account type field
     * @param accountType - the account type of this profile
     */
    public final void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    /**
     * Converts the user profile into a Bundle
     * @return Bundle object representation of the user profile
     */
    public final Bundle classToBundle() {
        Bundle b = new Bundle();
        b.putString("ClassProfileName", this.name);
        b.putString("ClassProfileEmail", this.email);
        b.putLong("ClassProfileCoverTS", this.imageCoverTS);
        b.putLong("ClassProfilePicTS", this.imagePicTS);
        b.putInt("ClassProfileAccountType", this.accountType);
        return b;
    }

    /**
     * Converts the Bundle object passed to convert to a user profile
     * @param b - the user profile bundle to denote this object to be set
     */
    public final void bundleToClass(Bundle b) {
        if (b != null) {
            this.name = b.getString("ClassProfileName", "");
            this.email = b.getString("ClassProfileEmail", "");
            this.imageCoverTS = b.getLong("ClassProfileCoverTS", 0);
            this.imagePicTS = b.getLong("ClassProfilePicTS", 0);
            this.accountType = b.getInt("ClassProfileAccountType", 1);
        }
    }
}
