/*
 * Lets a tab view update itself when BottomCell marks it selected.
 */
package com.welritor.rhealth.ui.components;

public  interface ITabCell {

    void onSelectChanged(boolean isSelect);
}
