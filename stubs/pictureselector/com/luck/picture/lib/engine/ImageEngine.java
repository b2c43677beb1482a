// Stand-in for PictureSelector (com.luck.picture.lib): the picture loader the app hands in through
// imageEngine(); the stand-in's preview draws its pictures with it.
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

public interface ImageEngine {
    /** Loads the picture at url (file path, content URI or http URL) into imageView. */
    void loadImage(Context context, String url, ImageView imageView);
}
