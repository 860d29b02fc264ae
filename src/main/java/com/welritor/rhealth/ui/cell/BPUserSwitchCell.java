/*
 * Shows one user row inside a rounded background: a round avatar, a name line at the top, a phone
 * line at the bottom, and a right-hand strip holding a tappable switch label and an optional more
 * button. initView builds everything except the more button. addMore creates that button on demand
 * and appends it to rightLayout after the switch. onMoreItemClick does nothing while more is null,
 * so addMore must be called before it. The switch's text, colour, click handler and leading
 * chevron are each set by a separate method.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.images.ui.CloudImageView;
import com.welritor.rhealth.xszk.R;

public class BPUserSwitchCell extends FrameLayout {
    private CloudImageView avaterImageView;
    private TextView nameText;
    private TextView phoneText;
    /**
     * A TextView used as the row's action label; its click handler comes from OnSwitchClick.
     */
    private TextView switchView;
    private ImageButton more;
    /**
     * Right-aligned horizontal container, so switchView and the optional more button sit side by
     * side at full row height.
     */
    private LinearLayout rightLayout;

    public BPUserSwitchCell(Context context) {
        super(context);
        initView(context);
    }

    public BPUserSwitchCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BPUserSwitchCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Replaces any earlier click listener on the switch label.
     */
    public void OnSwitchClick(OnClickListener listener) {
        switchView.setOnClickListener(listener);
    }

    public void addMore() {
        // The null guard means repeated addMore calls still leave a single button.
        if (more == null) {
            more = new ImageButton(super.getContext());
            more.setImageResource(R.drawable.ic_more_vert_black_24dp);
            more.setFocusable(false);
            rightLayout.addView(more, LayoutHelper.createFrame(48, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        }
    }

    public void initView(Context context) {
        setBackgroundResource(R.drawable.corner_background);
        avaterImageView = new CloudImageView(context);
        avaterImageView.setRound(AndroidUtilities.dp(56));
        addView(avaterImageView, LayoutHelper.createFrame(48, 48, Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 0, 0, 0));
        nameText = new TextView(context);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nameText.setTextColor(0xff212121);
        // The offset of 80 equals the 16 margin + 48 avatar + 16 gap. The name at top 12 and the
        // phone at bottom 12 stack inside the 64-high row.
        addView(nameText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 80, 12, 0, 0));

        phoneText = new TextView(context);
        phoneText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        phoneText.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_600));
        addView(phoneText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM, 80, 0, 0, 12));

        switchView = new TextView(context);
        switchView.setGravity(Gravity.CENTER_VERTICAL);
        // Horizontal padding of AndroidUtilities.dp(16) widens the clickable area around the
        // switch text.
        switchView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        switchView.setBackgroundResource(R.drawable.list_selector);

        rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.addView(switchView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        addView(rightLayout, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly AndroidUtilities.dp(64), ignoring the parent's height spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }

    public void onMoreItemClick(OnClickListener listener) {
        // Has no effect unless addMore has already created the button; the selector background is
        // also applied here, not in addMore.
        if (more != null) {
            more.setBackgroundResource(R.drawable.list_selector);
            more.setOnClickListener(listener);
        }
    }

    public void setAvaterImageView(int image) {
        avaterImageView.setImageResource(image);
    }

    /**
     * Only false does anything: it places a chevron to the left of the switch text. Passing true
     * leaves any compound drawable already set in place.
     */
    public void setIsBluetoothView(boolean isBluetooth) {
        if (!isBluetooth) {
            Drawable nav_up_indicator_mtrl = getResources().getDrawable(R.drawable.ic_chevron_right_black_24dp);
            // setCompoundDrawables uses the drawable's existing bounds, so they are set first from
            // its minimum width and height; without this the chevron would have no size.
            nav_up_indicator_mtrl.setBounds(0, 0, nav_up_indicator_mtrl.getMinimumWidth(), nav_up_indicator_mtrl.getMinimumHeight());
            switchView.setCompoundDrawables(nav_up_indicator_mtrl, null, null, null);
        }
    }

    public void setNameText(CharSequence name) {
        nameText.setText(name);
    }

    public void setPhoneText(CharSequence phone) {
        phoneText.setText(phone);
    }


    /**
     * Takes a resolved colour int, not a resource id.
     */
    public void setSwitchColor(int color) {
        switchView.setTextColor(color);
    }

    public void setSwitchText(CharSequence switchS) {
        switchView.setText(switchS);
    }

    public void setValue(int imageid, CharSequence name, CharSequence phone) {
        avaterImageView.setImageResource(imageid);
        nameText.setText(name);
        phoneText.setText(phone);
    }

    /**
     * The placeholder is set before the path so it shows while the image loads; the int overload
     * sets no placeholder.
     */
    public void setValue(String imageUri, CharSequence name, CharSequence phone) {
        avaterImageView.setPlaceholderImage(getResources().getDrawable(R.drawable.avatar_man1));
        avaterImageView.setImagePath(imageUri);
        nameText.setText(name);
        phoneText.setText(phone);

    }
}
