/*
 * Lazily creates one process-wide instance holding the relationship labels and the height and
 * weight unit codes with their display texts from app resources, plus the current user's chosen
 * units. The constructor reads the arrays first and then calls loadFromDb, which takes the units
 * from the stored own-user record when one exists. Callers build spinner options from the unit
 * arrays and ask for the index of the chosen unit. The index getters fall back to the first unit,
 * and store it, when nothing matches.
 */
package com.welritor.rhealth.config;

import android.content.res.Resources;
import android.text.TextUtils;

import com.welritor.android.ApplicationLoader;
import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.library.ui.adapter.SpinnerAdapter;
import com.welritor.rhealth.xszk.R;

import java.util.ArrayList;
import java.util.List;

public class UserConfig {

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed instance.
     */
    private static volatile UserConfig instance;

    public final String[] relationships;
    public final String[] heightUnits;
    public final String[] heightUnitsText;
    public final String[] weightUnits;
    public final String[] weightUnitsText;
    private String heightUnit;
    private String weightUnit;

    private UserConfig() {
        final Resources cResources = ApplicationLoader.applicationContext.getResources();

        relationships = cResources.getStringArray(R.array.user_relation_ship);

        heightUnits = cResources.getStringArray(R.array.heightUnits);
        heightUnitsText = cResources.getStringArray(R.array.heightUnitsText);

        weightUnits = cResources.getStringArray(R.array.weightUnits);
        weightUnitsText = cResources.getStringArray(R.array.weightUnitsText);

        loadFromDb();
    }

    /**
     * The lock is taken only while instance is null; the re-check inside stops two threads from
     * both constructing, and the local copy avoids a second volatile read.
     */
    public static UserConfig getInstance() {
        UserConfig localInstance = instance;
        if (localInstance == null) {
            synchronized (UserConfig.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new UserConfig();
                }
            }
        }
        return localInstance;
    }

    /**
     * Only entries 0 and 1 are used, so each unit array and its text array must hold at least two
     * entries in matching order.
     */
    public List<SpinnerAdapter.OptionItem> getHeightUnitOptions() {
        List<SpinnerAdapter.OptionItem> items = new ArrayList<>();
        items.add(new SpinnerAdapter.OptionItem(heightUnits[0], heightUnitsText[0]));
        items.add(new SpinnerAdapter.OptionItem(heightUnits[1], heightUnitsText[1]));
        return items;
    }

    public List<SpinnerAdapter.OptionItem> getWeightUnitOptions() {
        List<SpinnerAdapter.OptionItem> items = new ArrayList<>();
        items.add(new SpinnerAdapter.OptionItem(weightUnits[0], weightUnitsText[0]));
        items.add(new SpinnerAdapter.OptionItem(weightUnits[1], weightUnitsText[1]));
        return items;
    }

    /**
     * Linear search of the codes. An empty or unmatched unit, such as a stored code missing from
     * heightUnits, resets heightUnit to heightUnits[0] and returns 0, so later calls match at
     * index 0.
     */
    public int getHeightUnitIndex() {
        if (!TextUtils.isEmpty(heightUnit)) {
            for (int i = 0; i < heightUnits.length; i++) {
                if (TextUtils.equals(heightUnits[i], heightUnit)) {
                    return i;
                }
            }
        }
        heightUnit = heightUnits[0];
        return 0;
    }

    /**
     * Same rule as getHeightUnitIndex, applied to weight.
     */
    public int getWeightUnitIndex() {
        if (!TextUtils.isEmpty(weightUnit)) {
            for (int i = 0; i < weightUnits.length; i++) {
                if (TextUtils.equals(weightUnits[i], weightUnit)) {
                    return i;
                }
            }
        }
        weightUnit = weightUnits[0];
        return 0;
    }

    /**
     * With no own-user row the previous units are kept (null on first construction), and the index
     * getters then fall back to the first unit; otherwise the units come from a FamilyMember built
     * from that row's id.
     */
    public void loadFromDb() {
        HomeUserEntity my = DBInterface.instance().loadMy();
        if (my != null) {
            FamilyMember familyMember = new FamilyMember(my.getId());
            heightUnit = familyMember.getHeightUnit();
            weightUnit = familyMember.getWeightUnit();
        }
    }
}
