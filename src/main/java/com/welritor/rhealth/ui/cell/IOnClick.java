/*
 * Single-method callback for a click that carries no arguments.
 */
package com.welritor.rhealth.ui.cell;

public interface IOnClick {
    void onClick();
}
