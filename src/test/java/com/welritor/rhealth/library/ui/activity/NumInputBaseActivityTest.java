package com.welritor.rhealth.library.ui.activity;

import static com.welritor.rhealth.testing.Screens.all;
import static com.welritor.rhealth.testing.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jungly.gridpasswordview.GridPasswordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ID number screen, started as any screen that asks for an ID number would start it. */
@RunWith(RobolectricTestRunner.class)
public class NumInputBaseActivityTest {

    private static String shown(View view) {
        StringBuilder out = new StringBuilder();
        for (TextView text : all(view, TextView.class)) {
            if (!(text instanceof EditText) && text.length() > 0) {
                out.append(text.getText()).append('|');
            }
        }
        return out.toString();
    }

    @Test
    public void takesAnEighteenDigitIdNumberInItsGrid() {
        NumInputBaseActivity activity = Robolectric.buildActivity(NumInputBaseActivity.class).setup().get();
        View root = activity.findViewById(android.R.id.content);
        GridPasswordView grid = all(root, GridPasswordView.class).get(0);
        assertEquals("", shown(grid));

        all(grid, EditText.class).get(0).setText("1101051980050112345");
        assertEquals("输入身份证号|身份证号：|1|1|0|1|0|5|1|9|8|0|0|5|0|1|1|2|3|4|请输入您的身份证号|完成|", shown(root));
        // No one listens to the done button yet: a tap leaves the screen as it is.
        text(root, "完成").performClick();
        assertFalse(activity.isFinishing());
    }
}
