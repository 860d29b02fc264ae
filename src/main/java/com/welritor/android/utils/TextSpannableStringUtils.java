/*
 * Each helper attaches a freshly created Android text span, or one the caller supplies, to a
 * SpannableString over the half-open range start to end. SPAN_EXCLUSIVE_EXCLUSIVE means text later
 * inserted at either edge does not take on the style. createImageSpanForLabel turns a detached
 * View into a bitmap-backed XImageSpan, which callers can then place with setImageSpan.
 */
package com.welritor.android.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.welritor.android.ui.Components.XImageSpan;

public class TextSpannableStringUtils {

    // 前景色
    public static void setForegroundColorSpan(SpannableString spannableString, int color, int start, int end) {
        // start is inclusive and end exclusive, so start 0 and end 3 colours the first three
        // characters; indices outside the string make setSpan throw.
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // 背景色
    public static void setBackgroundColorSpan(SpannableString spannableString, int color, int start, int end) {
        spannableString.setSpan(new BackgroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // 相对大小(文本字体)
    public static void setRelativeSizeSpan(SpannableString spString, float v, int start, int end) {
        // v multiplies the surrounding text size, so 1.5f draws the range at 150% and 0.5f at half
        // size.
        spString.setSpan(new RelativeSizeSpan(v), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // 粗体、斜体
    public static void setStyleSpan(SpannableString spString, int style, int start, int end) {
        // style takes Typeface constants such as Typeface.BOLD, Typeface.ITALIC or
        // Typeface.BOLD_ITALIC.
        spString.setSpan(new StyleSpan(style), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // 下划线
    public static void setUnderlineSpan(SpannableString spString, int start, int end) {
        spString.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // 删除线
    public static void setStrikethroughSpan(SpannableString spString, int start, int end) {
        spString.setSpan(new StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // 上下标
    public static void setSubscriptSpan(SpannableString spString, int start, int end) {
        spString.setSpan(new SubscriptSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void setSuperscriptSpan(SpannableString spString, int start, int end) {
        spString.setSpan(new SuperscriptSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // 字型( sans、serif 、monospace )
    public static void setTypefaceSpan(SpannableString spString, String Tf, int start, int end) {
        // Tf is a font family name handed unchanged to TypefaceSpan.
        spString.setSpan(new TypefaceSpan(Tf), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // 超连结
    public static void setURLSpan(SpannableString spString, String url, int start, int end) {
        spString.setSpan(new URLSpan(url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    // 图片
    public static void setImageSpan(SpannableString spString, ImageSpan imageSpan, int start, int end) {
        spString.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Takes a prebuilt URLSpan, so the caller can pass any URLSpan instance, including a subclass,
     * instead of a plain URL string.
     */
    public static void setURLSpan(SpannableString spString, URLSpan urlSpan, int start, int end) {
        spString.setSpan(urlSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static XImageSpan createImageSpanForLabel(View v) {

        // An UNSPECIFIED spec with size 0 lets the view report its natural size without needing a
        // parent layout.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        v.measure(measureSpec, measureSpec);
        // Laying out at the measured size gives the view real width and height; a view measuring
        // zero in either direction would make createBitmap below throw.
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Shifting by the scroll offset draws the view's visible content at the bitmap's origin.
        c.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(c);
        v.setDrawingCacheEnabled(true);
        v.destroyDrawingCache();
        BitmapDrawable imageDrawable = new BitmapDrawable(b);
        // Bounds equal to the bitmap size give the span its width and height inside the text line.
        imageDrawable.setBounds(0, 0, b.getWidth(), b.getHeight());

        // ALIGN_BASELINE rests the bottom of the image on the text baseline.
        return new XImageSpan(imageDrawable, ImageSpan.ALIGN_BASELINE);
    }
}
