/*
 * Holds one shared, mutable static list of Activity instances; nothing here adds to it.
 */
package com.welritor.rhealth.avatar;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    public static final List<Activity> activities = new ArrayList<>();
}
