/*
 * Hosts a main page and a set of input pages (text, spinner, number) stacked in one FrameLayout,
 * with one page visible at a time. A subclass calls onCreateInputViews after onCreate, because the
 * page container only exists once onCreate has run. That call builds the pages and shows the main
 * page. An input page validates what the user typed, stores it on its StepItem and returns to the
 * main page through showPage with a KEY/VALUE bundle, which becomes the main page's bind
 * parameter. The action bar's back and done items route to the current page. Saved state is
 * flattened into the "step_by_step" SharedPreferences.
 */
package com.welritor.rhealth.library.ui.base;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.log.FileLog;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenu;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.ActionBar.BackDrawable;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.Components.materialedittext.MaterialEditText;
import com.welritor.rhealth.library.ColorResources;
import com.welritor.rhealth.library.LibraryDrawables;
import com.welritor.rhealth.library.R;
import com.welritor.rhealth.library.util.ThemeColors;
import com.welritor.rhealth.library.ui.adapter.SpinnerAdapter;
import com.welritor.rhealth.library.ui.cell.InputCell;
import com.welritor.rhealth.library.ui.cell.InputSpinnerCell;
import com.welritor.rhealth.library.util2.NumberChecks;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class StepByStepInputActivity<V extends StepPageView> extends DarkActionBarActivity {

    /**
     * Page id -1; always reached through getPage(-1) rather than through the pages array.
     */
    protected V mainPage;
    protected ActionBarMenu actionBarMenu;

    /**
     * Input pages keyed by page id, filled by onCreateInputViews.
     */
    private final SparseArray<StepPageView> pages = new SparseArray<>();

    private FrameLayout pageContainer;

    /**
     * Id of the visible page; -1 means the main page.
     */
    private int currentPageId = -1;

    /**
     * Done item whose visibility follows the current page's needNextButton.
     */
    private ActionBarMenuItem nextMenuItem;

    // Flattens the bundle into the editor; keys of nested bundles are prefixed with the bundle's own key.
    private void writeBundleToEditor(Bundle bundle, SharedPreferences.Editor editor, String group) {
        // Only String and Integer values are written and other types are skipped. Prefixing
        // happens only in those two branches, so a nested bundle is recursed with its bare key as
        // group. The prefix is therefore only the immediate parent's key: {"a":{"b":{"c":"x"}}} is
        // stored as "b_|_c".
        Set<String> keys = bundle.keySet();

        for (String key : keys) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                if (group != null) {
                    key = group + "_|_" + key;
                }
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                if (group != null) {
                    key = group + "_|_" + key;
                }
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Bundle) {
                writeBundleToEditor((Bundle) value, editor, key);
            }
        }
    }


    /**
     * Unknown ids return null from the SparseArray.
     */
    protected StepPageView getPage(int pageId) {
        return pageId == -1 ? mainPage : pages.get(pageId);
    }

    // Page ids: 0 text input, 1 spinner input, 3 number input.
    protected final StepPageView createPage(int pageId) {
        StepPageView contentView = null;
        if (pageId == 0) {
            contentView = new TextInputView(this);
        } else if (pageId == 1) {
            contentView = new SpinnerInputView(this);
        } else if (pageId == 3) {
            contentView = new NumberInputView(this);
        }
        // Any other id yields null.
        return contentView;
    }

    protected abstract V createMainPage();

    /**
     * Free-text page for a TextStep, edited in a single MaterialEditText.
     */
    public class TextInputView extends StepPageView<TextStep> {
        private com.rengwuxian.materialedittext.MaterialEditText editText;

        public TextInputView(Context context) {
            super(context);
            editText = new com.rengwuxian.materialedittext.MaterialEditText(context);
            editText.setBaseColor(0xff212121);
            editText.setPrimaryColor(getResources().getColor(ColorResources.theme_primary_text));
            editText.setFloatingLabel(com.rengwuxian.materialedittext.MaterialEditText.FLOATING_LABEL_NONE);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            editText.setMaxLines(1);
            editText.setSingleLine(true);
            editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            addView(editText, LayoutHelper.createLinear(-1, -2, 16, 32, 16, 8));

            // The keyboard's Done key runs the same validation as the action bar's done item.
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        onNextPressed();
                        return true;
                    }
                    return false;
                }
            });
        }

        @Override
        public void bind(Bundle param, StepItem item) {
            super.bind(param, item);

            if (TextStep.class.cast(this.item).multiLine) {
                editText.setMaxLines(0);
                editText.setSingleLine(false);
            } else {
                editText.setMaxLines(1);
                editText.setSingleLine(true);
            }
            // Limits come from the item's MIN/MAX. For MIN 2 and MAX 10 the hint reads
            // "请输入2-10个字符" ("enter 2-10 characters").
            editText.setMaxCharacters(item.maxLength);
            editText.setMinCharacters(item.minLength);
            editText.setHint("请输入" + item.minLength + "-" + item.maxLength + "个字符");
            // A "VALUE" entry pre-fills the field, and the cursor is placed after its last
            // character.
            if (param != null) {
                if (param.containsKey("VALUE")) {
                    String value = param.getString("VALUE", "");
                    editText.setText(value);
                    editText.setSelection(value.length());
                }
            }
        }

        @Override
        public String getHeaderName() {
            return item.name;
        }

        @Override
        public void onNextPressed() {
            String value = editText.getText().toString();

            if (value.length() <= editText.getMaxCharacters() && value.length() >= editText.getMinCharacters()) {
                item.setValue(value);
                Bundle bundle = new Bundle();
                bundle.putString("KEY", item.key);
                bundle.putString("VALUE", item.value);
                onGoBack(bundle);
                AndroidUtilities.hideKeyboard(editText);
            } else {
                needShowAlert("操作提示", "请输入规定范围内的内容长度");
            }
        }

        /**
         * Slides back to the main page with the result as its bind parameter; the main page
         * receives a null item.
         */
        protected void onGoBack(Bundle bundle) {
            showPage(-1, true, bundle, null, true);
        }

        @Override
        public void onBackPressed() {
            AndroidUtilities.hideKeyboard(editText);
            showPage(-1, true, null, null, true);
        }

        @Override
        public void onDestroyActivity() {

        }

        @Override
        public boolean needBackButton() {
            return true;
        }

        @Override
        public boolean needNextButton() {
            return true;
        }

        @Override
        public void onShow() {

        }

        @Override
        public void restoreStateParams(Bundle bundle) {

        }

        @Override
        public void saveStateParams(Bundle bundle) {

        }
    }

    /**
     * Choice page with two fixed options: id "0" for male and id "1" for female.
     */
    public class SpinnerInputView extends StepPageView<SpinnerStep> {
        private InputSpinnerCell spinnerCell;

        public SpinnerInputView(Context context) {
            super(context);
            spinnerCell = new InputSpinnerCell(context);
            spinnerCell.setNeedDivider(false);
            spinnerCell.setEnableEdit(true);
            List<SpinnerAdapter.OptionItem> listItems = new ArrayList<>();
            listItems.add(new SpinnerAdapter.OptionItem("0", getString(R.string.male)));
            listItems.add(new SpinnerAdapter.OptionItem("1", getString(R.string.female)));
            // Index 0 is preselected, and bind does not change the selection from a passed value.
            spinnerCell.setItems(listItems, 0);

            addView(spinnerCell, LayoutHelper.createLinear(-1, -2, 16, 32, 16, 8));
        }

        @Override
        public void bind(Bundle param, StepItem item) {
            super.bind(param, item);
        }

        @Override
        public String getHeaderName() {
            return item.name;
        }

        @Override
        public void onNextPressed() {
            SpinnerAdapter.OptionItem option = spinnerCell.getValue();
            item.setValue(option.label.toString());
            Bundle bundle = new Bundle();
            bundle.putString("KEY", item.key);
            bundle.putString("VALUE", item.value);
            onGoBack(bundle);
        }

        protected void onGoBack(Bundle bundle) {
            showPage(-1, true, bundle, null, true);
        }

        @Override
        public void onBackPressed() {
            showPage(-1, true, null, null, true);
        }

        @Override
        public void onDestroyActivity() {

        }

        @Override
        public boolean needBackButton() {
            return true;
        }

        @Override
        public boolean needNextButton() {
            return true;
        }

        @Override
        public void onShow() {

        }

        @Override
        public void restoreStateParams(Bundle bundle) {

        }

        @Override
        public void saveStateParams(Bundle bundle) {

        }
    }

    /**
     * Numeric page whose unit choices come from the bind parameter's "UNIT" list.
     */
    public class NumberInputView extends StepPageView<NumberStep> {
        private InputCell inputCell;
        /**
         * Reused across binds and cleared only when a new "UNIT" entry arrives.
         */
        private List<SpinnerAdapter.OptionItem> units = new ArrayList<>();

        public NumberInputView(Context context) {
            super(context);
            inputCell = new InputCell(context);
            inputCell.setEnableEdit(true);
            inputCell.setInputType(InputType.TYPE_CLASS_NUMBER);
            addView(inputCell, LayoutHelper.createLinear(-1, -2, 16, 32, 16, 8));

            MaterialEditText editText = inputCell.getInputView();
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        onNextPressed();
                        return true;
                    }
                    return false;
                }
            });
        }

        @Override
        public void bind(Bundle param, StepItem item) {
            super.bind(param, item);
            inputCell.setMultiline(NumberStep.class.cast(this.item).multiline);
            inputCell.setValueHint("请输入" + item.minLength + "-" + item.maxLength + "位数字");
            MaterialEditText editText = inputCell.getInputView();
            editText.setMaxCharacters(item.maxLength);
            editText.setMinCharacters(item.minLength);
            if (param != null) {
                // Each unit string becomes an option whose id is its index: ["cm","m"] gives
                // "0"→"cm" and "1"→"m", with the first one selected. A null list leaves no
                // options.
                if (param.containsKey("UNIT")) {
                    units.clear();
                    List<String> values = param.getStringArrayList("UNIT");
                    if (values != null) {
                        for (int i = 0; i < values.size(); i++) {
                            units.add(new SpinnerAdapter.OptionItem("" + i, values.get(i)));
                        }
                    }
                    inputCell.setItems(units, 0);
                }
                if (param.containsKey("VALUE")) {
                    String value = param.getString("VALUE", "");
                    editText.setText(value);
                    editText.setSelection(value.length());
                }
            }
        }

        @Override
        public String getHeaderName() {
            return item.name;
        }

        @Override
        public void onNextPressed() {
            String value = inputCell.getValue();
            MaterialEditText editText = inputCell.getInputView();
            if (value.length() <= editText.getMaxCharacters() && value.length() >= editText.getMinCharacters()) {
                if (!NumberChecks.isNumber(value)) {
                    needShowAlert("操作提示", "请输入正确的数字");
                    return;
                }
                // The unit is appended to the stored value, for example "170 / cm".
                item.setValue(value + " / " + inputCell.getUnit().label);
                Bundle bundle = new Bundle();
                bundle.putString("KEY", item.key);
                bundle.putString("VALUE", item.value);
                onGoBack(bundle);
                AndroidUtilities.hideKeyboard(inputCell);
            } else {
                needShowAlert("操作提示", "请输入规定范围内的数字长度");
            }
        }

        protected void onGoBack(Bundle bundle) {
            showPage(-1, true, bundle, null, true);
        }

        @Override
        public void onBackPressed() {
            // The keyboard is hidden before the page slides away, and the typed value is
            // discarded.
            AndroidUtilities.hideKeyboard(inputCell);
            showPage(-1, true, null, null, true);
        }

        @Override
        public void onDestroyActivity() {

        }

        @Override
        public boolean needBackButton() {
            return true;
        }

        @Override
        public boolean needNextButton() {
            return true;
        }

        @Override
        public void onShow() {

        }

        @Override
        public void restoreStateParams(Bundle bundle) {

        }

        @Override
        public void saveStateParams(Bundle bundle) {

        }
    }

    // Switches to the given page; when animated, the pages slide horizontally, reversed when going back.
    public void showPage(final int page, final boolean animated, Bundle param, StepItem item, final boolean back) {
        // A call with animated set to false, or on SDK 13 and below, takes the instant switch
        // below.
        if (animated && Build.VERSION.SDK_INT > 13) {
            final StepPageView outView = getPage(currentPageId);
            final StepPageView newView = getPage(page);
            ActionBar actionBar = getMyActionBar();
            // The id is updated before bind so that onPageChanged sees the new page. The input
            // pages' getHeaderName reads the item stored by bind, so bind must run before the
            // title is set.
            currentPageId = page;
            actionBar.setBackButtonDrawable(newView.needBackButton() ? new BackDrawable(false) : null);
            onPageChanged(currentPageId);
            newView.bind(param, item);
            setActionBarTitle(actionBar, newView.getHeaderName());
            actionBar.setBackgroundColor(ThemeColors.textPrimaryColor);
            nextMenuItem.setVisibility(newView.needNextButton() ? View.VISIBLE : View.GONE);
            newView.onShow();

            // With a 1080px-wide display, going forward places the new page at x=1080 and slides
            // it to 0 while the old page moves to -1080. Going back mirrors this, so the new page
            // starts at -1080 and the old page moves to +1080.
            int width = AndroidUtilities.displaySize.x;
            if (back) {
                width = -width;
            }
            newView.setX(width);
            outView.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The old page is hidden and its offset reset, so it starts at x=0 the next
                    // time it is shown.
                    outView.setVisibility(View.GONE);
                    outView.setX(0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).setDuration(300).translationX(!back ? -AndroidUtilities.displaySize.x : AndroidUtilities.displaySize.x).start();
            newView.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The new page becomes visible only when its slide starts, which avoids a
                    // frame drawn at its final spot.
                    newView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).setDuration(300).translationX(0).start();
        } else {
            // Instant switch. The old page is hidden before currentPageId changes. When page
            // equals the current id, as in the initial call from onCreateInputViews, the same page
            // is hidden and then shown again.
            StepPageView view = getPage(page);

            ActionBar actionBar = getMyActionBar();
            actionBar.setBackButtonDrawable(view.needBackButton() ? new BackDrawable(false) : null);
            actionBar.setBackgroundColor(ThemeColors.textPrimaryColor);
            getPage(currentPageId).setVisibility(View.GONE);
            currentPageId = page;
            onPageChanged(currentPageId);
            view.bind(param, item);
            view.setVisibility(View.VISIBLE);
            setActionBarTitle(actionBar, view.getHeaderName());
            nextMenuItem.setVisibility(view.needNextButton() ? View.VISIBLE : View.GONE);
            view.onShow();
        }
    }

    /**
     * Hook run just before finish() when back leaves the activity; it does nothing by default.
     */
    public void needFinishActivity() {

    }

    /**
     * A null text shows nothing, and the "确定" (OK) button only dismisses the dialog.
     */
    public void needShowAlert(String title, String text) {
        if (text == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton("确定", null);
        showDialog(builder.create());
    }

    /**
     * Receives action bar ids other than -1 (back) and 0 (done).
     */
    protected void onActionBarMenuClick(int menuId) {

    }

    @Override
    public void onBackPressed() {
        boolean finished = false;
        if (currentPageId == -1) {
            finished = true;
        } else {
            if (getPage(currentPageId).needFinish()) {
                int pageSize = pages.size();
                for (int i = 0; i < pageSize; i++) {
                    pages.get(i).onDestroyActivity();
                }
                finished = true;
            } else {
                getPage(currentPageId).onBackPressed();
            }
        }
        if (finished) {
            needFinishActivity();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarLayout.LinearLayoutContainer linearLayout = new ActionBarLayout.LinearLayoutContainer(this);
        final ActionBar actionBar = new ActionBar(this);
        linearLayout.addView(actionBar);

        pageContainer = new FrameLayout(this);
        linearLayout.addView(pageContainer, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(linearLayout, actionBar);
        setActionBarTitle(actionBar, getString(R.string.app_name));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    onBackPressed();
                } else {
                    onActionBarMenuClick(id);
                }
            }
        });
        setContentView(linearLayout, actionBar);
        setActionBarTitle(actionBar, getString(R.string.app_name));

        actionBarMenu = actionBar.createMenu();
        // Item id 0 is the done button handled in the listener below.
        nextMenuItem = actionBarMenu.addItem(0, LibraryDrawables.ic_done);

        // This listener is the one in effect: -1 runs back, 0 runs the current page's
        // onNextPressed, and any other id goes to onActionBarMenuClick.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    onBackPressed();
                } else if (id == 0) {
                    getPage(currentPageId).onNextPressed();
                } else {
                    onActionBarMenuClick(id);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainPage != null) {
            mainPage.onDestroyActivity();
        }
        int size = pages.size();
        for (int i = 0; i < size; i++) {
            if (pages.valueAt(i) != null) {
                pages.valueAt(i).onDestroyActivity();
            }
        }
    }

    /**
     * Hook called with the new page id after currentPageId changes and before the page is bound.
     */
    protected void onPageChanged(int pageId) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveSelfArgs(outState);
    }

    /**
     * The bundle holds "currentViewNum" and the current page's state. When an input page is
     * current, it also holds the main page's state, and the check avoids saving the main page
     * twice. The editor is cleared first, so only the latest snapshot remains. commit writes
     * synchronously, and any exception is logged rather than thrown.
     */
    public void saveSelfArgs(Bundle outState) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("currentViewNum", currentPageId);
            StepPageView view = getPage(currentPageId);
            view.saveStateParams(bundle);
            if (currentPageId != -1) {
                getPage(-1).saveStateParams(bundle);
            }
            SharedPreferences preferences = getSharedPreferences("step_by_step", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            writeBundleToEditor(bundle, editor, null);
            editor.commit();
        } catch (Exception e) {
            FileLog.e("welritor", e);
        }
    }

    /**
     * Calling this again rebuilds everything from scratch. For duplicate ids in the array,
     * SparseArray.put keeps only the last view created.
     */
    protected final void onCreateInputViews(int[] pages) {
        StepPageView pageView;

        this.pages.clear();
        pageContainer.removeAllViews();
        mainPage = createMainPage();
        mainPage.setVisibility(View.GONE);
        pageContainer.addView(mainPage, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));

        for (int pageId : pages) {
            this.pages.put(pageId, createPage(pageId));
        }

        int count = this.pages == null ? 0 : this.pages.size();
        for (int i = 0; i < count; i++) {
            pageView = this.pages.valueAt(i);
            pageView.setVisibility(View.GONE);
            pageContainer.addView(pageView);
            // addView without params gives the child the FrameLayout's default params, so this
            // cast holds.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pageView.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            pageView.setLayoutParams(layoutParams);
        }
        ActionBar actionBar = getMyActionBar();
        actionBar.setBackButtonDrawable(mainPage.needBackButton() ? new BackDrawable(false) : null);
        actionBar.setTitle(mainPage.getHeaderName());
        // Starting at -1 makes showPage hide and then re-show the main page, which binds it with a
        // null parameter and item.
        currentPageId = -1;
        showPage(currentPageId, false, null, null, false);
    }

}
