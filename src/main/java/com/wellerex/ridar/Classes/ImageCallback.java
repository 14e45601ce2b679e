package com.wellerex.ridar.Classes;

import java.io.File;

/**
 * Result of background image compression, echoing the slice's offset and length.
 */
public interface ImageCallback {
    void onCompressed(File file, int i, int i2);

    void onFailure();
}
