package com.welritor.android.ui.input;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.R;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.ActionBar.BackDrawable;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.android.ui.input.pages.InputPage;
import com.welritor.android.ui.input.pages.PageDelegate;
import com.welritor.android.ui.input.template.IPageTemplate;

/**
 * Shows one page at a time: a main page (key -1) and the input pages it opens with
 * showInputPage, each made once by onCreateInputItemView for its key. An input page's result
 * comes back to the main page, shown again, through its setParams(template, result); both are
 * null when the input page was left without a result. The action bar's back item goes back and
 * its done item (id 0) is the visible page's next.
 */
public abstract class PageInputBaseActivity<V extends InputPage> extends BaseActionBarActivity implements PageDelegate {

    public static final int MAIN_PAGE = -1;

    protected V mainPage;

    private final SparseArray<InputPage> pages = new SparseArray<>();
    private FrameLayout pageContainer;
    private ActionBarMenuItem nextMenuItem;
    private int currentKey = MAIN_PAGE;

    protected abstract V createMainPage();

    /**
     * Makes the input page for a key, or null when the key has none.
     */
    protected abstract InputPage onCreateInputItemView(int key);

    /**
     * Called when the page of key has replaced the page of oldKey.
     */
    protected abstract void onTogglePage(int key, int oldKey);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer layout = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        layout.addView(actionBar);
        pageContainer = new FrameLayout(this);
        layout.addView(pageContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        setContentView(layout, actionBar);
        nextMenuItem = actionBar.createMenu().addItem(0, R.drawable.ic_done);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    onBackPressed();
                } else if (id == 0) {
                    getPage(currentKey).onNextPressed();
                }
            }
        });
        mainPage = createMainPage();
        pageContainer.addView(mainPage, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        showPage(MAIN_PAGE, null, null, false, false);
    }

    /**
     * Opens the input page of key for the template; a key with no page opens nothing.
     */
    public void showInputPage(int key, IPageTemplate template, Bundle bundle) {
        showPage(key, template, bundle, true, false);
    }

    @Override
    public void onReturnPage(boolean animated, IPageTemplate template, Bundle result, boolean back) {
        showPage(MAIN_PAGE, template, result, animated, back);
    }

    private InputPage getPage(int key) {
        if (key == MAIN_PAGE) {
            return mainPage;
        }
        InputPage page = pages.get(key);
        if (page == null) {
            page = onCreateInputItemView(key);
            if (page != null) {
                page.setVisibility(View.GONE);
                pages.put(key, page);
                pageContainer.addView(page, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            }
        }
        return page;
    }

    @SuppressWarnings("unchecked")
    private void showPage(int key, IPageTemplate template, Bundle bundle, boolean animated, boolean back) {
        InputPage page = getPage(key);
        if (page == null) {
            return;
        }
        InputPage oldPage = getPage(currentKey);
        int oldKey = currentKey;
        currentKey = key;
        if (oldPage != page) {
            oldPage.setVisibility(View.GONE);
        }
        page.setParams(template, bundle);
        page.setVisibility(View.VISIBLE);
        if (animated) {
            int width = AndroidUtilities.displaySize.x;
            page.setTranslationX(back ? -width : width);
            page.animate().translationX(0).setDuration(300).start();
        }
        ActionBar actionBar = getMyActionBar();
        actionBar.setBackButtonDrawable(page.needBackButton() ? new BackDrawable(false) : null);
        setActionBarTitle(actionBar, page.getHeaderName());
        nextMenuItem.setVisibility(page.needNextButton() ? View.VISIBLE : View.GONE);
        onTogglePage(key, oldKey);
        page.onShow();
    }

    @Override
    public void onBackPressed() {
        if (currentKey == MAIN_PAGE) {
            super.onBackPressed();
        } else {
            getPage(currentKey).onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainPage.onDestroyActivity();
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).onDestroyActivity();
        }
    }
}
