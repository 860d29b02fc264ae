/*
 * Shows a five-row vertical picker whose rows are rebuilt from a WheelViewAdapter each time the
 * adapter, the cyclic flag or the selected index changes. itemAtRow maps each row to an adapter
 * index around currentItem, or to an empty row past either end when the wheel is not cyclic.
 * onTouchEvent turns each gesture into one of two things. A drag sets currentItem from the
 * distance moved since the finger went down and is bracketed by scroll-listener calls. A tap
 * reports the tapped row's item to click listeners without changing the selection.
 */
package com.welritor.rhealth.ui.components.weelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.welritor.rhealth.ui.components.weelview.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel that shows the current item in the middle with two neighbours above and below.
 * Dragging moves the current item one step per row height; a tap on a row reports that item.
 */
public class WheelView extends LinearLayout {

    /**
     * Number of rows built on each rebuild; integer division makes row 2 the middle, which
     * itemAtRow maps to currentItem and rebuild draws at alpha 1.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter adapter;
    /**
     * Selected adapter index; setCurrentItem only stores an index inside 0..count-1.
     */
    private int currentItem;
    /**
     * When true, indexes wrap around the item count, both for the rows shown and for indexes given
     * to setCurrentItem.
     */
    private boolean cyclic;
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    /**
     * Pixels the finger must move away from downY before a gesture counts as a drag rather than a
     * tap.
     */
    private final int touchSlop;
    /**
     * Per-gesture state reset on ACTION_DOWN: where the finger started, the item selected at that
     * moment, and whether the drag threshold has been crossed.
     */
    private float downY;
    private int downItem;
    private boolean scrolling;

    /**
     * Rebuilds the rows whenever the adapter reports a data change; it is registered only with the
     * current adapter.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Unregistering from the old adapter first stops its later changes from rebuilding this wheel;
     * a null adapter leaves the wheel with no rows.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = viewAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        rebuild();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Out-of-range indexes are ignored unless the wheel is cyclic, in which case they wrap. With
     * 10 items, -1 becomes ((-1 % 10) + 10) % 10 = 9; the extra + count is needed because Java's %
     * keeps the sign. Rows are rebuilt only when the index actually changes, and no listener is
     * told.
     */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            currentItem = index;
            rebuild();
        }
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** The item shown in row {@code row} (0 at the top), or -1 for an empty row. */
    private int itemAtRow(int row) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // Row 0 sits two items before currentItem. With currentItem 0 and 10 items, row 0 gives
        // -2, which shows as empty when not cyclic and as item 8 when cyclic.
        int index = currentItem - VISIBLE_ITEMS / 2 + row;
        if (count == 0) {
            return -1;
        }
        if (cyclic) {
            return ((index % count) + count) % count;
        }
        return index >= 0 && index < count ? index : -1;
    }

    /**
     * Discards every row and asks the adapter afresh, passing no view to reuse, so each rebuild
     * makes new views. A null from the adapter skips that row, leaving fewer children.
     */
    private void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int row = 0; row < VISIBLE_ITEMS; row++) {
            int index = itemAtRow(row);
            View item = index < 0 ? adapter.getEmptyItem(null, this) : adapter.getItem(index, null, this);
            if (item != null) {
                item.setAlpha(row == VISIBLE_ITEMS / 2 ? 1f : 0.5f);
                addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private int rowHeight() {
        // Height shared equally among the rows present: 300 px over 5 rows gives 60. The result is
        // kept at least 1 so the divisions in onTouchEvent never use zero.
        return getChildCount() == 0 ? 1 : Math.max(1, getHeight() / getChildCount());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downItem = currentItem;
                scrolling = false;
                // Keeps a scrolling parent from taking over the gesture once the wheel has claimed
                // it; returning true makes the wheel receive the rest of the events.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (!scrolling && Math.abs(dy) > touchSlop) {
                    scrolling = true;
                    // Iterates over a copy so a listener may add listeners during the call.
                    for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                        listener.onScrollingStarted(this);
                    }
                }
                if (scrolling) {
                    // Measured from downItem rather than the last move, so repeated MOVE events
                    // don't add up. With 60 px rows, dragging down 130 px rounds 2.17 to 2 and
                    // selects downItem - 2. Past either end of a non-cyclic wheel, setCurrentItem
                    // ignores the index and the wheel stays where it last was.
                    setCurrentItem(downItem - Math.round(dy / rowHeight()));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                        listener.onScrollingFinished(this);
                    }
                } else {
                    // No drag means a tap. The row is y / rowHeight capped at the last row, so
                    // with 60 px rows both y = 250 and y = 310 give row 4. Empty rows report
                    // nothing, and the selection doesn't move.
                    int index = itemAtRow(Math.min((int) (event.getY() / rowHeight()), VISIBLE_ITEMS - 1));
                    if (index >= 0) {
                        for (OnWheelClickedListener listener : new ArrayList<>(clickingListeners)) {
                            listener.onItemClicked(this, index);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag still ends with onScrollingFinished; a cancelled tap reports
                // nothing.
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
