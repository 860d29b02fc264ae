/*
 * Empty abstract activity that adds nothing to this package's BaseActivity.
 */
package com.welritor.rhealth.library.ui.base;

public abstract class DarkActionBarActivity extends BaseActivity {


}
