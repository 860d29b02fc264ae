/*
 * Passes a fragment manager and a fragment list straight to FragmentViewPagerAdapter and adds no
 * behaviour of its own.
 */
package com.welritor.rhealth.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.welritor.android.ui.adapter.FragmentViewPagerAdapter;

import java.util.List;

public class GridAdapter extends FragmentViewPagerAdapter {

    public GridAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm, fragmentList);
    }
}
