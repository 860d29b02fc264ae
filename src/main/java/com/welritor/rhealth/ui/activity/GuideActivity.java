/*
 * Runs the onboarding guide on top of GuideBaseActivity, which drives the pages this class
 * supplies: an intro page, a list of guide items picked by the flavor index, and start parameters.
 * The bundles from getInitialParams and onActivityResult carry the "SyncUserInfo" flag that
 * GuidePageView.setParams reads. A logged-in user who arrives with that flag gets a family-user
 * sync, then is sent to UserInfoActivity or, after a two-second wait, to the main screen. When the
 * guide finishes, a dialog offers sign-in, whose result comes back through onActivityResult, or
 * closes the activity.
 */
package com.welritor.rhealth.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.SlideView;
import com.welritor.rhealth.AppApplication;
import com.welritor.rhealth.avatar.AppNavigator;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.library.LibApplication;
import com.welritor.rhealth.library.ui.activity.GuideBaseActivity;
import com.welritor.rhealth.library.util.ThemeColors;
import com.welritor.rhealth.library.util.UserSession;
import com.welritor.rhealth.sync.SyncManager;
import com.welritor.rhealth.ui.components.Mdialog;
import com.welritor.rhealth.xszk.R;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class GuideActivity extends GuideBaseActivity {
    /**
     * Read once per instance; the value 1 selects the single-item guide in getGuideItems, and any
     * other value gives three items.
     */
    private final int guideMode = AppApplication.getFlavorIndex();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    /**
     * Runs after every family sync, whether it failed or completed, so the user always moves on.
     * Without stored user info it opens UserInfoActivity at once. Otherwise it waits 2000 ms on
     * the UI thread and then opens the main screen. Both paths finish this activity.
     */
    private void checkUserInfo() {
        if (!DBInterface.instance().hasMyInfo()) {
            openUserInfo();
        } else {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    enterHome();
                }
            }, 2000L);
        }
    }

    private void enterHome() {
        // finish() follows the launch so that Back from the main screen does not return to the
        // guide.
        AppNavigator.startMainActivity(this);
        finish();
    }

    private void openUserInfo() {
        Intent intent = new Intent(GuideActivity.this, UserInfoActivity.class);
        // Marks the launch with "key_from_login" = true; this activity finishes right after, so
        // UserInfoActivity does not return here.
        intent.putExtra("key_from_login", true);
        startActivity(intent);
        finish();
    }

    @Override
    protected SlideView createIntroPage() {
        return new GuidePageView(this);
    }

    @Override
    protected Bundle getInitialParams() {
        Bundle bundle = new Bundle();
        // Same key and value as the bundle built in onActivityResult; GuidePageView.setParams
        // turns it into needSyncUserInfo.
        bundle.putBoolean("SyncUserInfo", true);
        return bundle;
    }

    @Override
    protected List<GuideItem> getGuideItems() {
        // The order of the list is the page order, and lastItem is always appended last, so its
        // second button text ends the guide. For example, guideMode 0 gives body fat, blood
        // pressure and blood glucose pages (3 items), while guideMode 1 gives only the body fat
        // page (1 item).
        List<GuideItem> items = new ArrayList<>();
        final GuideItem lastItem;
        if (guideMode != 1) {
            items.add(new GuideItem(R.drawable.intro2, "体脂测量", "测量体重、脂肪、BMI等身体数据", "上一步", "下一步"));
            items.add(new GuideItem(R.drawable.intro1, "血压测量", "时刻关注血压状态和趋势变化", "上一步", "下一步"));
            lastItem = new GuideItem(R.drawable.intro3, "血糖测量", "时刻关注血糖状态，掌握健康动态", "上一步", "开启星禾智慧健康");
        } else {
            lastItem = new GuideItem(R.drawable.intro2, "体脂测量", "测量体重、脂肪、BMI等身体数据", "上一步", "开启安禾健康秤");
        }
        items.add(lastItem);
        return items;
    }

    @Override
    protected void onGuideFinished() {
        // Reached when the base class reports the guide done; the user then picks sign-in or exit
        // in the dialog.
        showExitDialog();
    }

    @Override
    protected void onPrepareGuide() {
        // Loads the stored user into UserSession before the guide starts; GuidePageView.onShow
        // later checks UserSession.isLoggedIn.
        UserSession.getInstance().loadUser();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the sign-in started from showExitDialog. RESULT_OK jumps back to page
        // 0 with SyncUserInfo = true, so the intro page shows the syncing label and runs the sync.
        // Any other result, such as the user backing out of sign-in, finishes the guide.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("SyncUserInfo", true);
                setPage(0, true, bundle, false);
            } else {
                finish();
            }
        }
    }

    /**
     * Intro page. Its bottom bar shows either a next button (not logged in) or a syncing label
     * (logged in), and it keeps its params and flags across state save and restore.
     */
    public class GuidePageView extends SlideView {
        /**
         * Last non-null params given to setParams or restored; passed on unchanged to the next
         * page in onNextPressed.
         */
        private Bundle pageParams;
        /**
         * Set only for the duration of showNextPage, so a call that re-enters during it returns at
         * once.
         */
        private boolean nextInProgress = false;
        private TextView nextButton;
        private TextView syncingLabel;

        /**
         * Recomputed in every onShow as "not logged in"; true means nextButton is shown. It is
         * saved under "hasNextPress".
         */
        private boolean hasNextPressed = false;
        /**
         * Taken from the "SyncUserInfo" param; onShow starts the sync only when this is true and
         * the user is logged in.
         */
        private boolean needSyncUserInfo = false;

        /**
         * Stacks the parts vertically: an image area and an info area, each at weight 1 so they
         * split the free height equally, then a fixed bottom bar. Both bar children start GONE,
         * and onShow decides which one to show.
         */
        public GuidePageView(Context context) {
            super(context);
            setOrientation(VERTICAL);

            FrameLayout imageLayout = new FrameLayout(context);
            imageLayout.setBackgroundColor(0xfff9f9f9);
            addView(imageLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

            ImageView introimageView = new ImageView(context);
            introimageView.setScaleType(ImageView.ScaleType.CENTER);
            imageLayout.addView(introimageView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            introimageView.setImageResource(R.drawable.intro_pager);

            LinearLayout infoLayout = new LinearLayout(context);
            infoLayout.setOrientation(LinearLayout.VERTICAL);
            infoLayout.setGravity(Gravity.CENTER);
            infoLayout.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16));
            addView(infoLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

            // The logo row above the three text lines appears only in debug builds.
            if (LibApplication.getDebug()) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                infoLayout.addView(imageView, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 48));
                imageView.setImageResource(R.drawable.company_logo);
            }

            TextView headerTextView = new TextView(context);
            headerTextView.setText(R.string.intro_text_1);
            headerTextView.setTextColor(0xff212121);
            AndroidUtilities.setTextSize(headerTextView, 20);
            headerTextView.setSingleLine(true);
            headerTextView.setGravity(Gravity.CENTER);
            headerTextView.setEllipsize(TextUtils.TruncateAt.END);
            infoLayout.addView(headerTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

            TextView versionTextView = new TextView(context);
            versionTextView.setText(R.string.intro_text_2);
            versionTextView.setTextColor(0xff212121);
            AndroidUtilities.setTextSize(versionTextView, 24);
            versionTextView.setSingleLine(true);
            versionTextView.setGravity(Gravity.CENTER);
            versionTextView.setEllipsize(TextUtils.TruncateAt.END);
            infoLayout.addView(versionTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

            TextView copyRightView = new TextView(context);
            copyRightView.setText(R.string.intro_text_3);
            copyRightView.setTextColor(0xff212121);
            AndroidUtilities.setTextSize(copyRightView, 16);
            copyRightView.setSingleLine(true);
            copyRightView.setGravity(Gravity.CENTER);
            copyRightView.setEllipsize(TextUtils.TruncateAt.END);
            infoLayout.addView(copyRightView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));


            LinearLayout bottomLayout = new LinearLayout(context);
            bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
            bottomLayout.setBackgroundColor(ThemeColors.primaryColor);
            addView(bottomLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            nextButton = new TextView(context);
            nextButton.setText("下一步");
            nextButton.setGravity(Gravity.CENTER);
            nextButton.setTextColor(0xffffffff);
            AndroidUtilities.setTextSize(nextButton, 16);
            nextButton.setBackgroundResource(R.drawable.list_selector);
            nextButton.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            nextButton.setSingleLine(true);
            nextButton.setEllipsize(TextUtils.TruncateAt.END);
            // A width of 0 with weight 1 makes the button fill the bar.
            bottomLayout.addView(nextButton, LayoutHelper.createLinear(0, 48, 1.0f));
            // Clicks pass through RxViewAction.clickNoDouble before they reach onNextPressed.
            RxViewAction.clickNoDouble(nextButton)
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            onNextPressed();
                        }
                    });
            nextButton.setVisibility(GONE);

            syncingLabel = new TextView(context);
            syncingLabel.setText("正在同步信息...");
            syncingLabel.setGravity(Gravity.CENTER);
            syncingLabel.setTextColor(0xffffffff);
            AndroidUtilities.setTextSize(syncingLabel, 16);
            syncingLabel.setSingleLine(true);
            syncingLabel.setEllipsize(TextUtils.TruncateAt.END);
            syncingLabel.setBackgroundResource(R.drawable.list_selector);
            syncingLabel.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            // Shares the bar with nextButton, and the same width and weight, so whichever one is
            // visible fills it.
            bottomLayout.addView(syncingLabel, LayoutHelper.createLinear(0, 48, 1.0f));
            syncingLabel.setVisibility(GONE);
        }

        @Override
        public String getHeaderName() {
            return "";
        }

        @Override
        public void onBackPressed() {
            // Dropping the params here means a later onNextPressed passes null to the next page.
            pageParams = null;
        }

        @Override
        public void onNextPressed() {
            if (nextInProgress) {
                return;
            }
            nextInProgress = true;
            showNextPage(true, pageParams, false);
            nextInProgress = false;
        }

        /**
         * With a user not logged in, the page shows the next button and does nothing more. A
         * logged-in user sees the syncing label. If needSyncUserInfo is also set, the sync starts,
         * and checkUserInfo leaves the guide. If it is not set, the label stays and this method
         * starts nothing.
         */
        @Override
        public void onShow() {
            super.onShow();
            hasNextPressed = !UserSession.isLoggedIn();
            if (hasNextPressed) {
                nextButton.setVisibility(VISIBLE);
                syncingLabel.setVisibility(GONE);
            } else {
                nextButton.setVisibility(GONE);
                syncingLabel.setVisibility(VISIBLE);
            }
            if (!hasNextPressed) {
                if (needSyncUserInfo) {
                    syncUserInfo();
                }
            }
        }

        private void syncUserInfo() {
            // Both callbacks go to checkUserInfo, so a sync error leads to the same routing as
            // success.
            SyncManager.getInstance().syncFamilyUsers(GuideActivity.this, new SyncManager.SyncCallback() {
                @Override
                public void onError() {
                    checkUserInfo();
                }

                @Override
                public void onCompleted() {
                    checkUserInfo();
                }
            });
        }

        @Override
        public void restoreStateParams(Bundle bundle) {
            // Keys mirror saveStateParams. setParams derives needSyncUserInfo from the params
            // first, and the flag read two lines later overwrites it with the saved value. A
            // missing params bundle leaves pageParams null.
            Bundle params = bundle.getBundle("guide_page_params");
            pageParams = params;
            if (pageParams != null) {
                setParams(pageParams);
            }
            hasNextPressed = bundle.getBoolean("hasNextPress", false);
            needSyncUserInfo = bundle.getBoolean("needSyncUserInfo", false);
        }

        @Override
        public void saveStateParams(Bundle bundle) {
            // Null params are not written, so restoreStateParams reads null and skips setParams.
            if (pageParams != null) {
                bundle.putBundle("guide_page_params", pageParams);
            }
            bundle.putBoolean("hasNextPress", hasNextPressed);
            bundle.putBoolean("needSyncUserInfo", needSyncUserInfo);
        }

        @Override
        public void setParams(Bundle params) {
            // A null bundle keeps the current params and flag; a bundle without "SyncUserInfo"
            // sets the flag to false.
            if (params == null) {
                return;
            }
            pageParams = params;
            needSyncUserInfo = params.getBoolean("SyncUserInfo", false);
        }
    }

    /**
     * The exit listener dismisses the dialog and starts SignInActivity for request code 0 with
     * "IsLead" = true; the result lands in onActivityResult. The cancel listener dismisses the
     * dialog and finishes the activity. Each listener acts only while the dialog is showing.
     */
    private void showExitDialog() {
        final Mdialog exitDialog = new Mdialog(this);
        exitDialog.setOnExitListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (exitDialog.isShowing()) {
                    exitDialog.dismiss();
                    Intent intent = new Intent(GuideActivity.this, SignInActivity.class);
                    intent.putExtra("IsLead", true);
                    startActivityForResult(intent, 0);
                }
            }
        });
        exitDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (exitDialog != null && exitDialog.isShowing()) {
                    exitDialog.dismiss();
                    finish();
                }
            }
        });
        exitDialog.show();
    }
}
