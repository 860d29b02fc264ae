// Stand-in for Bugly's PressStateTouchListener (not served by any registry): swaps a view's
// background (type 1) to the pressed drawable while a finger is down on it, and back after.
package com.tencent.bugly.beta.global;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

public class PressStateTouchListener implements View.OnTouchListener {

    private final int type;
    private final Drawable pressed;
    private final Drawable normal;

    public PressStateTouchListener(int type, Drawable pressed, Drawable normal) {
        this.type = type;
        this.pressed = pressed;
        this.normal = normal;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (type == 1) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundDrawable(pressed);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setBackgroundDrawable(normal);
                    break;
            }
        }
        // Not consumed: the view still gets its click.
        return false;
    }
}
