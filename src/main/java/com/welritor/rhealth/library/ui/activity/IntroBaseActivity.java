/*
 * Shows a paged banner of three intro images and, depending on the stored session, either offers a
 * Next button or hands over at once. The session is loaded before the login check. A user who is
 * not logged in gets a visible Next button that calls onNextClicked. A logged-in user gets the
 * button hidden and onAlreadyIntroduced called during onCreate. Banner auto-play is started once,
 * on the first onResume after creation.
 */
package com.welritor.rhealth.library.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.rhealth.library.LibApplication;
import com.welritor.rhealth.library.LibraryDrawables;
import com.welritor.rhealth.library.LibraryIds;
import com.welritor.rhealth.library.LibraryLayouts;
import com.welritor.rhealth.library.ui.components.DecentBanner;
import com.welritor.rhealth.library.util.UserSession;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public abstract class IntroBaseActivity extends AppCompatActivity {

    public static String PROFILE_KEY = "profile";
    public static String FIRST_LAUNCH_KEY = "first";

    protected abstract void onNextClicked();

    protected ProgressBar progressBar;
    protected View nextButton;

    /**
     * Each image gets its own copy of the shared intro layout, inflated without a parent so the
     * banner can hold it.
     */
    private View createIntroView(Context ctx, int resId) {
        View view = View.inflate(ctx, LibraryLayouts.intro_view_layout, null);
        ((ImageView) view.findViewById(LibraryIds.intro_icon)).setImageResource(resId);
        return view;
    }

    /**
     * Set at the end of onCreate and cleared on the first onResume, so later resumes do not start
     * auto-play again.
     */
    private boolean autoPlayPending = false;
    private DecentBanner banner;
    private int[] introImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below, which is why it runs before the layout is chosen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        UserSession.getInstance().loadUser();

        if (AndroidUtilities.isTablet()) {
            setContentView(LibraryLayouts.intro_layout_tablet);
        } else {
            // Phones are held in portrait; tablets use their own layout and keep the orientation
            // free.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(LibraryLayouts.intro_layout);
        }

        introImages = new int[]{LibraryDrawables.intro1, LibraryDrawables.intro2, LibraryDrawables.intro3};
        banner = (DecentBanner) findViewById(LibraryIds.intro_view_pager);
        List<View> introViewPages = new ArrayList<>();
        for (int introImage : introImages) {
            View introView = createIntroView(this, introImage);
            introViewPages.add(introView);
        }
        // An empty second list is passed to the banner.
        ArrayList defaultBanners = new ArrayList();
        banner.start(introViewPages, defaultBanners, 2, 500);

        ImageView debugImageView = (ImageView) findViewById(LibraryIds.logoImageView);
        // Shown only when LibApplication reports debug; otherwise the view keeps the visibility
        // set in the layout.
        if (LibApplication.getDebug()) {
            debugImageView.setVisibility(View.VISIBLE);
        }

        progressBar = (ProgressBar) findViewById(LibraryIds.progress);
        nextButton = findViewById(LibraryIds.next);
        if (!UserSession.isLoggedIn()) {
            nextButton.setVisibility(View.VISIBLE);

            // State list animators exist from API 21 only. Pressing raises the button from 2 dp to
            // 4 dp of translationZ and releasing lowers it back, 200 ms each. The empty state set
            // matches any state, so it is added after the pressed state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StateListAnimator animator = new StateListAnimator();
                animator.addState(new int[]{android.R.attr.state_pressed}, ObjectAnimator.ofFloat(nextButton, "translationZ", AndroidUtilities.dp(2), AndroidUtilities.dp(4)).setDuration(200));
                animator.addState(new int[]{}, ObjectAnimator.ofFloat(nextButton, "translationZ", AndroidUtilities.dp(4), AndroidUtilities.dp(2)).setDuration(200));
                nextButton.setStateListAnimator(animator);
            }

            RxViewAction.clickNoDouble(nextButton)
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            onNextClicked();
                        }
                    });
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            nextButton.setVisibility(View.INVISIBLE);
            // Runs before onResume, so the subclass may navigate away before auto-play starts.
            onAlreadyIntroduced();
        }
        autoPlayPending = true;
    }

    protected abstract void onAlreadyIntroduced();

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (autoPlayPending) {
            banner.startAutoPlay();
            autoPlayPending = false;
        }
    }
}
