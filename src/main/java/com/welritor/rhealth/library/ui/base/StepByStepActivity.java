/*
 * Builds a wizard-style screen: an action bar above a scroll view whose frame stacks the step
 * views a subclass returns, with only the step chosen by getFirstShowStepPage visible. Back
 * presses go to the current step unless it reports needFinish, in which case every step gets
 * onDestroyActivity and the activity finishes. On save, the current index and the state of steps
 * up to it are put into a Bundle, which is then flattened into the "step_by_step" shared
 * preferences, replacing what was there.
 */
package com.welritor.rhealth.library.ui.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welritor.android.log.FileLog;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.BackDrawable;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.SlideView;
import com.welritor.rhealth.library.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Extends this package's DarkActionBarActivity, the framework's dark action bar base.
 */
public abstract class StepByStepActivity extends DarkActionBarActivity {

    /**
     * Index of the shown step, taken from getFirstShowStepPage in onCreate and read by back
     * handling and saving.
     */
    private int currentStep = 0;

    /**
     * Filled once in onCreate; list order defines the step indices.
     */
    private final List<StepView> stepViews = new ArrayList<>();

    /**
     * Only String and Integer values are kept and other types are dropped; a nested Bundle's keys
     * get its own key plus "_|_" as prefix, e.g. "name" inside bundle "form" becomes
     * "form_|_name", and deeper levels take only their immediate parent's key.
     */
    private void saveBundleToEditor(Bundle from, SharedPreferences.Editor to, String root) {
        Set<String> keys = from.keySet();
        for (String key : keys) {
            Object obj = from.get(key);
            if (obj instanceof String) {
                to.putString(root == null ? key : (root + "_|_" + key), (String) obj);
            } else if (obj instanceof Integer) {
                to.putInt(root == null ? key : (root + "_|_" + key), (int) obj);
            } else if (obj instanceof Bundle) {
                saveBundleToEditor((Bundle) obj, to, key);
            }
        }
    }

    /**
     * An index outside the list makes ArrayList.get throw IndexOutOfBoundsException.
     */
    protected StepView getStepView(int index) {
        return stepViews.get(index);
    }

    /**
     * Must be a valid index into the list from onCreateStepViews, since onCreate calls
     * stepViews.get with it.
     */
    protected abstract int getFirstShowStepPage();

    /**
     * Default no-op hook, run just before finish() when back ends the activity.
     */
    public void needFinishActivity() {

    }

    /**
     * Gets every menu id except -1, which is routed to onBackPressed.
     */
    protected abstract void onActionBarMenuClick(int menuId);

    @Override
    public void onBackPressed() {
        boolean hasFinish = false;
        // super.onBackPressed is never called, so the activity only closes when the current step
        // asks for it.
        if (getStepView(currentStep).needFinish()) {
            for (SlideView slide : stepViews) {
                if (slide != null) {
                    slide.onDestroyActivity();
                }
            }
            hasFinish = true;
        } else {
            getStepView(currentStep).onBackPressed();
        }

        if (hasFinish) {
            needFinishActivity();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Vertical container: action bar first, then the scroll view taking the remaining space.
        LinearLayout actionBarLayer = new ActionBarLayout.LinearLayoutContainer(this);

        ActionBar myActionBar = new ActionBar(this);

        actionBarLayer.addView(myActionBar);

        ScrollView scrollView = new ScrollView(this);
        // Lets the frame stretch to the full viewport height when a step's content is shorter.
        scrollView.setFillViewport(true);
        actionBarLayer.addView(scrollView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        FrameLayout frameLayout = new FrameLayout(this);
        scrollView.addView(frameLayout);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
        layoutParams.width = LayoutHelper.MATCH_PARENT;
        layoutParams.height = LayoutHelper.MATCH_PARENT;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        frameLayout.setLayoutParams(layoutParams);


        // A null or empty list leaves stepViews empty, and onCreate later throws on stepViews.get.
        List<StepView> stepViewList = onCreateStepViews();
        if (stepViewList != null && stepViewList.size() > 0) {
            stepViews.addAll(stepViewList);
        }

        final int totalCount = stepViews.size();
        final int defaultCount = getFirstShowStepPage();
        for (int pageNum = 0; pageNum < totalCount; pageNum++) {
            StepView stepView = stepViews.get(pageNum);
            stepView.setVisibility(defaultCount == pageNum ? View.VISIBLE : View.GONE);
            frameLayout.addView(stepView);
            // The cast holds because the parent is a FrameLayout, which gives its children
            // FrameLayout.LayoutParams.
            FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) stepView.getLayoutParams();
            layoutParams2.width = LayoutHelper.MATCH_PARENT;
            layoutParams2.height = LayoutHelper.MATCH_PARENT;
            layoutParams2.gravity = Gravity.TOP | Gravity.LEFT;
            stepView.setLayoutParams(layoutParams2);
        }

        setContentView(actionBarLayer, myActionBar);

        myActionBar = getMyActionBar();
        String baseTitle = getString(R.string.app_name);
        setActionBarTitle(myActionBar, baseTitle);

        //ActionBar的回调
        myActionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the action bar's back button and takes the same path as the system back
                // key.
                if (id == -1) {
                    StepByStepActivity.this.onBackPressed();
                } else {
                    StepByStepActivity.this.onActionBarMenuClick(id);
                }
            }
        });

        currentStep = defaultCount;
        StepView firstStepView = stepViews.get(currentStep);
        // Replaces the app-name title with the shown step's header.
        myActionBar.setTitle(firstStepView.getHeaderName());

        for (int i = 0; i < totalCount; i++) {
            StepView stepView = stepViews.get(i);
            if (currentStep == i) {
                // A null drawable hides the back arrow for steps that don't want it.
                myActionBar.setBackButtonDrawable(stepView.needBackButton() ? new BackDrawable(false) : null);
                stepView.setVisibility(View.VISIBLE);
                // onPageChanged runs once here, for the starting step only.
                onPageChanged(currentStep);
            } else {
                stepView.setVisibility(View.GONE);
            }
        }
    }

    protected abstract List<StepView> onCreateStepViews();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Steps already told in onBackPressed are told again here.
        for (SlideView slide : stepViews) {
            if (slide != null) {
                slide.onDestroyActivity();
            }
        }
    }

    /**
     * Default no-op, called from onCreate with the starting index.
     */
    protected void onPageChanged(int pageNum) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveSelfArgs(outState);
    }

    /**
     * Steps 0 through currentStep save state, e.g. currentStep 2 saves steps 0, 1 and 2; the
     * result goes to shared preferences, not outState, and any exception is logged and swallowed.
     */
    public void saveSelfArgs(Bundle outState) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("currentViewNum", currentStep);
            for (int i = 0; i <= currentStep; i++) {
                SlideView slideView = getStepView(i);
                if (slideView != null) {
                    slideView.saveStateParams(bundle);
                }
            }

            SharedPreferences sharedPreferences = getSharedPreferences("step_by_step", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Clearing first stops keys from an earlier save from lingering.
            editor.clear();
            saveBundleToEditor(bundle, editor, null);
            // commit writes synchronously, so the data is stored before the method returns.
            editor.commit();
        } catch (Exception e) {
            FileLog.e("stepapp", e);
        }
    }


    abstract public static class StepView extends SlideView {

        public StepView(Context context) {
            super(context);
        }

        /**
         * Returning true makes back end the activity; the default false passes back to this step's
         * onBackPressed.
         */
        public boolean needFinish() {
            return false;
        }

    }
}
