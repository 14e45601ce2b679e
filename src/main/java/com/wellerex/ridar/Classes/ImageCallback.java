package com.wellerex.ridar.Classes;

import java.io.File;

/**
 * Result of background image compression, echoing the slice's width and update type.
 */
public interface ImageCallback {
    void onCompressed(File file, int width, int updateType);

    void onFailure();
}
