/*
 * Marker type for plain input pages; it declares nothing beyond InputPage2.
 */
package com.welritor.rhealth.library.ui.input.page;

public interface SimpleInputPage extends InputPage2 {
}
