package com.welritor.rhealth.ui.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Finding views, reading what they show and pulling a list down, for the screens of the clinic's reports and advice. */
public final class ClinicScreens {

    private ClinicScreens() {
    }

    public static <T extends View> List<T> all(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
        return into;
    }

    public static <T extends View> T first(Activity activity, Class<T> type) {
        return all(activity.getWindow().getDecorView(), type, new ArrayList<T>()).get(0);
    }

    /** The text view under root that shows exactly that text. */
    public static TextView text(View root, String shown) {
        for (TextView view : all(root, TextView.class, new ArrayList<TextView>())) {
            if (shown.equals(view.getText().toString())) {
                return view;
            }
        }
        throw new AssertionError("no " + shown);
    }

    /** The texts of the shown text views under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        for (TextView text : all(view, TextView.class, new ArrayList<TextView>())) {
            if (text.isShown() || text.getWindowToken() == null) {
                out.add(text.getText().toString());
            }
        }
        return out;
    }

    /**
     * Drags the list down from its top, as a person pulls to refresh. The spinner then animates into
     * place and starts the refresh when its view's onAnimationEnd runs; Robolectric's animation
     * runner ends the animation without that view callback, so it is called here.
     */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 1000; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, 1000, 0));
        if (!layout.isRefreshing()) {
            throw new AssertionError("the pull did not start a refresh");
        }
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                end.invoke(layout.getChildAt(i));
            }
        }
    }
}
