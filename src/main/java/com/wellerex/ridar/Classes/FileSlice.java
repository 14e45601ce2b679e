package com.wellerex.ridar.Classes;

import java.io.File;

public final class FileSlice {

    File file;
    int offset;
    int length;

    public FileSlice(File file, int offset, int length) {
        this.file = file;
        this.offset = offset;
        this.length = length;
    }
}
