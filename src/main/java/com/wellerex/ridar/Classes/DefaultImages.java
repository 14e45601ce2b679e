package com.wellerex.ridar.Classes;

/**
 * Local file names used for the default profile picture and the default cover photo.
 */
public final class DefaultImages {
    public static String defaultCover = "defaultCover.jpg";
    public static String defaultPic = "defaultPic.jpg";
}
