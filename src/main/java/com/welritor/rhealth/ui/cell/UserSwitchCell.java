/*
 * Stacks two white, single-line text views vertically, one for a name and one for a relation, and
 * fills them through setValue. Every constructor calls initView, so setValue can be used as soon
 * as the cell exists.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;

public class UserSwitchCell extends LinearLayout {
    private TextView nameView;
    private TextView relationView;

    public UserSwitchCell(Context context) {
        super(context);

        initView(context);
    }

    public UserSwitchCell(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public UserSwitchCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * The name view is cut with an ellipsis at its end when too long; no ellipsize mode is set
     * here for the relation view. Each call appends another pair of views, and setValue writes to
     * the pair created last.
     */
    public void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setSingleLine(true);
        nameView.setTextColor(0xffffffff);
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        addView(nameView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        relationView = new TextView(context);
        relationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        relationView.setTextColor(0xffffffff);
        relationView.setMaxLines(1);
        relationView.setSingleLine(true);
        addView(relationView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    public void setValue(String name, String relation) {
        nameView.setText(name);
        relationView.setText(relation);
    }
}
