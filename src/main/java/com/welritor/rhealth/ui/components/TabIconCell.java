/*
 * Implements a tab cell made of an icon and a caption in a 48dp-tall LinearLayout. When
 * onSelectChanged is called, it switches the icon, text color and background between a normal set
 * and a selected set. The chainable setters only store values, except setText and setDirect, so
 * the stored icons and background show only after the first onSelectChanged call. Default colors
 * come from resources in field initializers, which run after super() returns and before init.
 */
package com.welritor.rhealth.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.R;
import com.welritor.android.ui.Components.LayoutHelper;

public class TabIconCell extends LinearLayout implements ITabCell {

    private ImageView imageView;
    private TextView view;

    int normalColor= getResources().getColor(R.color.md_grey_100);
    int selectedColor= getResources().getColor(R.color.md_black_1000);
    /**
     * Resource ids for the selected and normal icons. Both stay 0 until setIcon runs, and
     * onSelectChanged passes them straight to setImageResource.
     */
    int selectedImageId;
    int NormalImageId;
    int selectedBackColor= getResources().getColor(R.color.md_blue_200);
    int normalBackColor= getResources().getColor(R.color.md_blue_400);

    public TabIconCell(Context context) {
        super(context);
        init(context);
    }

    public TabIconCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabIconCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Padding is in raw pixels, not dp: 20 on each side and 30 at top and bottom.
        setPadding(20,30,20,30);
        view = new TextView(context);
        view.setTextColor(normalColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        view.setGravity(Gravity.CENTER);
        setGravity(Gravity.CENTER);

        imageView = new ImageView(context);
        // The image is added first, so it comes before the text: above it when the orientation is
        // vertical, and to its left in the default horizontal orientation.
        addView(imageView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        addView(view, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSelectChanged(boolean isSelect) {
        view.setTextColor(isSelect ? selectedColor : normalColor);
        imageView.setImageResource(isSelect ? selectedImageId : NormalImageId);
        setBackgroundColor(isSelect ? selectedBackColor : normalBackColor);
    }

    /**
     * Only stores the colors; the background changes on the next onSelectChanged. The argument
     * order is normal then selected, the reverse of setIcon.
     */
    public TabIconCell setBackgroundColor(int normalColor,int selectColor) {
        this.normalBackColor=normalColor;
        this.selectedBackColor=selectColor;
        return this;
    }

    public TabIconCell setDirect(int orientation) {
        setOrientation(orientation);
        return this;
    }
    public TabIconCell setIcon(int selectIcon,int normalIcon) {
        selectedImageId=selectIcon;
        NormalImageId=normalIcon;
        return this;
    }
    public TabIconCell setText(String text) {
        view.setText(text);
        // Sets black at once. The stored normal or selected color replaces it only at the next
        // onSelectChanged.
        view.setTextColor(Color.BLACK);
        return this;
    }
    /**
     * Like setBackgroundColor, it takes the normal color first and the selected color second, and
     * it takes effect on the next onSelectChanged.
     */
    public TabIconCell setTextColor(int normalColor,int selectColor) {
        this.normalColor=normalColor;
        this.selectedColor=selectColor;
        return this;
    }
}
