/*
 * One horizontal row for a single health indicator: an icon, the indicator's display name, its
 * measured value with unit, and a status text showing the gap to the member's standard value. The
 * constructor builds all children once from healthKey. setValue later fills the value and status
 * views for a given FamilyMember and colors the status by the level HealthIndicator reports. Only
 * the fat, water, muscle, bones, calorie and BMI codes get an icon.
 */
package com.welritor.rhealth.ui.cell;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.avatar.HealthIndicator;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.library.util2.NumberChecks;
import com.welritor.rhealth.xszk.R;

import java.text.DecimalFormat;

public class HealthItemCell extends LinearLayout {

    /**
     * Indicator code compared against HealthIndicator codes; it must be non-null because init
     * calls equals on it. Changing it through setHealthKey affects only later setValue calls, not
     * the icon or name already built.
     */
    private String healthKey;
    private TextView valueView;
    private TextView standardView;

    public HealthItemCell(Context context, String healthKey) {
        super(context);
        this.healthKey = healthKey;
        init(context);
    }

    private void init(Context context) {

        setOrientation(LinearLayout.HORIZONTAL);

        String healthItemName = HealthIndicator.getDisplayName(healthKey);

        // -1 marks "no icon". Keys outside the six matched codes leave the ImageView empty, but it
        // still takes its fixed slot, so the names stay aligned.
        int iconId = -1;
        if (healthKey.equals(HealthIndicator.FAT.getCode())) {
            iconId = R.drawable.fat;
        } else if (healthKey.equals(HealthIndicator.WATER.getCode())) {
            iconId = R.drawable.water;
        } else if (healthKey.equals(HealthIndicator.MUSCLE.getCode())) {
            iconId = R.drawable.muscle;
        } else if (healthKey.equals(HealthIndicator.BONES.getCode())) {
            iconId = R.drawable.bone;
        } else if (healthKey.equals(HealthIndicator.CALORIE.getCode())) {
            iconId = R.drawable.kcal;
        } else if (healthKey.equals(HealthIndicator.BMI.getCode())) {
            iconId = R.drawable.bmi;
        }

        ImageView iconView = new ImageView(context);
        addView(iconView, LayoutHelper.createLinear(24, 24, 16, 8, 16, 8));

        TextView nameTextView = new TextView(context);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameTextView.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));
        nameTextView.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(nameTextView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, 16, 0));

        if (iconId != -1) {
            iconView.setImageResource(iconId);
        }
        // The name text stays blank when HealthIndicator has no display name for the key.
        if (healthItemName != null) {
            nameTextView.setText(healthItemName);
        }

        valueView = new TextView(context);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        valueView.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));
        valueView.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(valueView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        standardView = new TextView(context);
        standardView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        standardView.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_700));
        standardView.setGravity(Gravity.CENTER_VERTICAL);
        // Status view, filled and colored only by setValue.
        this.addView(standardView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 16, 0, 16, 0));

    }

    public String getHealthKey() {
        return healthKey;
    }

    public void setHealthKey(String healthKey) {
        this.healthKey = healthKey;
    }

    public void setValue(String value, FamilyMember familyMember) {

        // Non-numeric input returns early and leaves whatever value and status were shown before;
        // it also guards Float.parseFloat below.
        if (!NumberChecks.isNumber(value)) {
            return;
        }

        String valueUnit = HealthIndicator.getUnit(healthKey);
        valueView.setText(value + " " + valueUnit);

        // 骨头值与热量不给出状态
        if (healthKey.equals(HealthIndicator.BONES.getCode()) || healthKey.equals(HealthIndicator.CALORIE.getCode())) {
            // For these two keys the status view keeps its previous text and color.
            return;
        }

        float valueF = Float.parseFloat(value);
        // level drives the color, levelName is the word shown, and standardValue is the reference
        // for the gap; all three depend on the family member.
        int level = HealthIndicator.getLevel(healthKey, valueF, familyMember);
        String levelName = HealthIndicator.getStatus(healthKey, valueF, familyMember);
        float standardValue = HealthIndicator.getStandardValue(healthKey, familyMember);

        // Level 5 is green, above 5 is red, 0 to 4 is blue, and any negative level is grey.
        if (level > 5) {
            standardView.setTextColor(getResources().getColor(com.welritor.android.R.color.md_red_400));
        } else if (level == 5) {
            standardView.setTextColor(getResources().getColor(com.welritor.android.R.color.md_green_400));
        } else if (level < 5 && level >= 0) {
            standardView.setTextColor(getResources().getColor(com.welritor.android.R.color.md_blue_300));
        } else {
            standardView.setTextColor(getResources().getColor(com.welritor.android.R.color.md_grey_500));
        }

        DecimalFormat df = new DecimalFormat("0.00");
        // Example: a value of 22.5 against a standard of 21.0 gives a gap of 1.5, shown as "+1.50
        // " plus the level name. A value of 19.0 gives "-2.00", whose minus sign comes from the
        // format itself.
        float gap = valueF - standardValue;
        String gapString = df.format(gap);
        if (gap > 0) {
            gapString = "+" + df.format(gap);
        }

        // An exact zero gap shows only the level name, with no "0.00".
        if (gap == 0) {
            standardView.setText(levelName);
        } else {
            standardView.setText(gapString + " " + levelName);
        }

    }

}
