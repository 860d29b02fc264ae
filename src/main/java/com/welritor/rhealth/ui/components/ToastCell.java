/*
 * Shows a short message as a toast centered on the screen, whose view is a single-line cell 36dp
 * tall. Each call to the static toast methods builds a new ToastCell, puts the text in it and
 * gives it to a new Toast as its view. Null or empty text shows nothing.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.xszk.R;

public class ToastCell extends LinearLayout {
    private TextView textView;

    public ToastCell(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.toast_cell_states);
        textView = new TextView(context);
        textView.setTextColor(0xff8a8a8a);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // One line, ellipsized at the end, so a long message is cut off with an ellipsis instead
        // of growing past the fixed height.
        textView.setLines(1);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
    }

    public static void toast(Context context, CharSequence text) {
        // Uses Toast.LENGTH_SHORT as the default duration.
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void toast(Context context, CharSequence text, int duration) {
        // TextUtils.isEmpty is true for both null and a zero-length string, so either one returns
        // without showing a toast.
        if (!TextUtils.isEmpty(text)) {
            ToastCell cell = new ToastCell(context);
            cell.setText(text);
            Toast toast = new Toast(context);
            // Zero offsets place the toast exactly at the center of the screen.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(duration);
            toast.setView(cell);
            toast.show();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always 36dp; the width comes from the spec the toast's window passes down.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(36), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }
}
