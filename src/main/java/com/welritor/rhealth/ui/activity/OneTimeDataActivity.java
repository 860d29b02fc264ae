/*
 * Shows one measurement's body-composition readings for the session user and rates fat, water,
 * muscle and BMI against fixed ranges. onCreate looks up six AllRateCell views, stores the session
 * user in homeUser, and loads six records at the measureTime passed in the Intent. It writes each
 * raw value to its cell, then parses four of the values as floats and hands them to the update
 * methods. Each update method picks a range by sex and, for fat and water, by age split at 30. It
 * then sends its cell either a standard flag with text or a signed distance to the nearest bound.
 * Bone and calorie cells get values but no status.
 */
package com.welritor.rhealth.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.data.HealthInfoStore;
import com.welritor.rhealth.data.UserSession;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HealthInfoEntity;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.ui.cell.AllRateCell;
import com.welritor.rhealth.xszk.R;

import java.text.DecimalFormat;
import java.util.Calendar;

public class OneTimeDataActivity extends BaseActionBarActivity {


	private AllRateCell fatRate;
	private AllRateCell waterRate;
	private AllRateCell boneRate;
	private AllRateCell muscleRate;
	private AllRateCell kcalRate;
	private AllRateCell bmiRate;
	private HomeUserEntity homeUser;
	/**
	 * Two-decimal pattern used for every distance shown, so a gap of 1.4 prints as "1.40".
	 */
	private DecimalFormat formatter=new DecimalFormat("0.00");

	/**
	 * The normal range is 18.5 to 24.9 inclusive; outside it the text is the distance past the
	 * crossed bound, e.g. bmi 26.3 gives 26.3-24.9 = "+1.40" followed by the heavier string. A NaN
	 * matches no branch and sends an empty, non-standard text.
	 */
	public void updateBmiStatus(float bmi){
		boolean standard=false;
		String value="";
		if (bmi>=18.5&bmi<=24.9){
			standard=true;
			value=getString(R.string.bmi_normal);
		}else if (bmi<18.5){
			value="-"+formatter.format(18.5-bmi)+getString(R.string.is_thiner);
		}else if (bmi>24.9){
			value="+"+formatter.format(bmi-24.9)+getString(R.string.is_heavier);
		}
		bmiRate.setStandardText(standard,value);
	}
	public void updateFatStatus(float fat){
		String value="";
		boolean standard=false;
		// Sex and birthday come from a FamilyMember built from the session user's id, so homeUser
		// must be set (onCreate does this) before any update method runs.
		FamilyMember home_user=new FamilyMember(homeUser.getId());

		//身高不需要
		int height=Integer.parseInt(home_user.getHeight());
		String brithdate=home_user.getBirthday();
		// Age is the current year minus the first four birthday characters, ignoring month and
		// day: birth year Y gives age 30 for all of year Y+30, which still falls in the age<=30
		// group.
		int brithsub=Integer.parseInt(brithdate.substring(0,4));
		Calendar calendar=Calendar.getInstance();
		int nowsub=calendar.get(Calendar.YEAR);
		int sex=Integer.parseInt(home_user.getSex());
		int age=nowsub-brithsub;
		// A zero reading counts as not measured and shows a fixed placeholder, skipping the ranges
		// and the standard flag.
		if (fat==0){
			fatRate.setStandardText("未测量");
		}else{
			// Four groups come from sex code 0 or 1 and the age split at 30; any other sex code
			// matches none and ends with an empty, non-standard text.
			if (age<=30&sex==0){
				if (fat>=17.1&fat<=22.0){
					standard=true;
					value=getString(R.string.standard);
				}else if (fat<17.1){
					// Example: sex 0, age 25, fat 15.0 gives 17.1-15.0 = 2.10, shown as "-2.10"
					// plus the below string.
					value="-"+formatter.format(17.1-fat)+getString(R.string.below);
				}else if (fat>22.0){
					value="+"+formatter.format(fat-22.0)+getString(R.string.over);
				}
			}else if (age>30&sex==0){
				if (fat>=19.1&fat<=24.0){
					standard=true;
					value=getString(R.string.standard);
				}else if (fat<19.1){
					value="-"+formatter.format(19.1-fat)+getString(R.string.below);
				}else if (fat>24.0){
					value="+"+formatter.format(fat-24.0)+getString(R.string.over);
				}
			}else if (age<=30&sex==1){
				if (fat>=23.1&fat<=28.0){
					standard=true;
					value=getString(R.string.standard);
				}else if (fat<23.1){
					value="-"+formatter.format(23.1-fat)+getString(R.string.below);
				}else if (fat>28.0){
					value="+"+formatter.format(fat-28.0)+getString(R.string.over);
				}
			}else if (age>30&sex==1){
				if (fat>=23.1&fat<=30.0){
					standard=true;
					value=getString(R.string.standard);
				}else if (fat<23.1){
					value="-"+formatter.format(23.1-fat)+getString(R.string.below);
				}else if (fat>30.0){
					value="+"+formatter.format(fat-30.0)+getString(R.string.over);
				}
			}

			fatRate.setStandardText(standard,value);
		}
	}
	public void updateMuscleStatus(float muscle){
		boolean standard=false;
		String value="";
		FamilyMember home_user=new FamilyMember(homeUser.getId());
		int sex=Integer.parseInt(home_user.getSex());
		// Zero again means not measured and shows the placeholder without a standard flag.
		if (muscle==0){
			muscleRate.setStandardText("未测量");
		}else{
			// Muscle ranges depend only on sex: code 1 uses 25 to 28 and code 0 uses 31 to 34;
			// e.g. muscle 35 with sex 0 gives 35-34 = "+1.00".
			if (sex==1){
				if (muscle<=28f&muscle>=25f){
					standard=true;
					value=getString(R.string.standard);
				}else if (muscle<25f){
					value="-"+formatter.format(25f-muscle)+getString(R.string.below);
				}else if (muscle>28f){
					value="+"+formatter.format(muscle-28f)+getString(R.string.over);
				}
			}else if (sex==0){
				if (muscle<=34f&muscle>=31f){
					standard=true;
					value=getString(R.string.standard);
				}else if (muscle<31f){
					value="-"+formatter.format(31f-muscle)+getString(R.string.below);
				}else if (muscle>34f){
					value="+"+formatter.format(muscle-34f)+getString(R.string.over);
				}
			}

			muscleRate.setStandardText(standard,value);
		}
	}
	/**
	 * Uses the same age and sex grouping as updateFatStatus, with water ranges instead; e.g. sex
	 * 1, age 40, water 47.0 gives 48.1-47.0 = "-1.10".
	 */
	public void updateWaterStatus(float water){
		FamilyMember home_user=new FamilyMember(homeUser.getId());
		boolean standard=false;
		//身高不需要
		int height=Integer.parseInt(home_user.getHeight());
		String brithdate=home_user.getBirthday();
		int brithsub=Integer.parseInt(brithdate.substring(0,4));
		Calendar calendar=Calendar.getInstance();
		int nowsub=calendar.get(Calendar.YEAR);
		int sex=Integer.parseInt(home_user.getSex());
		int age=nowsub-brithsub;
		String value="";
		// A zero reading shows the not-measured placeholder, as in the other update methods.
		if (water==0){
			waterRate.setStandardText("未测量");
		}else {
			if (age<=30&sex==0){
				if (water>=53.6f&water<=57f){
					standard=true;
					value=getString(R.string.standard);
				}else if (water<53.6){
					value="-"+formatter.format(53.6-water)+getString(R.string.below);
				}else if (water>57f){
					value="+"+formatter.format(water-57.0)+getString(R.string.over);
				}
			}else if (age>30&sex==0){
				if (water>=52.3f&water<=55.6f){
					standard=true;
					value=getString(R.string.standard);
				}else if (water<52.3){
					value="-"+formatter.format(52.3-water)+getString(R.string.below);
				}else if (water>55.6){
					value="+"+formatter.format(water-55.6)+getString(R.string.over);
				}
			}else if (age<=30&sex==1){
				if (water>=49.5f&water<=52.9f){
					standard=true;
					value=getString(R.string.standard);
				}else if (water<49.5){
					value="-"+formatter.format(49.5-water)+getString(R.string.below);
				}else if (water>52.9){
					value="+"+formatter.format(water-52.9)+getString(R.string.over);
				}
			}else if (age>30&sex==1){
				if (water>=48.1f&water<=51.5f){
					standard=true;
					value=getString(R.string.standard);
				}else if (water<48.1){
					value="-"+formatter.format(48.1-water)+getString(R.string.below);
				}else if (water>51.5){
					value="+"+formatter.format(water-51.5)+getString(R.string.over);
				}
			}
			waterRate.setStandardText(standard,value);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be inflated here, before the findViewById calls below, or they find no
		// cells.
		setContentView(R.layout.one_time_data_layout, com.welritor.android.R.id.action_bar);
		getMyActionBar().setTitle(getString(R.string.Other_physical_indicators));
		getMyActionBar().setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
			@Override
			public void onItemClick(int id) {
				super.onItemClick(id);
				// The action bar reports its back item as id -1, which closes the screen.
				if (id == -1) {
					finish();
				}
			}
		});
		fatRate = (AllRateCell)this.findViewById(R.id.fat_rate);
		waterRate = (AllRateCell)this.findViewById(R.id.water_rate);
		boneRate = (AllRateCell)this.findViewById(R.id.bone_rate);
		muscleRate = (AllRateCell)this.findViewById(R.id.muscle_rate_rate);
		kcalRate = (AllRateCell)this.findViewById(R.id.kcal_rate);
		bmiRate = (AllRateCell)this.findViewById(R.id.bmi_rate);
		Intent intent=this.getIntent();
		// A missing extra yields -1, which is passed unchanged to every record lookup.
		long measureTime=intent.getLongExtra("measureTime", -1);

		// Assigned before any update call because those methods read homeUser.
		this.homeUser= UserSession.getInstance().getUser();
		String userId=homeUser.getId();
		fatRate.setImageAndName(R.drawable.fat,getString(R.string.body_fat));
		waterRate.setImageAndName(R.drawable.water,getString(R.string.hydration));
		boneRate.setImageAndName(R.drawable.bone,getString(R.string.bone));
		muscleRate.setImageAndName(R.drawable.muscle,getString(R.string.muscle));
		kcalRate.setImageAndName(R.drawable.kcal,getString(R.string.kcal));
		bmiRate.setImageAndName(R.drawable.bmi,getString(R.string.bmi));
		HealthInfoStore store=new HealthInfoStore();
		// The six lookups share the user and time and differ only in the type key; getValue is
		// called on each result directly, so every lookup has to return a record.
		HealthInfoEntity fatData=store.getRecordAtTime(userId, measureTime, "FAT");
		HealthInfoEntity waterData=store.getRecordAtTime(userId, measureTime, "WATER");
		HealthInfoEntity boneData=store.getRecordAtTime(userId, measureTime, "BONES");
		HealthInfoEntity muscleData=store.getRecordAtTime(userId, measureTime, "MUSCLE");
		HealthInfoEntity kcalData=store.getRecordAtTime(userId, measureTime, "CALORIE");
		HealthInfoEntity bmiData=store.getRecordAtTime(userId, measureTime, "BMI");
		fatRate.setValueText(fatData.getValue());
		waterRate.setValueText(waterData.getValue());
		boneRate.setValueText(boneData.getValue());
		muscleRate.setValueText(muscleData.getValue());
		kcalRate.setValueText(kcalData.getValue());
		bmiRate.setValueText(bmiData.getValue());
		// Only these four values get a status, and each must be a numeric string or
		// Float.parseFloat throws NumberFormatException.
		updateBmiStatus(Float.parseFloat(bmiData.getValue()));
		updateFatStatus(Float.parseFloat(fatData.getValue()));
		updateWaterStatus(Float.parseFloat(waterData.getValue()));
		updateMuscleStatus(Float.parseFloat(muscleData.getValue()));
	}
}
