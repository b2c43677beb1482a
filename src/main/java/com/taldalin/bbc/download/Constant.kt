package com.taldalin.bbc.download

import com.taldalin.bbc.App

/**
 * App.appContext must be set in App.onCreate before APP_ROOT_PATH is read.
 */
object Constant {
    /**
     * The app's own external files folder (cache folder when no external storage is mounted);
     * read on every access so it always belongs to the current application instance.
     */
    val APP_ROOT_PATH: String
        get() = (App.appContext.getExternalFilesDir(null) ?: App.appContext.cacheDir).absolutePath
}
