/*
 * Mutable static flags and strings shared as social login configuration.
 */
package com.wellerex.ridar.Classes;

public final class SocialConfig {
    public static String emailPermission = "email";
    public static String facebookDomain = "facebook.com";

    public static boolean loginEnabled = true;
    public static boolean featureEnabled = false;
}
