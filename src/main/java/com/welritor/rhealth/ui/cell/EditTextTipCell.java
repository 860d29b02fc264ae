/*
 * Pairs a numeric edit field with a trailing label in one horizontal row and passes each text
 * change to an optional InputListener. The watcher registered in init calls the listener after
 * every edit, and getEditText exposes the field for further setup.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.R;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.materialedittext.MaterialEditText;

public class EditTextTipCell extends LinearLayout {
    private MaterialEditText editText;
    private TextView textView;
    private InputListener inputListener;

    public EditTextTipCell(Context context) {
        super(context);
        init(context);
    }

    public EditTextTipCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditTextTipCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);

        editText = new MaterialEditText(context);
        editText.setTextSize(20);
        editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The key listener accepts only digits, '.' and '$', so letters and other signs are
        // rejected as they are typed.
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789" + "." + "$"));
        editText.setMaxCharacters(5);
        // Weight 1 lets the field take all width left over by the label.
        addView(editText, LayoutHelper.createLinear(0, -2, 1.0f, Gravity.CENTER));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(getResources().getColor(R.color.md_grey_700));
        addView(textView, LayoutHelper.createLinear(-2, -2, Gravity.CENTER));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Fires after each change with the whole current text, not just the change. This
            // includes text set through setEditText, so a listener registered before that call
            // also sees programmatic text.
            @Override
            public void afterTextChanged(Editable s) {
                if (inputListener != null) {
                    inputListener.input(s.toString());
                }
            }
        });
    }

    public MaterialEditText getEditText() {
        return editText;
    }

    public void setEditText(String editText) {
        this.editText.setText(editText);
    }

    public void setEditable(boolean editable) {
        // Disabling the field blocks editing but leaves the label as it is.
        editText.setEnabled(editable);
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setText(String text) {
        this.textView.setText(text);
    }

    /**
     * Receives the full field text after each change; while no listener is set, changes are simply
     * not reported.
     */
    public interface InputListener {
        void input(String s);
    }
}
