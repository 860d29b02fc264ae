/*
 * Manual test screen that stacks an action bar, an inline DatePicker, a button and a 20-unit
 * gradient strip in a vertical layout on a light grey background. Action bar item -1 closes the
 * screen, and the button shows a single DatePickerFragment as a dialog.
 */
package com.welritor.rhealth.ui.test;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.library.ui.components.DatePicker;
import com.welritor.rhealth.library.ui.components.DatePickerFragment;
import com.welritor.rhealth.xszk.R;

public class TestActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle("test");
        layout.addView(actionBar);

        // ARGB value: full alpha with each colour channel at f0.
        layout.setBackgroundColor(0xfff0f0f0);
        setContentView(layout, actionBar);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Only item id -1 is handled, and it finishes the activity.
                if (id == -1) {
                    finish();
                }
            }
        });

        DatePicker picker = new DatePicker(this);

        // -2 is the wrap-content size for both sides, as -1 is match-parent below.
        layout.addView(picker, LayoutHelper.createLinear(-2, -2));
        Button button = new Button(this);
        layout.addView(button, LayoutHelper.createLinear(-2, -2));
        // One fragment instance serves every click. The isAdded check avoids showing it again
        // while it is added, which FragmentManager would reject with an exception.
        final DatePickerFragment pickerFragment = new DatePickerFragment();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager=getFragmentManager();
                if (!pickerFragment.isAdded()) {
                    pickerFragment.show(fragmentManager, "dialog");
                }
            }
        });

        // Full width and 20 units tall, filled with the gradient drawable.
        View view = new View(this);
        view.setBackgroundResource(R.drawable.progressbar_gradient);
        layout.addView(view, LayoutHelper.createLinear(-1, 20));
    }
}
