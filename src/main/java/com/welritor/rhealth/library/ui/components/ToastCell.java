/*
 * Shows a message as a custom-styled toast. The static toast helpers build a ToastCell, which is a
 * horizontal layout holding one grey, multi-line, centred text view, and put the text in it. The
 * cell then becomes the view of a Toast centred on screen.
 */
package com.welritor.rhealth.library.ui.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.LibraryDrawables;

public class ToastCell extends LinearLayout {

    private TextView textView;

    public ToastCell(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundResource(LibraryDrawables.toast_cell_states);
        textView = new TextView(context);
        textView.setTextColor(0xff8a8a8a);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setSingleLine(false);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        // The 16, 8, 16, 8 margins keep the text away from the edges of the toast_cell_states
        // background.
        addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 16, 8, 16, 8));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public static void toast(Context context, CharSequence text) {
        // Uses Toast.LENGTH_SHORT; the other overload takes any Toast duration.
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void toast(Context context, CharSequence text, int duration) {
        // Null or empty text shows nothing, so callers need not check before calling.
        if (!TextUtils.isEmpty(text)){
            ToastCell cell = new ToastCell(context);
            cell.setText(text);
            Toast toast = new Toast(context);
            toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.setDuration(duration);
            toast.setView(cell);
            toast.show();
        }
    }
}
