/*
 * Empty abstract base activity for this library's screens, over the framework's action-bar
 * activity.
 */
package com.welritor.rhealth.library.ui.base;

import com.welritor.android.ui.base.BaseActionBarActivity;

public abstract class BaseActivity extends BaseActionBarActivity {
}
