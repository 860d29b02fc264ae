/*
 * Runs a step-by-step guide: an intro page from the subclass, then one GuidePage for each
 * GuideItem, all stacked full-size in one frame with only the current page visible. showNextPage,
 * showPreviousPage and the page's own buttons all go through setPage, which moves currentPage and
 * slides the pages. A next request on the last page calls onGuideFinished instead. Back on the
 * first page finishes with RESULT_CANCELED. Subclasses supply the intro page, the items and the
 * finish hook, and may pass initial params or prepare data before the pages are built.
 */
package com.welritor.rhealth.library.ui.activity;

import android.animation.Animator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ApplicationLoader;
import com.welritor.android.log.FileLog;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.SlideView;
import com.welritor.rhealth.library.LibraryDrawables;
import com.welritor.rhealth.library.ui.base.BaseActivity;
import com.welritor.rhealth.library.util.ThemeColors;

import java.util.Iterator;
import java.util.List;

import rx.functions.Action1;

public abstract class GuideBaseActivity extends BaseActivity {

    protected abstract SlideView createIntroPage();

    protected abstract List<GuideItem> getGuideItems();

    /**
     * Index 0 holds the intro page and indexes 1..n hold the guide items in list order; the array
     * is filled once in onCreate.
     */
    private SlideView[] pages;
    /**
     * Only dismissed and cleared in onDestroy, where a failing dismiss is logged instead of
     * thrown.
     */
    private ProgressDialog progressDialog;
    /**
     * Index into pages of the page being shown; setPage updates it before the slide animations
     * run.
     */
    private int currentPage = 0;

    // Writes string and int values; values of a nested bundle are stored under its key joined with "_|_"
    private void putBundleToPrefs(Bundle bundle, SharedPreferences.Editor editor, String prefix) {
        // Only String, Integer and Bundle values are written, so a boolean or long in a page's
        // state bundle is dropped.
        Iterator<String> iterator = bundle.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = bundle.get(key);
            if ((value instanceof String)) {
                if (prefix != null) {
                    editor.putString(prefix + "_|_" + key, (String) value);
                } else {
                    editor.putString(key, (String) value);
                }
            } else if ((value instanceof Integer)) {
                if (prefix != null) {
                    editor.putInt(prefix + "_|_" + key, (Integer) value);
                } else {
                    editor.putInt(key, (Integer) value);
                }
            } else if ((value instanceof Bundle)) {
                // The child's own key becomes the whole prefix, so outer prefixes are not kept:
                // {"a":{"b":{"c":"x"}}} stores "x" under "b_|_c".
                putBundleToPrefs((Bundle) value, editor, key);
            }
        }
    }

    /**
     * Holds the content of one guide page; an empty left or right text makes GuidePage leave out
     * that button.
     */
    public static class GuideItem {
        public final int imageResId;
        public final CharSequence title;
        public final CharSequence content;
        public final CharSequence leftButtonText;
        public final CharSequence rightButtonText;

        public GuideItem(int image, CharSequence title, CharSequence content, CharSequence leftButtonText, CharSequence rightButtonText) {
            this.imageResId = image;
            this.title = title;
            this.content = content;
            this.leftButtonText = leftButtonText;
            this.rightButtonText = rightButtonText;
        }
    }

    /**
     * Passed to page 0's setParams in onCreate; the default null is ignored by
     * GuidePage.setParams.
     */
    protected Bundle getInitialParams() {
        return null;
    }

    /**
     * Called in onCreate after super.onCreate and before getGuideItems, so a subclass can build
     * the item list here.
     */
    protected void onPrepareGuide() {
    }

    /**
     * Called by showNextPage when the current page is already the last one; the activity itself is
     * not finished here.
     */
    protected abstract void onGuideFinished();

    /**
     * With an intro and two items (3 pages), calls from pages 0 and 1 advance, and a call from
     * page 2 calls onGuideFinished; backward is passed to setPage as the slide direction.
     */
    public void showNextPage(boolean forward, Bundle params, boolean backward) {
        if (currentPage < pages.length - 1) {
            setPage(currentPage + 1, forward, params, backward);
        } else {
            onGuideFinished();
        }
    }

    /**
     * The target is clamped at 0 and the slide always runs in the backward direction.
     */
    public void showPreviousPage(Bundle params) {
        setPage(currentPage == 0 ? 0 : currentPage - 1, false, params, true);
    }

    /**
     * Empty hook run by onBackPressed just before the activity is finished from the first page.
     */
    public void needFinishActivity() {

    }

    /**
     * On page 0 every page gets onDestroyActivity and the activity finishes; on any other page the
     * press goes to that page, which for a GuidePage means stepping back one page.
     */
    @Override
    public void onBackPressed() {
        boolean result;
        if (currentPage == 0) {
            for (SlideView page : pages) {
                if (page != null) {
                    page.onDestroyActivity();
                }
            }
            result = true;
        } else {
            pages[currentPage].onBackPressed();
            result = false;
        }
        if (result) {
            needFinishActivity();
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before content is set, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        onPrepareGuide();

        LinearLayout frameLayout = new ActionBarLayout.LinearLayoutContainer(this);
        FrameLayout pageFrame = new FrameLayout(this);
        frameLayout.addView(pageFrame, LayoutHelper.createLinear(-1, -1));
        List<GuideItem> mItems = getGuideItems();
        // The intro page plus one page per item, so a null list gives a guide made of only the
        // intro page, and 3 items give 4 pages.
        int PAGE_COUNT = 1 + (mItems == null ? 0 : mItems.size());
        pages = new SlideView[PAGE_COUNT];
        pages[0] = createIntroPage();
        for (int i = 1; i < PAGE_COUNT; i++) {
            // Offset by one because slot 0 is the intro page.
            pages[i] = new GuidePage(this, mItems.get(i - 1));
        }
        currentPage = 0;
        for (int i = 0; i < pages.length; i++) {
            pages[i].setVisibility(i == 0 ? View.VISIBLE : View.GONE);
            pageFrame.addView(pages[i]);
            // The cast relies on addView having given the page FrameLayout params; each page is
            // then made to fill the frame from the top-left, so the visible page covers the
            // others.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pages[i].getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            pages[i].setLayoutParams(layoutParams);
        }

        setContentView(frameLayout);

        // currentPage was reset to 0 above, so only the intro page receives the initial params and
        // onShow here.
        for (int a = 0; a < pages.length; a++) {
            if (currentPage == a) {
                Bundle bundle = getInitialParams();
                pages[a].setParams(bundle);
                pages[a].setVisibility(View.VISIBLE);
                pages[a].onShow();
            } else {
                pages[a].setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (SlideView page : pages) {
            if (page != null) {
                page.onDestroyActivity();
            }
        }
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                FileLog.e("welritor", e);
            }
            progressDialog = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveSelfArgs(outState);
    }

    /**
     * Builds one bundle with the page index and the saved state of every page up to the current
     * one, then replaces the whole "guide" preferences file with it. commit writes before
     * returning. Each GuidePage uses the same bundle key, so the highest page that holds params
     * wins. Any exception is logged and ignored.
     */
    public void saveSelfArgs(Bundle outState) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("currentViewNum", currentPage);
            for (int i = 0; i <= currentPage; i++) {
                if (pages[i] != null) {
                    pages[i].saveStateParams(bundle);
                }
            }
            SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("guide", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            putBundleToPrefs(bundle, editor, null);
            editor.commit();
        } catch (Exception e) {
            FileLog.e("welritor", e);
        }
    }

    /**
     * From API 14 up, both pages move for 300 ms. Going forward on a 1080 px wide screen, the new
     * page starts at x 1080 and moves to 0 while the old page moves from 0 to -1080; isBack
     * mirrors both sides. Below API 14 the pages just swap visibility. The new page gets its
     * params and onShow before it becomes visible.
     */
    public void setPage(final int page, boolean animated, Bundle params, boolean isBack) {
        if (android.os.Build.VERSION.SDK_INT > 13) {
            final SlideView oldPage = pages[currentPage];
            final SlideView newPage = pages[page];
            currentPage = page;
            newPage.setParams(params);
            newPage.onShow();
            int width = AndroidUtilities.displaySize.x;
            newPage.setX(isBack ? -width : width);
            oldPage.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The old page is hidden only once it has left the screen, and its offset goes
                    // back to 0 so it is not left shifted off-screen.
                    oldPage.setVisibility(View.GONE);
                    oldPage.setX(0);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).setDuration(300).translationX(isBack ? AndroidUtilities.displaySize.x : -AndroidUtilities.displaySize.x).start();

            newPage.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The new page stays GONE until its slide actually starts.
                    newPage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).setDuration(300).translationX(0).start();
        } else {
            pages[currentPage].setVisibility(View.GONE);
            currentPage = page;
            pages[page].setParams(params);
            pages[page].setVisibility(View.VISIBLE);
            pages[page].onShow();
        }
    }

    /**
     * Non-static so its buttons can call the activity's showPreviousPage and showNextPage. The
     * image area and the text area each get half of the height left above the button row.
     */
    public class GuidePage extends SlideView {

        /**
         * Set and cleared within the same call, so it only blocks a next request made again while
         * showNextPage is still running.
         */
        private boolean navigating = false;

        /**
         * Last non-null bundle this page received; it is handed on to the next or previous page
         * when navigating.
         */
        private Bundle pageParams;
        private final GuideItem guideItem;

        public GuideItem getCurrGuideItem() {
            return guideItem;
        }

        @Override
        public String getHeaderName() {
            return "";
        }

        public GuidePage(Context context, GuideItem item) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);

            guideItem = item;
            FrameLayout imageContainer = new FrameLayout(context);
            imageContainer.setBackgroundColor(0xFFF9F9F9);
            addView(imageContainer, LayoutHelper.createLinear(-1, 0, 1.0f));

            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageContainer.addView(imageView, LayoutHelper.createFrame(-2, -2, Gravity.CENTER));
            imageView.setImageResource(item.imageResId);

            LinearLayout textContainer = new LinearLayout(context);
            textContainer.setOrientation(LinearLayout.VERTICAL);
            textContainer.setGravity(Gravity.CENTER_VERTICAL);
            textContainer.setPadding(AndroidUtilities.dp(32), AndroidUtilities.dp(32), AndroidUtilities.dp(32), AndroidUtilities.dp(32));
            addView(textContainer, LayoutHelper.createLinear(-1, 0, 1.0f));

            TextView titleView = new TextView(context);
            titleView.setText(item.title);
            titleView.setTextColor(0xFF212121);
            AndroidUtilities.setTextSize(titleView, 24);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            textContainer.addView(titleView, LayoutHelper.createLinear(-1, -2));

            TextView contentView = new TextView(context);
            contentView.setText(item.content);
            contentView.setTextColor(0x8A000000);
            AndroidUtilities.setTextSize(contentView, 18);
            contentView.setLineSpacing(AndroidUtilities.dp(2), 1.0f);
            // The content text is limited to two lines, with an ellipsis at the end.
            contentView.setMaxLines(2);
            contentView.setEllipsize(TextUtils.TruncateAt.END);
            textContainer.addView(contentView, LayoutHelper.createLinear(-1, -2, 0, 8, 0, 0));

            LinearLayout buttonsLayout = new LinearLayout(context);
            buttonsLayout.setBackgroundColor(ThemeColors.primaryColor);
            buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
            addView(buttonsLayout, LayoutHelper.createLinear(-1, -2));

            if (!TextUtils.isEmpty(item.leftButtonText)) {
                TextView mPrevious = new TextView(context);
                mPrevious.setText(item.leftButtonText);
                mPrevious.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                mPrevious.setTextColor(0xffffffff);
                AndroidUtilities.setTextSize(mPrevious, 16);
                mPrevious.setSingleLine(true);
                mPrevious.setEllipsize(TextUtils.TruncateAt.END);
                mPrevious.setBackgroundResource(LibraryDrawables.list_selector);
                mPrevious.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);

                // Zero width with weight 1: with both buttons each takes half the row, and a
                // single button takes the full width.
                buttonsLayout.addView(mPrevious, LayoutHelper.createLinear(0, 48, 1.0f));
                RxViewAction.clickNoDouble(mPrevious)
                        .subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                // Unlike onBackPressed, the left button keeps this page's params
                                // after going back.
                                showPreviousPage(pageParams);
                            }
                        });
            }
            if (!TextUtils.isEmpty(item.rightButtonText)) {
                TextView mNext = new TextView(context);
                mNext.setText(item.rightButtonText);
                mNext.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                mNext.setTextColor(0xffffffff);
                AndroidUtilities.setTextSize(mNext, 16);
                mNext.setBackgroundResource(LibraryDrawables.list_selector);
                mNext.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
                mNext.setSingleLine(true);
                mNext.setEllipsize(TextUtils.TruncateAt.END);
                buttonsLayout.addView(mNext, LayoutHelper.createLinear(0, 48, 1.0f));
                RxViewAction.clickNoDouble(mNext)
                        .subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                onNextPressed();
                            }
                        });
            }
        }

        @Override
        public void onBackPressed() {
            // Params travel back to the previous page and are then dropped here; since setParams
            // ignores null, they come back only when a non-null bundle arrives.
            showPreviousPage(pageParams);
            pageParams = null;
        }

        @Override
        public void onNextPressed() {
            if (navigating) {
                return;
            }
            navigating = true;
            showNextPage(true, pageParams, false);
            navigating = false;
        }

        @Override
        public void onShow() {
            super.onShow();
        }

        @Override
        public void restoreStateParams(Bundle args) {
            // Reads the key written by saveStateParams; a missing entry leaves pageParams null.
            pageParams = args.getBundle("guide_page_params");
            if (pageParams != null) {
                setParams(pageParams);
            }
        }

        @Override
        public void saveStateParams(Bundle outState) {
            if (pageParams != null) {
                outState.putBundle("guide_page_params", pageParams);
            }
        }

        @Override
        public void setParams(Bundle params) {
            // A null bundle keeps the params the page already holds, so navigating in with no
            // params does not erase them.
            if (params == null) {
                return;
            }
            pageParams = params;
        }
    }
}
