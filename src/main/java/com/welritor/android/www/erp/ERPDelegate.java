package com.welritor.android.www.erp;

/**
 * Gets an ERP answer's data, or (data null) the failure.
 */
public interface ERPDelegate<T> {

    void run(Object data, Exception e);
}
