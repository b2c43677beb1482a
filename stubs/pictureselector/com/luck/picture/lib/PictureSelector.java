// Stand-in for PictureSelector (com.luck.picture.lib): picks pictures through the system picker,
// turns the picker's result into LocalMedia, and previews pictures full screen (videos and audio
// go to the system viewer).
package com.luck.picture.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    private static final String TAG = "PictureSelector";

    /** Kept from create() so obtainMultipleResult() can read the picked content. */
    static Context appContext;
    /** Set by the last forResult(); the result is cut to them. */
    static int selectionMode = PictureConfig.MULTIPLE;
    static int maxSelectNum = 9;
    /** The engine handed to the last forResult(); the preview loads with it (Glide when none). */
    static ImageEngine imageEngine;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** mimeType is PictureMimeType.ofAll() or ofImage(); the system picker is asked for pictures. */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity);
    }

    /**
     * The items of a picker result (its clipData when several were picked, else its data), at most
     * maxSelectNum, one in SINGLE mode. Each path is a file path: a copy in the cache when the
     * picker returned a content URI (the URI string when it can't be read).
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        ArrayList<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        // Extra picks are dropped after the fact; the library's gallery stops the user at
        // maxSelectNum instead.
        int max = selectionMode == PictureConfig.SINGLE ? 1 : Math.max(maxSelectNum, 1);
        for (Uri uri : uris) {
            if (result.size() >= max) {
                break;
            }
            result.add(toMedia(uri));
        }
        return result;
    }

    private static LocalMedia toMedia(Uri uri) {
        String mimeType = null;
        if (appContext != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            mimeType = appContext.getContentResolver().getType(uri);
        }
        if (mimeType == null) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            if (!TextUtils.isEmpty(ext)) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
            }
        }
        if (mimeType == null) {
            mimeType = "image/jpeg";
        }
        LocalMedia media = new LocalMedia();
        media.setMimeType(mimeType);
        media.setPath(localPath(uri, mimeType));
        return media;
    }

    /** A readable file path with an extension for uri, so it can be uploaded as a file. */
    private static String localPath(Uri uri, String mimeType) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (appContext == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.toString();
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (TextUtils.isEmpty(ext)) {
            ext = "jpg";
        }
        File dir = new File(appContext.getCacheDir(), "picture_selector");
        File out = new File(dir, "pick_" + Integer.toHexString(uri.toString().hashCode()) + "." + ext);
        try {
            InputStream in = appContext.getContentResolver().openInputStream(uri);
            if (in == null || (!dir.isDirectory() && !dir.mkdirs())) {
                return uri.toString();
            }
            try (InputStream src = in; OutputStream dst = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = src.read(buffer)) != -1) {
                    dst.write(buffer, 0, n);
                }
            }
            return out.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "cannot read " + uri, e);
            return uri.toString();
        }
    }

    /** Shows the pictures of medias full screen, starting at position; a tap closes it. */
    public void externalPicturePreview(int position, List<LocalMedia> medias, int enterAnimation) {
        if (medias == null || medias.isEmpty()) {
            return;
        }
        final List<LocalMedia> items = new ArrayList<>(medias);
        // enterAnimation is not applied here; the library opens its preview activity with it.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(activity);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int index) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(v -> dialog.dismiss());
                String path = items.get(index).getPath();
                if (imageEngine != null) {
                    imageEngine.loadImage(container.getContext(), path, imageView);
                } else {
                    Glide.with(container.getContext()).load(path).into(imageView);
                }
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int index, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(Math.max(0, Math.min(position, items.size() - 1)));
        dialog.setContentView(pager);
        dialog.show();
    }

    public void externalPictureVideo(String path) {
        view(path, "video/*");
    }

    public void externalPictureAudio(String path) {
        view(path, "audio/*");
    }

    private void view(String path, String type) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Uri uri = path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            // No player, or a file:// URI refused by StrictMode.
            Log.e(TAG, "cannot open " + path, e);
        }
    }
}
