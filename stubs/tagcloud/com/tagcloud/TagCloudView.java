// Stand-in for the tag cloud library (no registry serves it): a plain ViewGroup that shows one
// view per adapter item, laid out in centred rows (a flow, no 3D sphere). Only the members the
// app calls: the constructors used by layout inflation and the adapter property.
package com.tagcloud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Places children in rows. rows() packs visible children left to right and starts a new row when
 * the next child plus the gap would pass the inner width. onMeasure sizes the view to the widest
 * row and the summed row heights, and onLayout centres each row across and the whole block of rows
 * down. Only setAdapter adds children, so the view stays empty until it is called.
 */
public class TagCloudView extends ViewGroup {

    private TagsAdapter adapter;
    private final int gap;

    public TagCloudView(Context context) {
        this(context, null);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagCloudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gap = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public TagsAdapter getAdapter() {
        return adapter;
    }

    /** Replaces the shown views with one view per item of the new adapter. */
    public void setAdapter(TagsAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                addView(adapter.getView(getContext(), i, this));
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int inner = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();
        List<List<View>> rows = rows(true, widthMeasureSpec, heightMeasureSpec, inner);
        int widest = 0;
        int height = gap * Math.max(0, rows.size() - 1);
        for (List<View> row : rows) {
            widest = Math.max(widest, rowWidth(row));
            height += rowHeight(row);
        }
        setMeasuredDimension(
                resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int inner = r - l - getPaddingLeft() - getPaddingRight();
        List<List<View>> rows = rows(false, 0, 0, inner);
        int total = gap * Math.max(0, rows.size() - 1);
        for (List<View> row : rows) {
            total += rowHeight(row);
        }
        int innerHeight = b - t - getPaddingTop() - getPaddingBottom();
        int y = getPaddingTop() + Math.max(0, (innerHeight - total) / 2);
        for (List<View> row : rows) {
            int rowHeight = rowHeight(row);
            int x = getPaddingLeft() + Math.max(0, (inner - rowWidth(row)) / 2);
            for (View child : row) {
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                int top = y + (rowHeight - h) / 2;
                child.layout(x, top, x + w, top + h);
                x += w + gap;
            }
            y += rowHeight + gap;
        }
    }

    /** Splits the visible children into rows no wider than inner, measuring them first if asked. */
    private List<List<View>> rows(boolean measure, int widthMeasureSpec, int heightMeasureSpec, int inner) {
        List<List<View>> rows = new ArrayList<>();
        List<View> row = new ArrayList<>();
        int used = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (measure) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
            int w = child.getMeasuredWidth();
            if (!row.isEmpty() && used + gap + w > inner) {
                rows.add(row);
                row = new ArrayList<>();
                used = 0;
            }
            used += (row.isEmpty() ? 0 : gap) + w;
            row.add(child);
        }
        if (!row.isEmpty()) {
            rows.add(row);
        }
        return rows;
    }

    private int rowWidth(List<View> row) {
        int width = gap * (row.size() - 1);
        for (View child : row) {
            width += child.getMeasuredWidth();
        }
        return width;
    }

    private int rowHeight(List<View> row) {
        int height = 0;
        for (View child : row) {
            height = Math.max(height, child.getMeasuredHeight());
        }
        return height;
    }
}
