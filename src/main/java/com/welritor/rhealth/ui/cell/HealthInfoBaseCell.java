/*
 * Cells implementing this report an integer type and whether they are empty.
 */
package com.welritor.rhealth.ui.cell;

public interface HealthInfoBaseCell {
    int getType();

    boolean isEmpty();
}
