// Stand-in for the tag cloud library (no registry serves it): the adapter that hands
// TagCloudView one view per item. Only what TagCloudView and the app's adapter use.
package com.tagcloud;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class TagsAdapter {

    public abstract int getCount();

    public abstract View getView(Context context, int position, ViewGroup parent);
}
