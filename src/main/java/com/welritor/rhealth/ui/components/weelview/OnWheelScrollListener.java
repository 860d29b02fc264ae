package com.welritor.rhealth.ui.components.weelview;

/**
 * Told when a wheel starts being dragged and when it settles on an item.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
