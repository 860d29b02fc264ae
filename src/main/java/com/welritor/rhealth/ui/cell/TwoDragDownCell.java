/*
 * A horizontal row of two equally weighted drop-down-style texts, each ending in the same arrow
 * drawable. The left one can also show a 40dp image before its text, taken from a drawable
 * resource or from an image path through CloudImageView. Callers attach click listeners to either
 * text and can read the views through the getters.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.images.ui.CloudImageView;
import com.welritor.rhealth.xszk.R;

public class TwoDragDownCell extends LinearLayout {

    private TextView dragView;
    private TextView imgDragView;
    /**
     * One Drawable instance serves as the right-hand compound drawable of both texts. Its bounds
     * are set once in init.
     */
    private Drawable dragImg;

    public TwoDragDownCell(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);

        FrameLayout imgLayout = new FrameLayout(context);
        FrameLayout dragRightlayout = new FrameLayout(context);

        dragImg = getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_24dp);
        // setCompoundDrawables uses the bounds already on the drawable, so they must be set first.
        // Width comes from the intrinsic size and height from getMinimumHeight.
        dragImg.setBounds(0, 0, dragImg.getIntrinsicWidth(), dragImg.getMinimumHeight());

        imgDragView = new TextView(context);
        imgDragView.setMaxLines(1);
        imgDragView.setEllipsize(TextUtils.TruncateAt.END);
        imgDragView.setSingleLine(true);
        imgDragView.setTextColor(0xff000000);
        imgDragView.setGravity(Gravity.CENTER_VERTICAL);
        imgDragView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        imgDragView.setCompoundDrawables(null, null, dragImg, null);

        dragView = new TextView(context);
        dragView.setMaxLines(1);
        dragView.setSingleLine(true);
        dragView.setTextColor(0xff000000);
        dragView.setGravity(Gravity.CENTER_VERTICAL);
        dragView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        dragView.setCompoundDrawables(null, null, dragImg, null);
        imgLayout.addView(imgDragView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT, Gravity.CENTER_VERTICAL));
        dragRightlayout.addView(dragView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT, Gravity.CENTER_VERTICAL));
        // Both boxes ask for width 120 with weight 1, so leftover space is split evenly. This one
        // has an 8 left margin and a 16 right margin.
        addView(imgLayout, LayoutHelper.createLinear(120, LayoutHelper.MATCH_PARENT, 1, Gravity.CENTER_VERTICAL, 8, 0, 16, 0));
        addView(dragRightlayout, LayoutHelper.createLinear(120, LayoutHelper.MATCH_PARENT, 1, Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
    }

    public TextView getDragView() {
        return dragView;
    }

    public TextView getImgDragView() {
        return imgDragView;
    }

    public void setDragViewText(String text) {
        dragView.setText(text);
    }

    public void setImgDragViewImgres(int imgres) {
        Drawable drawable = getResources().getDrawable(imgres);
        // The image is fixed at 40dp square, whatever size the resource has.
        drawable.setBounds(0, 0, AndroidUtilities.dp(40), AndroidUtilities.dp(40));
        imgDragView.setCompoundDrawables(null, null, null, null);
        // Puts the image on the left and keeps the shared arrow on the right.
        imgDragView.setCompoundDrawables(drawable, null, dragImg, null);
    }

    public void setImgDragViewImgres(String imagePath) {
        CloudImageView mPhotoView = new CloudImageView(getContext());
        // The avatar placeholder is set before the image path.
        mPhotoView.setPlaceholderImage(getResources().getDrawable(R.drawable.avatar_man1));
        mPhotoView.setImagePath(imagePath);
        mPhotoView.setRound(AndroidUtilities.dp(56));
        // The drawable is read right after setImagePath, so the row gets whatever the
        // CloudImageView holds at that moment. The CloudImageView itself is never added to the
        // layout.
        Drawable drawable = mPhotoView.getDrawable();
        drawable.setBounds(0, 0, AndroidUtilities.dp(40), AndroidUtilities.dp(40));
        imgDragView.setCompoundDrawables(null, null, null, null);
        imgDragView.setCompoundDrawables(drawable, null, dragImg, null);
    }

    public void setImgDragViewText(String text) {
        // Two leading spaces put a gap between the left image and the text.
        imgDragView.setText("  "+text);
    }

    public void setOnDragViewClick(OnClickListener viewClick) {
        dragView.setOnClickListener(viewClick);
    }

    public void setOnImgDragViewClick(OnClickListener viewClick) {
        imgDragView.setOnClickListener(viewClick);
    }
}
