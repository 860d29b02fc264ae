/*
 * Holds helpers shared by the app's views: pixel sizes from the screen density, running code on
 * the main thread, the soft keyboard, a typeface cache and a shake animation. The metrics are read
 * once, on the class's first use, from the context that ApplicationLoader sets in its onCreate. If
 * that context is not set yet, both densities stay 1 and displaySize stays 0 by 0.
 */
package com.welritor.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.welritor.android.log.FileLog;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Screen sizes, the main thread, the keyboard, fonts and small view animations.
 */
public class AndroidUtilities {

    /**
     * Only checkDisplaySize writes this, and it runs once from the static block, so the size stays
     * as it was at that moment.
     */
    public static final Point displaySize = new Point();

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();
    private static float density = 1;
    private static float scaledDensity = 1;

    static {
        // Runs on the class's first use; with no application context yet it returns early and the
        // defaults above stay.
        checkDisplaySize();
    }

    private static void checkDisplaySize() {
        Context context = ApplicationLoader.applicationContext;
        if (context == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        scaledDensity = metrics.scaledDensity;
        displaySize.set(metrics.widthPixels, metrics.heightPixels);
    }

    public static int dp(float value) {
        if (value == 0) {
            return 0;
        }
        // Rounds up, so a small positive value never becomes 0 pixels: with density 2.75, dp(1) is
        // ceil(2.75) = 3 and dp(10) is ceil(27.5) = 28.
        return (int) Math.ceil(density * value);
    }

    public static int sp(int value) {
        // Uses scaledDensity, which includes the user's font scale: at 3.3, sp(14) is ceil(46.2) =
        // 47.
        return (int) Math.ceil(scaledDensity * value);
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        // Only a zero delay on the main thread runs at once, before this returns; from any other
        // thread, or with a delay, the runnable is queued on the main looper.
        if (delay == 0 && Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.postDelayed(runnable, delay);
        }
    }

    /** Text size in dp, so that it does not follow the system's font scale. */
    public static void setTextSize(TextView textView, int size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public static void setMaterialTypeface(TextView textView) {
        textView.setTypeface(getTypeface("fonts/rmedium.ttf"));
    }

    public static Typeface getTypeface(String assetPath) {
        // The lock makes concurrent callers share one Typeface per asset path instead of each
        // loading it.
        synchronized (typefaces) {
            Typeface typeface = typefaces.get(assetPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(ApplicationLoader.applicationContext.getAssets(), assetPath);
                } catch (Exception e) {
                    FileLog.e("typeface " + assetPath, e);
                    // The fallback is cached too, so a missing asset is logged once and not loaded
                    // again.
                    typeface = Typeface.DEFAULT;
                }
                typefaces.put(assetPath, typeface);
            }
            return typeface;
        }
    }

    public static boolean isTablet() {
        return ApplicationLoader.applicationContext.getResources().getBoolean(R.bool.isTablet);
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Removes the themed cursor drawable, so that the text colour draws the cursor. */
    public static void clearCursorDrawable(TextView editText) {
        try {
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            // The resource id is set to 0 through reflection on a private field; if that fails,
            // the error is only logged and the cursor stays as it was.
            field.setInt(editText, 0);
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    public static void shakeTextView(TextView textView, float x, int num) {
        shakeView(textView, x, num);
    }

    /** Moves the view left and right, wider each time, six times, then back to its place. */
    public static void shakeView(final View view, final float x, final int num) {
        // num counts the steps and 6 ends the chain: a call with num 0 moves the view to dp(x),
        // -x, x, -x, x, -x, 50 ms each, and the end of the sixth move calls back with num 6, which
        // sets the view at 0.
        if (num == 6) {
            view.setTranslationX(0);
            return;
        }
        view.animate().translationX(dp(x)).setDuration(50).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view's animator keeps its listener for later animations, so it is cleared
                // before the next step sets its own.
                view.animate().setListener(null);
                shakeView(view, num == 5 ? 0 : -x, num + 1);
            }
        }).start();
    }
}
