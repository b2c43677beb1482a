// Stand-in for PictureSelector (com.luck.picture.lib): the gallery types for openGallery() and the
// media kind of a picked item's mime type.
package com.luck.picture.lib.config;

import android.text.TextUtils;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    /** Everything the gallery offers (the stand-in's system picker offers pictures). */
    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    /**
     * 1 for a picture, 2 for a video, 3 for audio. An unknown or missing type (e.g. a picture
     * loaded back from the server) counts as a picture.
     */
    public static int pictureToVideo(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return 1;
        }
        if (mimeType.startsWith("video")) {
            return 2;
        }
        if (mimeType.startsWith("audio")) {
            return 3;
        }
        return 1;
    }
}
