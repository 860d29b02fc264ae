package com.welritor.rhealth.ui.components.weelview;

/**
 * Told which item of a wheel was tapped.
 */
public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
