package com.welritor.android.www.x;

/**
 * An XDelegate that is told apart when the server refuses the sign-in.
 */
public interface XAuthDelegate extends XDelegate {

    void unAuth();
}
