/*
 * Text or decimal entry page built on a MaterialEditText. setParams switches the field between two
 * modes on isRequired: a signed decimal mode guarded by decimalWatcher, or a free mode whose input
 * type and character bounds come from the template. onNextPressed first runs the template's
 * validate, then in decimal mode parses, rounds and range-checks the value before onGoBack returns
 * it. The keyboard is shown in onShow and hidden in onLeavePage, which runs on both back paths.
 */
package com.welritor.rhealth.library.ui.input.pages;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.input.pages.PageDelegate;
import com.welritor.android.ui.input.template.IPageTemplate;
import com.welritor.rhealth.library.ui.components.ToastCell;
import com.welritor.rhealth.library.ui.input.page.FieldInputPage;

import java.math.BigDecimal;

public class TextInputPage2 extends BaseInputPage<FieldInputPage> {

    private MaterialEditText editText;
    private TextView descriptionText;

    public TextInputPage2(Context context, PageDelegate delegate) {
        super(context, delegate);
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(0xffffffff);
        addView(contentLayout, LayoutHelper.createLinear(-1, -2, 8, 8, 8, 8));

        editText = new MaterialEditText(context);
        editText.setBaseColor(0xff212121);
        editText.setHideUnderline(true);
        editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NONE);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        contentLayout.addView(editText, LayoutHelper.createLinear(-1, -2, 48, 16, 16, 16, 16));

        descriptionText = new TextView(context);
        descriptionText.setTextColor(0xff757575);
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        descriptionText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(descriptionText, LayoutHelper.createLinear(-1, -2, 24, 8, 24, 16));
    }

    @Override
    protected void onLeavePage() {
        // hide keyboard
        if (editText != null) {
            AndroidUtilities.hideKeyboard(editText);
        }
    }

    @Override
    public String getHeaderName() {
        // Unlike the base, this reads the name with no null check, so pageTemplate must be set
        // first.
        return pageTemplate.getName().toString();
    }

    @Override
    public boolean needBackButton() {
        return true;
    }

    @Override
    public boolean needNextButton() {
        return true;
    }

    @Override
    public void onDestroyActivity() {
    }

    @Override
    public void onNextPressed() {
        String value = editText.getText().toString();
        Pair<Boolean, String> validate = pageTemplate.validate(value);
        // A failed check shows the template's message and keeps the user on the page.
        if (!validate.first) {
            ToastCell.toast(getContext(), validate.second);
        } else {
            // Decimal mode rounds the text to the template's digit count and returns its canonical
            // string, so 1.5 with two digits becomes 1.50; a range failure returns early with the
            // toast already shown.
            if (pageTemplate.isRequired()) {
                BigDecimal valueNumber = parseDecimal(value);
                if (!checkRange(valueNumber)) {
                    return;
                }
                value = valueNumber.toString();
            }
            onGoBack(createResultBundle(value));
        }
    }

    @Override
    public void onShow() {
        // The length is taken before focusing so the cursor can be put at the end of any prefilled
        // text.
        int length = editText.getText().length();
        editText.requestFocus();
        AndroidUtilities.showKeyboard(editText);
        editText.setSelection(length);
    }

    @Override
    public void setParams(IPageTemplate pageTemplate, int index, Bundle bundle) {
        super.setParams(pageTemplate, index, bundle);
        // isMulti alone decides line mode in free mode.
        if (this.pageTemplate.isMulti()) {
            editText.setSingleLine(false);
        } else {
            editText.setSingleLine(true);
        }
        boolean isRequired = this.pageTemplate.isRequired();
        // Decimal mode forces a single line, overriding the isMulti choice above.
        if (isRequired) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            editText.setSingleLine(true);
            // Removing before adding keeps exactly one watcher attached when setParams runs again
            // for another template.
            editText.removeTextChangedListener(decimalWatcher);
            editText.addTextChangedListener(decimalWatcher);
        } else {
            // Free mode takes the input type straight from getMaxCount and detaches the decimal
            // watcher.
            editText.setInputType(this.pageTemplate.getMaxCount());
            editText.removeTextChangedListener(decimalWatcher);
            // getStep and getScale are cast to int and used as maximum and minimum character
            // counts, set only when the maximum is positive.
            int max = (int) this.pageTemplate.getStep();
            int min = (int) this.pageTemplate.getScale();
            if (max > 0) {
                editText.setMaxCharacters(max);
                editText.setMinCharacters(min);
            }

        }
        editText.setHint(String.format("点击输入%s", this.pageTemplate.getName()));
        // Prefills the field with the template extra.
        editText.setText(this.pageTemplate.getExtra());
        CharSequence description = this.pageTemplate.getDescription();
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        boolean required = this.pageTemplate.isMandatory();
        if (required) {
            stringBuilder.append("*此项为必录项");
            stringBuilder.append(" ");
        }
        // Shown when mandatory or described; a mandatory field gets the marker text and a space
        // first, and with neither the view is GONE.
        boolean visible = required || !TextUtils.isEmpty(description);
        if (visible) {
            stringBuilder.append(TextUtils.isEmpty(description) ? "" : description);
        }
        descriptionText.setText(stringBuilder);
        descriptionText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setParams(IPageTemplate pageTemplate, Bundle bundle) {
        setParams(pageTemplate, 0, bundle);
    }

    @Override
    public void restoreStateParams(Bundle bundle) {
    }

    @Override
    public void saveStateParams(Bundle bundle) {
    }

    /**
     * getStep and getScale serve as the upper and lower bounds, and both zero means no range. With
     * bounds 10 and 0, an input of 10.5 fails the upper test and shows a toast, while 10 passes
     * because equal values compare as 0.
     */
    private boolean checkRange(BigDecimal inputValue) {
        BigDecimal maxValue = new BigDecimal(pageTemplate.getStep());
        BigDecimal minValue = new BigDecimal(pageTemplate.getScale());
        if (BigDecimal.ZERO.compareTo(maxValue) == 0 && BigDecimal.ZERO.compareTo(minValue) == 0) {
            return true;
        }
        if (maxValue.compareTo(inputValue) == -1) {
            ToastCell.toast(getContext(), "输入值大于最大值");
            return false;
        } else if (minValue.compareTo(inputValue) == 1) {
            ToastCell.toast(getContext(), "输入值小于最小值");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Empty text, a lone minus and -0 all parse as 0. The result is rounded half up to getMinCount
     * fraction digits, so 2.345 with two digits gives 2.35.
     */
    private BigDecimal parseDecimal(String value) {
        String parseValue = "0";
        if (value != null && value.length() > 0) {
            parseValue = value;
        }
        if (value.startsWith("-") && value.length() == 1) {
            parseValue = "0";
        }
        if (value.startsWith("-0") && value.length() == 2) {
            parseValue = "0";
        }
        BigDecimal number = new BigDecimal(parseValue).setScale(pageTemplate.getMinCount(), BigDecimal.ROUND_HALF_UP);
        return number;
    }

    // Prefixes a leading dot with 0 and cuts the fraction to the allowed number of digits
    private TextWatcher decimalWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each insert or delete below calls afterTextChanged again, and that pass finds the
            // text already in shape and stops early.
            String value = s.toString();
            int indexOfDot = value.indexOf(".");
            int indexOfSub = value.indexOf("-");
            int length = value.length();
            // Text without a dot is left as typed.
            if (indexOfDot < 0) {
                return;
            }
            int dotLength = pageTemplate.getMinCount();
            // When fraction digits are allowed, -.5 becomes -0.5 and .5 becomes 0.5.
            if ((indexOfSub == 0 && dotLength > 0) && indexOfDot == 1) {
                s.insert(1, "0");
            } else if (dotLength > 0 && indexOfDot == 0) {
                s.insert(0, "0");
            }
            // Read again after the insert, since the dot has moved one place.
            value = s.toString();
            indexOfDot = value.indexOf(".");
            length = value.length();
            // With no fraction digits allowed the cut starts at the dot itself, so 12.3 becomes
            // 12.
            int totalLength = indexOfDot;
            if (dotLength != 0) {
                // Keeps up to getMinCount digits after the dot. With 2, the text 3.14159 has five
                // fraction digits, so everything from index 4 on is deleted, leaving 3.14.
                if (length - indexOfDot - 1 <= dotLength) {
                    return;
                }
                totalLength = indexOfDot + dotLength + 1;
            }
            s.delete(totalLength, length);
        }
    };
}
