// Stand-in for MPAndroidChart's MarkerView (not served by any registry): a view, inflated from the
// given layout, that a chart draws at the selected entry after handing it that entry.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        if (layoutResource != 0) {
            LayoutInflater.from(context).inflate(layoutResource, this);
        }
    }

    /** Called before each draw with the selected entry. */
    public abstract void refreshContent(Entry e, Highlight highlight);

    /** Shift from the entry's point to the marker's left edge, in pixels. */
    public abstract int getXOffset();

    /** Shift from the entry's point to the marker's top edge, in pixels. */
    public abstract int getYOffset();
}
