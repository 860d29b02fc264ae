/*
 * Grades one health reading against reference ranges and turns the grade into status text, advice
 * text, colours, units and group titles, all keyed by each constant's string code. getLevel does
 * the core work: it loads the height, sex and age of the given family member, or of the session
 * user when none is passed, into static fields, then compares the value with fixed or personal
 * thresholds and returns a level number. getStatus and getSuggestion call getLevel and map that
 * number to text per code, so renumbering a level in getLevel means changing both sets of switches
 * as well. getStandardValue reads the same static fields and loads them itself before use.
 */
package com.welritor.rhealth.avatar;

import com.welritor.android.R;
import com.welritor.rhealth.db.entities.FamilyMember;
import com.welritor.rhealth.db.entities.HomeUserEntity;
import com.welritor.rhealth.data.UserSession;
import com.welritor.rhealth.library.util2.NumberChecks;

import java.util.Calendar;

/**
 * Each constant's code is the same as its own name. Lookups below compare codes with
 * case-sensitive String.equals, so "weight" matches nothing. Every method that takes a code,
 * except getGroupIndex(String), calls code.equals and so throws NullPointerException on a null
 * code.
 */
public enum HealthIndicator {

    WEIGHT("WEIGHT"),
    BMI("BMI"),
    FAT("FAT"),
    WATER("WATER"),
    MUSCLE("MUSCLE"),
    BONES("BONES"),
    CALORIE("CALORIE"),
    SBP("SBP"),
    DBP("DBP"),
    PULSE("PULSE"),
    /**
     * MBP has a display name, standard value, unit, colour and group, but it has no branch in
     * getLevel and so gets -1. getStatus and getSuggestion have no MBP branch either and return
     * null for it.
     */
    MBP("MBP"),
    GLU("GLU");

    private String code;

    HealthIndicator(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Scratch state shared by all the static methods. loadMember overwrites it on every getLevel
     * or getStandardValue call, and the values are read right after, so they always describe
     * whichever member was loaded last.
     */
    static private float height;
    static private int sex;
    static private int age;

    /**
     * Same as the three-argument form with no member, which grades against the session user.
     */
    public static String getSuggestion(String code, float value) {
        return getSuggestion(code, value, null);
    }

    /**
     * The level is computed before the code is checked, so even for BONES, CALORIE or an unknown
     * code the member's profile is parsed and can throw. Any level a code's switch does not list,
     * including -1, falls to that switch's default text. An unknown code returns null.
     */
    public static String getSuggestion(String code, float value, FamilyMember member) {
        int level = -1;
        if (member != null) {
            level = getLevel(code, value, member);
        } else {
            level = getLevel(code, value);
        }
        // WEIGHT and BMI share the advice texts for levels 4 to 7. Only WEIGHT lists level 3,
        // because getLevel never returns 3 for BMI.
        if (code.equals(WEIGHT.getCode())) {
            switch (level) {
                case 3:
                    return "请多吃点，增加热量摄入，适当运动";
                case 4:
                    return "请按时吃饭，丰富饮食，并适当运动";
                case 5:
                    return "您很健康，请保持良好生活习惯";
                case 6:
                    return "请改善生活习惯，加强运动";
                case 7:
                    return "请加强体育锻炼，控制热量摄入";
                default:
                    return "未测量";
            }
        } else if (code.equals(FAT.getCode())) {
            switch (level) {
                case 3:
                    return "消瘦";
                case 4:
                    return "偏瘦";
                case 5:
                    return "正常";
                case 6:
                    return "偏胖";
                case 7:
                    return "肥胖";
                default:
                    return "未测量";
            }
        } else if (code.equals(WATER.getCode())) {
            switch (level) {
                case 3:
                    return "消瘦";
                case 4:
                    return "偏瘦";
                case 5:
                    return "正常";
                case 6:
                    return "偏胖";
                case 7:
                    return "肥胖";
                default:
                    return "未测量";
            }
        } else if (code.equals(MUSCLE.getCode())) {
            switch (level) {
                case 3:
                    return "低";
                case 5:
                    return "正常";
                case 6:
                    return "偏高";
                case 7:
                    return "高";
                default:
                    return "未测量";
            }
        } else if (code.equals(BONES.getCode())) {
            // BONES and CALORIE always get the default text, because getLevel returns -1 for both.
            return "未测量";
        } else if (code.equals(CALORIE.getCode())) {
            return "未测量";
        } else if (code.equals(BMI.getCode())) {
            switch (level) {
                case 4:
                    return "请按时吃饭，丰富饮食，并适当运动";
                case 5:
                    return "您很健康，请保持良好生活习惯";
                case 6:
                    return "请改善生活习惯，加强运动";
                case 7:
                    return "请加强体育锻炼，控制热量摄入";
                default:
                    return "未测量";
            }
        } else if (code.equals(SBP.getCode())) {
            switch (level) {
                case 4:
                    return "请适当增加营养";
                case 5:
                    return "您很健康，请保持良好生活习惯";
                case 6:
                    return "请注意您的血压，减少盐摄入量";
                case 7:
                    return "请关注您的血压健康，必要时进行药物治疗";
                case 8:
                    return "请询问医生，药物治疗";
                case 9:
                    return "请及时就医，谨遵医嘱，控制血压";
                default:
                    return "未测量";
            }
        } else if (code.equals(DBP.getCode())) {
            switch (level) {
                case 4:
                    return "请适当增加营养";
                case 5:
                    return "您很健康，请保持良好生活习惯";
                case 6:
                    return "请注意您的血压，减少盐摄入量";
                case 7:
                    return "请关注您的血压健康，必要时进行药物治疗";
                case 8:
                    return "请询问医生，药物治疗";
                case 9:
                    return "请及时就医，谨遵医嘱，控制血压";
                default:
                    return "未测量";
            }
        } else if (code.equals(PULSE.getCode())) {
            // The PULSE branch of getLevel only yields 4, 5 or 6.
            switch (level) {
                case 4:
                    return "偏低";
                case 5:
                    return "正常";
                case 6:
                    return "偏高";
                default:
                    return "未测量";
            }
        } else if (code.equals(GLU.getCode())) {
            // GLU levels run from 3 to 7, with 5 as the normal band.
            switch (level) {
                case 3:
                    return "请及时就医，并增加营养";
                case 4:
                    return "请及时补充营养，避免出现低血糖";
                case 5:
                    return "您很健康，请保持良好生活习惯";
                case 6:
                    return "请关注您的血糖健康，减少糖摄入量";
                case 7:
                    return "请密切关注您的血糖健康，及时就医";
                default:
                    return "未测量";
            }
        } else {
            return null;
        }
    }

    /**
     * Returns a fixed label for each of the twelve codes, or null for any other code. It does not
     * touch the member state.
     */
    public static String getDisplayName(String code) {
        if (code.equals(WEIGHT.getCode())) {
            return "体重";
        } else if (code.equals(FAT.getCode())) {
            return "脂肪";
        } else if (code.equals(WATER.getCode())) {
            return "水分";
        } else if (code.equals(MUSCLE.getCode())) {
            return "肌肉";
        } else if (code.equals(BONES.getCode())) {
            return "骨骼";
        } else if (code.equals(CALORIE.getCode())) {
            return "卡路里";
        } else if (code.equals(BMI.getCode())) {
            return "BMI";
        } else if (code.equals(SBP.getCode())) {
            return "收缩压";
        } else if (code.equals(DBP.getCode())) {
            return "舒张压";
        } else if (code.equals(PULSE.getCode())) {
            return "心率";
        } else if (code.equals(MBP.getCode())) {
            return "平均压";
        } else if (code.equals(GLU.getCode())) {
            return "血糖";
        } else {
            return null;
        }
    }

    /**
     * Uses the session user for WEIGHT and BMI, which depend on height and sex.
     */
    public static float getStandardValue(String code) {
        return getStandardValue(code, null);
    }

    /**
     * The member is loaded before the code is checked, even for codes whose result is a constant,
     * so a malformed profile throws here too. Unknown codes return -1.
     */
    public static float getStandardValue(String code, FamilyMember member) {
        if (member != null) {
            loadMember(member);
        } else {
            loadCurrentMember();
        }
        // Example: height 170 gives (170 - 70) * 0.6 = 60 for sex 0, and (170 - 80) * 0.7 = 63 for
        // any other sex value.
        if (code.equals(WEIGHT.getCode())) {
            // standard weight in kg from height in cm, one formula per sex
            return sex == 0 ? (height - 70.0f) * 0.6f : (height - 80.0f) * 0.7f;
        } else if (code.equals(FAT.getCode())) {
            return 23.0f;
        } else if (code.equals(WATER.getCode())) {
            return 55.0f;
        } else if (code.equals(MUSCLE.getCode())) {
            return 32.0f;
        } else if (code.equals(BONES.getCode())) {
            return 10.0f;
        } else if (code.equals(CALORIE.getCode())) {
            return 2300.0f;
        } else if (code.equals(BMI.getCode())) {
            // Reuses the WEIGHT formula and divides by height squared. The 10000 factor converts a
            // height in centimetres to metres squared. For height 170 and sex 0 this gives 60 /
            // 28900 * 10000, about 20.76.
            float weight = sex == 0 ? (height - 70.0f) * 0.6f : (height - 80.0f) * 0.7f;
            return (float) ((weight / (height * height)) * 10000);
        } else if (code.equals(SBP.getCode())) {
            return 120.0f;
        } else if (code.equals(DBP.getCode())) {
            return 80.0f;
        } else if (code.equals(MBP.getCode())) {
            return 90.0f;
        } else if (code.equals(PULSE.getCode())) {
            return 75.0f;
        } else if (code.equals(GLU.getCode())) {
            return 5.0f;
        } else {
            return -1;
        }
    }

    /**
     * Grades against the session user.
     */
    public static int getLevel(String code, float value) {
        return getLevel(code, value, null);
    }

    /**
     * Returns a level from 3 to 9, with 5 as the normal band. It returns -1 for BONES, CALORIE,
     * MBP and unknown codes. It also returns -1 for a NaN value, which fails every comparison and
     * drops to each branch's final else. The member is loaded first so that the static height, sex
     * and age are current before any threshold is chosen.
     */
    public static int getLevel(String code, float value, FamilyMember member) {
        if (member != null) {
            loadMember(member);
        } else {
            loadCurrentMember();
        }
        if (code.equals(WEIGHT.getCode())) {
            // getStandardValue loads the same member again and derives the standard weight from
            // its height and sex. With a standard of 60, readings from 54 to 66 give 5, above 66
            // up to 72 give 6, from 48 up to under 54 give 4, above 72 give 7 and below 48 give 3.
            float standardValue = getStandardValue(code, member);
            float stdPlus10Percent = standardValue * 1.1f;
            float stdPlus20Percent = standardValue * 1.2f;
            float stdMinus10Percent = standardValue * 0.9f;
            float stdMinus20Percent = standardValue * 0.8f;
            if (value <= stdPlus10Percent && value >= stdMinus10Percent) {
                return 5;
            } else if (value > stdPlus10Percent && value <= stdPlus20Percent) {
                return 6;
            } else if (value < stdMinus10Percent && value >= stdMinus20Percent) {
                return 4;
            } else if (value > stdPlus20Percent) {
                return 7;
            } else if (value < stdMinus20Percent) {
                return 3;
            } else {
                return -1;
            }
        } else if (code.equals(FAT.getCode())) {
            // Each sex and age row holds an inner normal band and an outer pair of bounds. Between
            // the inner and outer bounds gives 6 above or 4 below, and past the outer bounds gives
            // 7 or 3. Sex 1 uses the first table and every other sex value uses the second. Age 30
            // and under uses the first row of each table. Example: sex 1, age 25 and value 22 is
            // above 20 and not above 24.5, so it gives 6.
            float upperStandardValueForNormal, lowerStandardValueForNormal, upperStandardValueForOverWeight, lowerStandardValueForOverWeight;
            if (sex == 1) {
                if (age <= 30) {
                    upperStandardValueForNormal = 20;
                    lowerStandardValueForNormal = 15.6f;
                    upperStandardValueForOverWeight = 24.5f;
                    lowerStandardValueForOverWeight = 11;
                } else {
                    upperStandardValueForNormal = 24;
                    lowerStandardValueForNormal = 19.6f;
                    upperStandardValueForOverWeight = 28.5f;
                    lowerStandardValueForOverWeight = 15.1f;
                }
            } else {
                if (age <= 30) {
                    upperStandardValueForNormal = 25;
                    lowerStandardValueForNormal = 20.6f;
                    upperStandardValueForOverWeight = 30.5f;
                    lowerStandardValueForOverWeight = 16.1f;
                } else {
                    upperStandardValueForNormal = 30;
                    lowerStandardValueForNormal = 25.1f;
                    upperStandardValueForOverWeight = 35;
                    lowerStandardValueForOverWeight = 20.1f;
                }
            }
            if (value >= lowerStandardValueForNormal && value <= upperStandardValueForNormal) {
                return 5;
            } else if (value > upperStandardValueForNormal && value <= upperStandardValueForOverWeight) {
                return 6;
            } else if (value > upperStandardValueForOverWeight) {
                return 7;
            } else if (value < lowerStandardValueForNormal && value >= lowerStandardValueForOverWeight) {
                return 4;
            } else if (value < lowerStandardValueForOverWeight) {
                return 3;
            } else {
                return -1;
            }
        } else if (code.equals(WATER.getCode())) {
            // WATER uses the same table shape as FAT, but the levels run the other way: above the
            // normal band gives 4 and then 3, and below it gives 6 and then 7. Example: sex 1, age
            // 40 and value 50 is under 52.3 but at least 49.2, so it gives 6.
            float upperStandardValueForNormal, lowerStandardValueForNormal, upperStandardValueForOverWeight, lowerStandardValueForOverWeight;
            if (sex == 1) {
                if (age <= 30) {
                    upperStandardValueForNormal = 58;
                    lowerStandardValueForNormal = 55;
                    upperStandardValueForOverWeight = 61.1f;
                    lowerStandardValueForOverWeight = 51.9f;
                } else {
                    upperStandardValueForNormal = 55.2f;
                    lowerStandardValueForNormal = 52.3f;
                    upperStandardValueForOverWeight = 58.3f;
                    lowerStandardValueForOverWeight = 49.2f;
                }
            } else {
                if (age <= 30) {
                    upperStandardValueForNormal = 54.6f;
                    lowerStandardValueForNormal = 51.6f;
                    upperStandardValueForOverWeight = 57.7f;
                    lowerStandardValueForOverWeight = 47.8f;
                } else {
                    upperStandardValueForNormal = 51.5f;
                    lowerStandardValueForNormal = 48.1f;
                    upperStandardValueForOverWeight = 54.9f;
                    lowerStandardValueForOverWeight = 44.7f;
                }
            }
            if (value >= lowerStandardValueForNormal && value <= upperStandardValueForNormal) {
                return 5;
            } else if (value > upperStandardValueForNormal && value <= upperStandardValueForOverWeight) {
                return 4;
            } else if (value > upperStandardValueForOverWeight) {
                return 3;
            } else if (value < lowerStandardValueForNormal && value >= lowerStandardValueForOverWeight) {
                return 6;
            } else if (value < lowerStandardValueForOverWeight) {
                return 7;
            } else {
                return -1;
            }
        } else if (code.equals(MUSCLE.getCode())) {
            // MUSCLE has no outer lower bound and no age split, so any value under the normal band
            // gives 3 and level 4 never occurs. For sex 1, 30 to 35 gives 5, above 35 up to 39
            // gives 6 and above 39 gives 7.
            float upperStandardValueForNormal, lowerStandardValueForNormal, upperStandardValueForOverWeight;
            if (sex == 1) {
                upperStandardValueForNormal = 35;
                lowerStandardValueForNormal = 30;
                upperStandardValueForOverWeight = 39;
            } else {
                upperStandardValueForNormal = 28;
                lowerStandardValueForNormal = 25;
                upperStandardValueForOverWeight = 30;
            }
            if (value >= lowerStandardValueForNormal && value <= upperStandardValueForNormal) {
                return 5;
            } else if (value > upperStandardValueForNormal && value <= upperStandardValueForOverWeight) {
                return 6;
            } else if (value > upperStandardValueForOverWeight) {
                return 7;
            } else if (value < lowerStandardValueForNormal) {
                return 3;
            } else {
                return -1;
            }
        } else if (code.equals(BONES.getCode())) {
            return -1;
        } else if (code.equals(CALORIE.getCode())) {
            return -1;
        } else if (code.equals(BMI.getCode())) {
            // BMI uses fixed cut-offs rather than getStandardValue. 18.5 up to 24 is 5,
            // 24 up to 28 is 6, 28 and above is 7, and below 18.5 is 4.
            if (value < 24 && value >= 18.5f) {
                return 5;
            } else if (value >= 24 && value < 28) {
                return 6;
            } else if (value < 18.5f) {
                return 4;
            } else if (value >= 28) {
                return 7;
            } else {
                return -1;
            }
        } else if (code.equals(SBP.getCode())) {
            // 90 to 120 inclusive gives 5. Above 120 and under 140 gives 6. Each further 20-wide
            // band steps up one level, reaching 9 at 180 and above. Under 90 gives 4. Example: 145
            // gives 7.
            if (value >= 90 && value <= 120) {
                return 5;
            } else if (value > 120 && value < 140) {
                return 6;
            } else if (value >= 140 && value < 160) {
                return 7;
            } else if (value >= 160 && value < 180) {
                return 8;
            } else if (value >= 180) {
                return 9;
            } else if (value < 90) {
                return 4;
            } else {
                return -1;
            }
        } else if (code.equals(DBP.getCode())) {
            // 60 to 80 inclusive gives 5. After that the bands are 10 wide: above 80 and under 90
            // gives 6, 90 up to 100 gives 7, 100 up to 110 gives 8, and 110 or more gives 9. Under
            // 60 gives 4. Example: 95 gives 7.
            if (value >= 60 && value <= 80) {
                return 5;
            } else if (value > 80 && value < 90) {
                return 6;
            } else if (value >= 90 && value < 100) {
                return 7;
            } else if (value >= 100 && value < 110) {
                return 8;
            } else if (value >= 110) {
                return 9;
            } else if (value < 60) {
                return 4;
            } else {
                return -1;
            }
        } else if (code.equals(PULSE.getCode())) {
            // 60 to 100 inclusive gives 5, above 100 gives 6, and under 60 gives 4. The final else
            // is reached only by NaN.
            if (value > 100) {
                return 6;
            } else if (value < 60) {
                return 4;
            } else if (value >= 60 && value <= 100) {
                return 5;
            } else {
                return -1;
            }
        } else if (code.equals(GLU.getCode())) {
            // 3.9 to 6.1 inclusive gives 5. Above 6.1 and under 6.8 gives 6, and 6.8 or more gives
            // 7. From 2.9 up to under 3.9 gives 4, and under 2.9 gives 3. Example: 6.5 gives 6.
            if (value >= 3.9f && value <= 6.1f) {
                return 5;
            } else if (value > 6.1f && value < 6.8f) {
                return 6;
            } else if (value >= 6.8f) {
                return 7;
            } else if (value < 3.9f && value >= 2.9f) {
                return 4;
            } else if (value < 2.9f) {
                return 3;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Grades against the session user.
     */
    public static String getStatus(String code, float value) {
        return getStatus(code, value, null);
    }

    /**
     * Grades with getLevel and maps the level to a short status label per code, in the same code
     * order as getSuggestion. Levels a code never yields fall to the default text. MBP and unknown
     * codes return null, but only after the member has been loaded.
     */
    public static String getStatus(String code, float value, FamilyMember member) {
        int level = -1;
        if (member != null) {
            level = getLevel(code, value, member);
        } else {
            level = getLevel(code, value);
        }
        if (code.equals(WEIGHT.getCode())) {
            switch (level) {
                case 3:
                    return "消瘦";
                case 4:
                    return "偏瘦";
                case 5:
                    return "正常";
                case 6:
                    return "偏胖";
                case 7:
                    return "肥胖";
                default:
                    return "未测量";
            }
        } else if (code.equals(FAT.getCode())) {
            switch (level) {
                case 3:
                    return "消瘦";
                case 4:
                    return "偏瘦";
                case 5:
                    return "正常";
                case 6:
                    return "偏胖";
                case 7:
                    return "肥胖";
                default:
                    return "未测量";
            }
        } else if (code.equals(WATER.getCode())) {
            // WATER shares FAT's labels level for level, so the reversed WATER numbering in
            // getLevel carries through to these labels too.
            switch (level) {
                case 3:
                    return "消瘦";
                case 4:
                    return "偏瘦";
                case 5:
                    return "正常";
                case 6:
                    return "偏胖";
                case 7:
                    return "肥胖";
                default:
                    return "未测量";
            }
        } else if (code.equals(MUSCLE.getCode())) {
            // Level 4 is absent for MUSCLE, matching getLevel, which never returns 4 for it.
            switch (level) {
                case 3:
                    return "低";
                case 5:
                    return "正常";
                case 6:
                    return "偏高";
                case 7:
                    return "高";
                default:
                    return "未测量";
            }
        } else if (code.equals(BONES.getCode())) {
            return "未测量";
        } else if (code.equals(CALORIE.getCode())) {
            return "未测量";
        } else if (code.equals(BMI.getCode())) {
            // BMI has no case 3, because its getLevel branch only returns 4 to 7.
            switch (level) {
                case 4:
                    return "偏瘦";
                case 5:
                    return "正常";
                case 6:
                    return "偏胖";
                case 7:
                    return "肥胖";
                default:
                    return "未测量";
            }
        } else if (code.equals(SBP.getCode())) {
            // SBP and DBP share the same labels for levels 4 to 9.
            switch (level) {
                case 4:
                    return "低血压";
                case 5:
                    return "正常";
                case 6:
                    return "正常高压";
                case 7:
                    return "一级高血压";
                case 8:
                    return "二级高血压";
                case 9:
                    return "三级高血压";
                default:
                    return "未测量";
            }
        } else if (code.equals(DBP.getCode())) {
            switch (level) {
                case 4:
                    return "低血压";
                case 5:
                    return "正常";
                case 6:
                    return "正常高压";
                case 7:
                    return "一级高血压";
                case 8:
                    return "二级高血压";
                case 9:
                    return "三级高血压";
                default:
                    return "未测量";
            }
        } else if (code.equals(PULSE.getCode())) {
            switch (level) {
                case 4:
                    return "偏低";
                case 5:
                    return "正常";
                case 6:
                    return "偏高";
                default:
                    return "未测量";
            }
        } else if (code.equals(GLU.getCode())) {
            // GLU is the only code whose labels for levels 3 and 7 differ from its labels for 4
            // and 6.
            switch (level) {
                case 3:
                    return "低血糖";
                case 4:
                    return "偏低";
                case 5:
                    return "正常";
                case 6:
                    return "偏高";
                case 7:
                    return "高血糖";
                default:
                    return "未测量";
            }
        } else {
            return null;
        }
    }

    /**
     * Sorts the constants into three groups: 0 for WEIGHT through BMI, 1 for SBP, DBP, PULSE and
     * MBP, and 2 for GLU. Every constant has a branch, so -1 comes back only for a null argument.
     * getGroupTitle(int) gives these same numbers their titles.
     */
    public static int getGroupIndex(HealthIndicator indicator) {
        if (indicator == WEIGHT) {
            return 0;
        } else if (indicator == FAT) {
            return 0;
        } else if (indicator == WATER) {
            return 0;
        } else if (indicator == MUSCLE) {
            return 0;
        } else if (indicator == BONES) {
            return 0;
        } else if (indicator == CALORIE) {
            return 0;
        } else if (indicator == BMI) {
            return 0;
        } else if (indicator == SBP) {
            return 1;
        } else if (indicator == DBP) {
            return 1;
        } else if (indicator == PULSE) {
            return 1;
        } else if (indicator == MBP) {
            return 1;
        } else if (indicator == GLU) {
            return 2;
        } else {
            return -1;
        }
    }

    /**
     * Scans values() for the constant whose code equals the argument and reuses the enum overload.
     * Because the constant's code is the receiver of equals, a null or unknown code gives -1
     * without throwing.
     */
    public static int getGroupIndex(String code) {
        HealthIndicator[] indicators = HealthIndicator.values();
        for (HealthIndicator indicator : indicators) {
            if (indicator.getCode().equals(code)) {
                return getGroupIndex(indicator);
            }
        }
        return -1;
    }

    /**
     * Returns an Android colour resource id, not a colour value. md_blue_600 is the fallback, so
     * an unknown code gets the same colour as SBP.
     */
    public static int getColorRes(String code) {
        int color = R.color.md_blue_600;
        if (code.equals(WEIGHT.getCode())) {
            color = R.color.md_pink_500;
        } else if (code.equals(FAT.getCode())) {
            color = R.color.md_orange_A700;
        } else if (code.equals(WATER.getCode())) {
            color = R.color.md_teal_500;
        } else if (code.equals(MUSCLE.getCode())) {
            color = R.color.md_indigo_500;
        } else if (code.equals(BONES.getCode())) {
            color = R.color.md_brown_500;
        } else if (code.equals(CALORIE.getCode())) {
            color = R.color.md_deep_orange_600;
        } else if (code.equals(BMI.getCode())) {
            color = R.color.md_cyan_600;
        } else if (code.equals(SBP.getCode())) {
            color = R.color.md_blue_600;
        } else if (code.equals(DBP.getCode())) {
            color = R.color.md_orange_600;
        } else if (code.equals(PULSE.getCode())) {
            color = R.color.md_red_500;
        } else if (code.equals(MBP.getCode())) {
            color = R.color.md_green_500;
        } else if (code.equals(GLU.getCode())) {
            color = R.color.md_purple_500;
        }
        return color;
    }

    /**
     * Returns null for any code outside the twelve constants. BMI's unit matches the
     * centimetre-to-metre conversion done in getStandardValue.
     */
    public static String getUnit(String code) {
        if (code.equals(WEIGHT.getCode())) {
            return "kg";
        } else if (code.equals(FAT.getCode())) {
            return "%";
        } else if (code.equals(WATER.getCode())) {
            return "%";
        } else if (code.equals(MUSCLE.getCode())) {
            return "%";
        } else if (code.equals(BONES.getCode())) {
            return "%";
        } else if (code.equals(CALORIE.getCode())) {
            return "kcal";
        } else if (code.equals(BMI.getCode())) {
            return "kg/m^2";
        } else if (code.equals(SBP.getCode())) {
            return "mmHg";
        } else if (code.equals(DBP.getCode())) {
            return "mmHg";
        } else if (code.equals(MBP.getCode())) {
            return "mmHg";
        } else if (code.equals(PULSE.getCode())) {
            return "bpm";
        } else if (code.equals(GLU.getCode())) {
            return "mmol/L";
        } else {
            return null;
        }
    }

    /**
     * Groups codes exactly as getGroupIndex does and returns the same titles as getGroupTitle(int)
     * for groups 0 to 2. An unknown code gets the fallback title rather than null, but a null code
     * throws.
     */
    public static String getGroupTitle(String code) {
        if (code.equals(WEIGHT.getCode()) || code.equals(FAT.getCode()) || code.equals(WATER.getCode()) || code.equals(MUSCLE.getCode()) || code.equals(BONES.getCode()) || code.equals(CALORIE.getCode()) || code.equals(BMI.getCode())) {
            return "体重";
        } else if (code.equals(SBP.getCode()) || code.equals(DBP.getCode()) || code.equals(PULSE.getCode()) || code.equals(MBP.getCode())) {
            return "血压";
        } else if (code.equals(GLU.getCode())) {
            return "血糖";
        } else {
            return "暂无分组";
        }
    }

    /**
     * Numbering matches getGroupIndex. Any index other than 0, 1 or 2, including the -1 that
     * getGroupIndex returns, gets the fallback title.
     */
    public static String getGroupTitle(int groupIndex) {
        switch (groupIndex) {
            case 0:
                return "体重";
            case 1:
                return "血压";
            case 2:
                return "血糖";
            default:
                return "暂无分组";
        }
    }

    /**
     * Wraps the signed-in user's id from UserSession in a FamilyMember and reads it through
     * loadMember. If getUser returns null, the getId call throws NullPointerException.
     */
    private static void loadCurrentMember() {
        HomeUserEntity current = UserSession.getInstance().getUser();
        FamilyMember member = new FamilyMember(current.getId());
        loadMember(member);
    }

    /**
     * Preconditions: the height text must parse as a float and the birthday text must begin with a
     * four-digit year. Otherwise parseFloat, substring or parseInt throws, and so does whichever
     * of getLevel, getStatus, getSuggestion or getStandardValue called it. Age is the difference
     * of calendar years only. A member born 30 years before the current year counts as 30 for the
     * whole year and stays in the age-30-and-under rows.
     */
    private static void loadMember(FamilyMember member) {
        height = Float.parseFloat(member.getHeight());
        String gender = member.getSex();
        int birthYear = Integer.parseInt(member.getBirthday().substring(0, 4));
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        age = currentYear - birthYear;
        // Non-numeric sex text falls back to 1, and numeric text is kept as is. A value such as 2
        // therefore takes the non-1 tables in getLevel but the non-0 standard weight formula in
        // getStandardValue.
        if (NumberChecks.isNumber(gender)) {
            sex = new Integer(gender);
        } else {
            sex = 1;
        }
    }


}
