/*
 * Builds an upgrade dialog view and fades it in and out. With layoutId 0 the whole tree is
 * assembled in code, either in a plain style or, for style 2, as a rounded box with a drawn
 * circular close button. Otherwise a layout is inflated and its parts are found by tag. Both paths
 * leave the cancel and confirm buttons hidden for ShowButtonsRunnable to reveal later. dismiss
 * plays a fade-out before finishing the host activity, and onDestroyView drops the view references
 * so later callers see them as null.
 */
package com.tencent.bugly.beta.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.bugly.beta.global.PressStateTouchListener;
import com.tencent.bugly.beta.global.ResBean;

public abstract class UpgradeDialogFragment extends BetaFragment {

    protected Context context;
    protected View rootView;
    private LinearLayout dialogLayout;
    protected LinearLayout contentLayout;
    protected TextView titleView;
    protected TextView cancelButton;
    protected TextView confirmButton;
    /**
     * 0 selects the layout built in code; any other value is a layout resource to inflate.
     */
    protected int layoutId;
    protected ImageView bannerView;
    /**
     * Value 2 selects the rounded layout with the corner close button; other values give the plain
     * layout.
     */
    protected int style;

    /**
     * Colour strings for the title and button text, read from ResBean.instance on each
     * onCreateView.
     */
    protected ResBean resBean;

    @Override
    public final void dismiss() {
        // Without a view there is nothing to animate, so the activity finishes immediately.
        if (rootView == null) {
            super.dismiss();
            return;
        }

        AlphaAnimation animation = new AlphaAnimation(1.0f, 0f);
        animation.setDuration(200);
        final Animation animationOut = animation;

        // The animation is posted to the main looper so dismiss can be called from any thread;
        // rootView is checked again because onDestroyView may have cleared it before the post
        // runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (rootView != null) {
                    rootView.startAnimation(animationOut);
                }
            }
        });

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // After the 200 ms fade the view is hidden so it does not reappear at full opacity
            // before the activity finishes.
            @Override
            public void onAnimationEnd(Animation animation) {
                rootView.setVisibility(View.GONE);
                UpgradeDialogFragment.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();
        resBean = ResBean.instance;

        if (layoutId == 0) {

            rootView = new RelativeLayout(context);
            RelativeLayout.class.cast(rootView).setGravity(Gravity.CENTER);
            rootView.setBackgroundColor(Color.argb(100, 0, 0, 0));

            dialogLayout = new LinearLayout(context);

            dialogLayout.setBackgroundColor(Color.WHITE);

            ViewGroup.LayoutParams matchLayoutParams = new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            dialogLayout.setGravity(Gravity.CENTER);
            dialogLayout.setLayoutParams(matchLayoutParams);

            // Dips are converted to pixels with rounding: at density 2.0, 280 * 2.0 + 0.5 = 560.5,
            // truncated to 560 px.
            int minimumWidth = (int) (280 * context.getResources().getDisplayMetrics().density + 0.5f);
            dialogLayout.setMinimumWidth(minimumWidth);

            dialogLayout.setOrientation(LinearLayout.VERTICAL);

            // style 2: rounded dialog with a circular close button
            if (style == 2) {
                // Eight radii give an x and a y radius for each of the four corners; at density
                // 3.0 each is 18 px.
                int radius = (int) (6 * context.getResources().getDisplayMetrics().density + 0.5f);
                float[] r = {radius, radius, radius, radius, radius, radius, radius, radius};
                RoundRectShape roundRectShape = new RoundRectShape(r, null, null);
                ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
                shapeDrawable.getPaint().setColor(Color.WHITE);
                shapeDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
                dialogLayout.setBackgroundDrawable(shapeDrawable);
            }


            int padding = (int) (16 * context.getResources().getDisplayMetrics().density + 0.5f);

            titleView = new TextView(context);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setSingleLine();
            titleView.setTextColor(Color.parseColor(resBean.colorTitleText));
            titleView.setTextSize(18.0f);
            titleView.setLayoutParams(matchLayoutParams);
            // A null listener still makes the title clickable, so touches on it stop there instead
            // of reaching the dimmed background.
            titleView.setOnClickListener(null);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setPadding(padding, 0, padding, 0);
            titleView.setTypeface(null, Typeface.BOLD);
            int viewHeight = (int) (42 * context.getResources().getDisplayMetrics().density + 0.5f);
            titleView.setHeight(viewHeight);

            // These tags are the same ones the inflated branch searches for, so inflated layouts
            // must use them too.
            titleView.setTag("beta_title");

            TextView line1 = new TextView(context);
            line1.setBackgroundColor(Color.LTGRAY);
            // A one-pixel divider under the title; setHeight takes pixels, not dips.
            line1.setHeight(1);

            contentLayout = new LinearLayout(context);
            contentLayout.setLayoutParams(matchLayoutParams);
            contentLayout.setOrientation(LinearLayout.VERTICAL);

            contentLayout.setPadding(padding, padding, padding, 0);

            LinearLayout buttonLayout = new LinearLayout(context);
            buttonLayout.setLayoutParams(matchLayoutParams);
            buttonLayout.setGravity(Gravity.CENTER);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            // With padding 48 px (density 3.0), the button row gets 24 px at the sides and 48 px
            // at top and bottom.
            int paddingHalf = padding / 2;
            buttonLayout.setPadding(paddingHalf, padding, paddingHalf, padding);

            // Zero width with weight 1 makes the buttons split the row equally; in the plain style
            // both buttons share this one params object.
            LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            weightParams.setMargins(paddingHalf, 0, paddingHalf, 0);

            cancelButton = new TextView(context);
            cancelButton.setSingleLine();
            cancelButton.setGravity(Gravity.CENTER);

            cancelButton.setTag("beta_cancel_button");

            RelativeLayout.LayoutParams cancelLayoutParams = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Diameter of the close button, 30 dp; in style 2 its text size is 30 % of this value.
            int dismissButtonWidth = (int) (30 * context.getResources().getDisplayMetrics().density + 0.5f);

            if (style == 2) {

                // The close button is square and pinned to the right edge of the root layout
                // rather than placed in the button row.
                RelativeLayout.LayoutParams cancelButtonLp = new RelativeLayout.LayoutParams(dismissButtonWidth, dismissButtonWidth);
                cancelButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                cancelButton.setLayoutParams(cancelButtonLp);
                cancelButton.setTextSize((float) (dismissButtonWidth * 0.3d));

            } else {
                cancelButton.setLayoutParams(weightParams);
                cancelButton.setTextSize(16.0f);

                cancelButton.setTextColor(Color.parseColor(resBean.colorNoButtonText));
                cancelButton.setPadding((int) (10 * context.getResources().getDisplayMetrics().density + 0.5f), (int) (5 * context.getResources().getDisplayMetrics().density + 0.5f), (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f), (int) (5 * context.getResources().getDisplayMetrics().density + 0.5f));
            }

            confirmButton = new TextView(context);
            confirmButton.setLayoutParams(weightParams);
            confirmButton.setGravity(Gravity.CENTER);
            confirmButton.setTextSize(16.0f);

            confirmButton.setTextColor(Color.parseColor(resBean.colorTitleText));
            confirmButton.setSingleLine();
            confirmButton.setPadding((int) (10 * context.getResources().getDisplayMetrics().density + 0.5f), (int) (5 * context.getResources().getDisplayMetrics().density + 0.5f), (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f), (int) (5 * context.getResources().getDisplayMetrics().density + 0.5f));
            confirmButton.setTypeface(null, Typeface.BOLD);

            confirmButton.setTag("beta_confirm_button");

            int margin = (int) (40 * context.getResources().getDisplayMetrics().density + 0.5f);

            // The dialog is wrapped in a container padded by half the button size, while the
            // root's side padding shrinks by the same amount, so the dialog box keeps the full
            // margin and the close button overlaps its corner: at density 2.0, margin 80 and
            // button 60 give root side padding 50 plus container padding 30.
            if (style == 2) {
                RelativeLayout dialogContainer = new RelativeLayout(context);
                dialogContainer.setLayoutParams(cancelLayoutParams);
                dialogContainer.setPadding(dismissButtonWidth / 2, dismissButtonWidth / 2, dismissButtonWidth / 2, dismissButtonWidth / 2);
                dialogContainer.addView(dialogLayout);
                rootView.setPadding(margin - dismissButtonWidth / 2, margin, margin - dismissButtonWidth / 2, margin);

                RelativeLayout.class.cast(rootView).addView(dialogContainer);
                // Added after the container so it is drawn on top of the dialog.
                RelativeLayout.class.cast(rootView).addView(cancelButton);

            } else {
                rootView.setPadding(margin, margin, margin, margin);
                RelativeLayout.class.cast(rootView).addView(dialogLayout);
                buttonLayout.addView(cancelButton);
            }

            dialogLayout.addView(titleView);
            dialogLayout.addView(line1);
            dialogLayout.addView(contentLayout);
            dialogLayout.addView(buttonLayout);
            // Confirm is added after cancel, so in the plain style cancel sits on the left; in
            // style 2 confirm is alone in the row.
            buttonLayout.addView(confirmButton);


            if (style == 2) {
                // Two bitmaps form the close icon: a light circle with a gray cross for the normal
                // state, and the colours swapped for the pressed state.
                Paint paint = new Paint();
                Bitmap normalBitmap = Bitmap.createBitmap(dismissButtonWidth, dismissButtonWidth, Bitmap.Config.ARGB_8888);
                Bitmap pressedBitmap = Bitmap.createBitmap(dismissButtonWidth, dismissButtonWidth, Bitmap.Config.ARGB_8888);
                Canvas normalCanvas = new Canvas(normalBitmap);
                Canvas pressedCanvas = new Canvas(pressedBitmap);

                int r = dismissButtonWidth / 2;
                // Half the thickness of each cross bar: at density 2.0 this is 2 px, giving bars 4
                // px thick.
                int width = (int) (0.8f * context.getResources().getDisplayMetrics().density + 0.5f);

                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);
                paint.setColor(Color.LTGRAY);
                normalCanvas.drawCircle(r, r, r, paint);
                // Rotating 45 degrees about the centre turns the two axis-aligned bars, each
                // spanning 0.4r to 1.6r, into an X.
                normalCanvas.rotate(45, r, r);
                paint.setColor(Color.GRAY);
                normalCanvas.drawRect(r * 0.4f, r - width, r * 1.6f, r + width, paint);
                normalCanvas.drawRect(r - width, r * 0.4f, r + width, r * 1.6f, paint);
                normalCanvas.rotate(-45);

                paint.setColor(Color.GRAY);
                pressedCanvas.drawCircle(r, r, r, paint);
                pressedCanvas.rotate(45, r, r);
                paint.setColor(Color.LTGRAY);
                pressedCanvas.drawRect(r * 0.4f, r - width, r * 1.6f, r + width, paint);
                pressedCanvas.drawRect(r - width, r * 0.4f, r + width, r * 1.6f, paint);
                pressedCanvas.rotate(-45);

                BitmapDrawable normalDrawable = new BitmapDrawable(normalBitmap);
                BitmapDrawable pressedDrawable = new BitmapDrawable(pressedBitmap);

                cancelButton.setBackgroundDrawable(normalDrawable);
                cancelButton.setOnTouchListener(new PressStateTouchListener(1, pressedDrawable, normalDrawable));
            }

            // A null listener still marks the root clickable, so taps on the dimmed backdrop are
            // consumed here and do not reach the content-root listener set by BetaActivity.
            rootView.setOnClickListener(null);

            Animation animationIn = new AlphaAnimation(0.0f, 1.0f);
            animationIn.setDuration(300);
            rootView.startAnimation(animationIn);

        } else {

            // Inflating with a null parent means the root layout parameters from the XML are not
            // applied.
            rootView = inflater.inflate(layoutId, null);

            // Views are located by tag; bannerView is only looked up here, and contentLayout stays
            // null on this path.
            bannerView = (ImageView) rootView.findViewWithTag("beta_upgrade_banner");
            titleView = (TextView) rootView.findViewWithTag("beta_title");
            cancelButton = (TextView) rootView.findViewWithTag("beta_cancel_button");
            confirmButton = (TextView) rootView.findViewWithTag("beta_confirm_button");
        }

        // Both buttons start hidden whichever path built them, so an inflated layout must contain
        // views tagged for cancel and confirm.
        cancelButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);

        cancelButton.setFocusable(true);
        confirmButton.setFocusable(true);

        confirmButton.requestFocus();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropping the references lets the null check in ShowButtonsRunnable and the rootView
        // check in dismiss detect a destroyed view; bannerView, layoutId, style and resBean are
        // kept.
        context = null;
        rootView = null;
        dialogLayout = null;
        titleView = null;
        cancelButton = null;
        confirmButton = null;
        contentLayout = null;
    }
}
