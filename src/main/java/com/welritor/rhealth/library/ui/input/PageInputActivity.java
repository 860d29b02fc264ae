/*
 * Base input activity that chooses a page view for each input key. Keys 103, 108, 110 and 111 get
 * a text input page, 104 a date page, 109 a time page and 105 an option page. Each call creates a
 * new page and passes this activity as both constructor arguments.
 */
package com.welritor.rhealth.library.ui.input;

import com.welritor.android.ui.input.PageInputBaseActivity;
import com.welritor.android.ui.input.pages.InputPage;
import com.welritor.rhealth.library.ui.input.pages.DatePage;
import com.welritor.rhealth.library.ui.input.pages.OptionPage;
import com.welritor.rhealth.library.ui.input.pages.TimePage;
import com.welritor.rhealth.library.ui.input.pages.TextInputPage2;

public abstract class PageInputActivity<V extends InputPage> extends PageInputBaseActivity<V> {

    /**
     * Toggling a page does nothing here.
     */
    @Override
    protected void onTogglePage(int key, int t) {

    }

    @Override
    protected InputPage onCreateInputItemView(int key) {
        InputPage pageView;
        switch (key) {
            case 103:
            case 108:
            case 110:
            case 111:
                pageView = new TextInputPage2(this, this);
                break;
            case 104:
                pageView = new DatePage(this, this);
                break;
            case 109:
                pageView = new TimePage(this, this);
                break;
            case 105:
                pageView = new OptionPage(this, this);
                break;
            // Any other key yields null.
            default:
                pageView = null;
        }
        return pageView;
    }

}
