// Stand-in for DragSortListView (com.mobeta, not served by any registry): a ListView whose rows,
// while dragging is enabled, are picked up by a long press, follow the finger, and on release are
// handed to the drop listener as (from, to) positions for the adapter to reorder.
package com.mobeta.android.dslv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private boolean dragEnabled = true;
    private final int touchSlop;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private int dragFrom = INVALID_POSITION;
    private int dragTo;
    private View dragView;

    /**
     * Starts a drag only after a long press anywhere on a row. Once started, the row itself fades
     * where it is, while the library floats a copy of the row above the list.
     */
    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            dragFrom = downPosition;
            dragTo = downPosition;
            dragView = getChildAt(dragFrom - getFirstVisiblePosition());
            if (dragView != null) {
                dragView.setAlpha(0.6f);
            }
            // The list stops its own press, long press and scroll.
            MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, downX, downY, 0);
            DragSortListView.super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
    };

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
        if (!enabled) {
            handler.removeCallbacks(startDrag);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        if (dragFrom != INVALID_POSITION) {
            // By the rows' laid-out places: the dragged row itself is moved under the finger.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (y >= child.getTop() && y < child.getBottom()) {
                    dragTo = getFirstVisiblePosition() + i;
                }
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (dragView != null) {
                        // Only the dragged row moves. The other rows stay where they are until the
                        // drop, whereas the library slides them apart as the floating row passes.
                        dragView.setTranslationY(y - downY);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragView != null) {
                        dragView.setTranslationY(0);
                        dragView.setAlpha(1f);
                    }
                    int from = dragFrom;
                    dragFrom = INVALID_POSITION;
                    dragView = null;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dropListener != null) {
                        dropListener.drop(from, dragTo);
                    }
                    break;
            }
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                downPosition = pointToPosition((int) x, (int) y);
                if (dragEnabled && downPosition != INVALID_POSITION) {
                    handler.postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    handler.removeCallbacks(startDrag);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(startDrag);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(startDrag);
        super.onDetachedFromWindow();
    }
}
