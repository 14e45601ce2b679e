/*
 * Holds a file with two integers, width and updateType, in package-visible fields set by the
 * constructor.
 */
package com.wellerex.ridar.Classes;

import java.io.File;

public final class FileSlice {

    File file;
    int width;
    int updateType;

    public FileSlice(File file, int width, int updateType) {
        this.file = file;
        this.width = width;
        this.updateType = updateType;
    }
}
