// Stand-in for PictureSelector (com.luck.picture.lib): the selection modes the app passes to selectionMode().
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** One picture: only the first picked item is returned. */
    public static final int SINGLE = 1;
    /** Several pictures: the system picker is asked to allow more than one. */
    public static final int MULTIPLE = 2;

    private PictureConfig() {
    }
}
