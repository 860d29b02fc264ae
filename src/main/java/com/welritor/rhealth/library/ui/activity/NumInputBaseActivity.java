/*
 * Builds, in code, a screen for entering an 18-digit identity number. It has an action bar, a
 * label, a numeric grid input with visible digits, a hint and a done button. A tap on the done
 * button goes to whatever listener was set through setOnInputDoneListener and is ignored while
 * none is set. The action bar item with id -1 closes the activity. All texts are fixed Chinese
 * strings.
 */
package com.welritor.rhealth.library.ui.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jungly.gridpasswordview.GridPasswordView;
import com.jungly.gridpasswordview.PasswordType;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.library.ColorResources;
import com.welritor.rhealth.library.LibraryDrawables;
import com.welritor.rhealth.library.ResourceIds;
import com.welritor.rhealth.library.ui.base.DarkActionBarActivity;

public class NumInputBaseActivity extends DarkActionBarActivity {

    private ActionBar actionBar;
    private TextView titleView;
    private GridPasswordView passwordView;
    private TextView hintView;
    private TextView doneButton;
    /**
     * Stays null until setOnInputDoneListener is called; until then a tap on the done button does
     * nothing.
     */
    private OnInputDoneListener doneListener = null;

    private void setupViews() {
        LinearLayout frameLayout = new ActionBarLayout.LinearLayoutContainer(this);
        actionBar = new ActionBar(this);
        // The base class receives the container together with the action bar, and the bar is then
        // added as the container's first child.
        setContentView(frameLayout, actionBar);
        frameLayout.addView(actionBar);
        frameLayout.setBackgroundColor(0xfff0f0f0);
        actionBar.setTitle("输入身份证号");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                if (id == -1) {
                    finish();
                }
            }
        });

        titleView = new TextView(this);
        titleView.setText("身份证号：");
        titleView.setTextColor(getResources().getColor(ColorResources.text_primary));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);

        frameLayout.addView(titleView, LayoutHelper.createLinear(-1, -2, 16, 24, 16, 8));

        // 18 cells accepting digits only, shown in clear instead of masked.
        passwordView = new GridPasswordView(this, 18);
        passwordView.setPasswordType(PasswordType.NUMBER);
        passwordView.setPasswordVisibility(true);

        // The input row is 30 dp high, or 40 dp when the large_layout resource flag is set.
        int num = 30;
        if (getResources().getBoolean(ResourceIds.large_layout)) {
            //大屏幕
            num = 40;
        }
        frameLayout.addView(passwordView, LayoutHelper.createLinear(-1, num, 16, 0, 16, 16));

        hintView = new TextView(this);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        hintView.setTextColor(getResources().getColor(ColorResources.md_grey_600));
        hintView.setText("请输入您的身份证号");

        // Weight 1 lets the hint take all the height left over, which pushes the done button to
        // the bottom.
        frameLayout.addView(hintView, LayoutHelper.createLinear(-1, -1, 1.0f, 16, 0, 16, 16));

        doneButton = new TextView(getApplicationContext());
        doneButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        doneButton.setTextColor(0xffffffff);
        doneButton.setGravity(Gravity.CENTER);
        doneButton.setBackgroundResource(LibraryDrawables.btn_primary);
        doneButton.setClickable(true);
        doneButton.setText("完成");
        frameLayout.addView(doneButton, LayoutHelper.createLinear(-1, 40, 8, 0, 8, 8));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (doneListener != null) {
                    // The listener receives the done button view, not the entered digits.
                    doneListener.onClick(view);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN shifts the window when the keyboard opens instead of resizing it, so the
        // weighted hint area is not squeezed.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setupViews();
    }

    public void setOnInputDoneListener(OnInputDoneListener listener) {
        doneListener = listener;
    }

    public interface OnInputDoneListener {
        void onClick(View thisView);
    }


}
