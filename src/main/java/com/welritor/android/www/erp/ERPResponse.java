package com.welritor.android.www.erp;

/**
 * An ERP answer: its data, or the error that it carries.
 */
public class ERPResponse {

    public Object data;
    public ERPException error;
}
