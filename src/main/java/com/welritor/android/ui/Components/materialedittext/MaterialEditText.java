package com.welritor.android.ui.Components.materialedittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.EditText;

import com.welritor.android.AndroidUtilities;

/**
 * A material-style text field: an underline in place of the background (in the primary colour
 * while focused), the hint floating above the text once something is typed, a helper text below,
 * and a character counter when a minimum or maximum count is set. A count out of bounds turns
 * the underline and the counter red; whether such text is accepted is the caller's decision.
 */
public class MaterialEditText extends EditText {

    public static final int FLOATING_LABEL_NONE = 0;
    public static final int FLOATING_LABEL_NORMAL = 1;

    private static final int ERROR_COLOR = 0xffe7492e;

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int smallTextSize = AndroidUtilities.dp(12);
    private final int spacing = AndroidUtilities.dp(8);

    private int baseColor = 0xff000000;
    private int primaryColor = 0xff000000;
    private int floatingLabel = FLOATING_LABEL_NORMAL;
    private int minCharacters;
    private int maxCharacters;
    private String helperText;
    private int helperTextColor = -1;
    private boolean helperTextAlwaysShown;
    /**
     * Set by subclasses that draw no underline.
     */
    protected boolean hideUnderline;

    public MaterialEditText(Context context) {
        super(context);
        setBackground(null);
        textPaint.setTextSize(smallTextSize);
        updatePadding();
    }

    private void updatePadding() {
        int top = floatingLabel == FLOATING_LABEL_NONE ? spacing : spacing + smallTextSize + spacing / 2;
        setPadding(0, top, 0, spacing * 2 + smallTextSize);
    }

    private static int faded(int color, int alpha) {
        return (color & 0x00ffffff) | (alpha << 24);
    }

    /**
     * Colour of the text; the hint, underline and small texts take it faded.
     */
    public void setBaseColor(int color) {
        baseColor = color;
        setTextColor(color);
        setHintTextColor(faded(color, 0x44));
        invalidate();
    }

    /**
     * Colour of the underline and the floating label while the field has the focus.
     */
    public void setPrimaryColor(int color) {
        primaryColor = color;
        invalidate();
    }

    /**
     * FLOATING_LABEL_NONE keeps the hint inside the field only.
     */
    public void setFloatingLabel(int mode) {
        floatingLabel = mode;
        updatePadding();
        invalidate();
    }

    public void setHelperText(String text) {
        helperText = text;
        invalidate();
    }

    public void setHelperTextColor(int color) {
        helperTextColor = color;
        invalidate();
    }

    /**
     * Shows the helper text also while the field has no focus.
     */
    public void setHelperTextAlwaysShown(boolean alwaysShown) {
        helperTextAlwaysShown = alwaysShown;
        invalidate();
    }

    public int getMinCharacters() {
        return minCharacters;
    }

    public void setMinCharacters(int count) {
        minCharacters = count;
        invalidate();
    }

    public int getMaxCharacters() {
        return maxCharacters;
    }

    public void setMaxCharacters(int count) {
        maxCharacters = count;
        invalidate();
    }

    /**
     * One line cut with an ellipsis instead of scrolling text that does not fit.
     */
    public void setSingleLineEllipsis(boolean enabled) {
        setEllipsize(enabled ? TextUtils.TruncateAt.END : null);
    }

    private boolean isCharactersCountValid() {
        int length = length();
        return (minCharacters <= 0 || length >= minCharacters) && (maxCharacters <= 0 || length <= maxCharacters);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getScrollX();
        int right = left + getWidth();
        int top = getScrollY();
        int lineY = top + getHeight() - getPaddingBottom() + spacing / 2;
        boolean valid = isCharactersCountValid();
        boolean focused = hasFocus();

        if (!hideUnderline) {
            linePaint.setColor(!valid ? ERROR_COLOR : focused ? primaryColor : faded(baseColor, 0x44));
            int thickness = focused || !valid ? AndroidUtilities.dp(2) : AndroidUtilities.dp(1);
            canvas.drawRect(left, lineY, right, lineY + thickness, linePaint);
        }

        float textY = lineY + spacing + smallTextSize;
        if (minCharacters > 0 || maxCharacters > 0) {
            String counter = maxCharacters > 0 ? length() + " / " + maxCharacters : length() + " / " + minCharacters + "+";
            textPaint.setColor(valid ? faded(baseColor, 0x8a) : ERROR_COLOR);
            canvas.drawText(counter, right - textPaint.measureText(counter), textY, textPaint);
        }
        if (!TextUtils.isEmpty(helperText) && (helperTextAlwaysShown || focused)) {
            textPaint.setColor(helperTextColor != -1 ? helperTextColor : faded(baseColor, 0x8a));
            canvas.drawText(helperText, left, textY, textPaint);
        }
        CharSequence hint = getHint();
        if (floatingLabel != FLOATING_LABEL_NONE && length() > 0 && !TextUtils.isEmpty(hint)) {
            textPaint.setColor(focused ? primaryColor : faded(baseColor, 0x8a));
            canvas.drawText(hint.toString(), left, top + spacing + smallTextSize, textPaint);
        }
    }
}
