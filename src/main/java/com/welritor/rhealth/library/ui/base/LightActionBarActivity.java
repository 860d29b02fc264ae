package com.welritor.rhealth.library.ui.base;

/**
 * Marker base for activities using a light action bar.
 */
public abstract class LightActionBarActivity extends BaseActivity {
}
