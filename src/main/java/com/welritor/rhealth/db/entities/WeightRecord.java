/*
 * Holds one weighing for one user, readable only through getters. The nested Builder is the only
 * way the fields get values: it writes the private fields of the record it owns directly. Weight
 * is kept as text, while each body value is a Float that stays null when not given.
 */
package com.welritor.rhealth.db.entities;

/**
 * One weighing: the weight and the body values the scale gave, for one user. HealthInfoStore
 * stores each value that is set as its own health row.
 */
public class WeightRecord {

    private String weight;
    private Float fat;
    private Float hydration;
    private Float muscle;
    private Float bone;
    private Float kcal;
    private Float bmi;
    /**
     * Null until buildUserId is called; nothing here checks that it is set before build.
     */
    private String userId;

    public String getWeight() {
        return weight;
    }

    public Float getFat() {
        return fat;
    }

    public Float getHydration() {
        return hydration;
    }

    public Float getMuscle() {
        return muscle;
    }

    public Float getBone() {
        return bone;
    }

    public Float getKcal() {
        return kcal;
    }

    public Float getBmi() {
        return bmi;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Values not set stay null and are not stored.
     */
    public static class Builder {
        /**
         * One record per builder, and build returns this same instance each time, so a value set
         * after build also changes the record already returned.
         */
        private final WeightRecord record = new WeightRecord();

        public WeightRecord build() {
            return record;
        }

        public Builder buildWeight(String weight) {
            record.weight = weight;
            return this;
        }

        public Builder buildFat(Float fat) {
            record.fat = fat;
            return this;
        }

        public Builder buildHydration(Float hydration) {
            record.hydration = hydration;
            return this;
        }

        public Builder buildMuscle(Float muscle) {
            record.muscle = muscle;
            return this;
        }

        public Builder buildBone(Float bone) {
            record.bone = bone;
            return this;
        }

        public Builder buildKcal(Float kcal) {
            record.kcal = kcal;
            return this;
        }

        public Builder buildBmi(Float bmi) {
            record.bmi = bmi;
            return this;
        }

        public Builder buildUserId(String userId) {
            record.userId = userId;
            return this;
        }
    }
}
