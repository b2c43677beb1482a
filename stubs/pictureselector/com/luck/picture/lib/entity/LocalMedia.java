// Stand-in for PictureSelector (com.luck.picture.lib): one picked item, its path and mime type.
package com.luck.picture.lib.entity;

public class LocalMedia {
    /** A local file path when the picked content could be copied, otherwise the picked URI string. */
    private String path;
    private String mimeType;

    public LocalMedia() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
