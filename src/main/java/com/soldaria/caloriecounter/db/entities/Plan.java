/*
 * Nutrition target plan for one profile: target weight and date, macronutrient amounts and
 * percentages, and paired values per nutrient. Each nutrient has a my value and an rda value, so
 * the personal target and the reference amount sit side by side in one row. A modification date
 * and a removal marker are kept as well.
 */
package com.soldaria.caloriecounter.db.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class Plan implements ProfileAware, Serializable {
    /**
     * Required, so a plan row cannot be inserted without a profile.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    private Profile profile;

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public float uuid;

    @DatabaseField
    public float targetWeight;

    @DatabaseField
    public float myCalories;

    @DatabaseField
    public float rdaCalories;

    @DatabaseField
    public float water;

    @DatabaseField
    public float myFiber;

    @DatabaseField
    public float rdaFiber;

    @DatabaseField
    public float proteins;

    @DatabaseField
    public float carbs;

    /**
     * These percentage columns sit beside the absolute proteins, carbs and fats; nothing in this
     * class keeps the two in step or makes the percentages add up to 100.
     */
    @DatabaseField
    public float proteinsPercent;

    @DatabaseField
    public float carbsPercent;

    @DatabaseField
    public float fatsPercent;

    @DatabaseField
    public float fats;

    @DatabaseField
    public float mySaturatedFat;

    @DatabaseField
    public float rdaSaturatedFat;

    @DatabaseField
    public float myTransFat;

    @DatabaseField
    public float rdaTransFat;

    @DatabaseField
    public float myCholesterol;

    @DatabaseField
    public float rdaCholesterol;

    @DatabaseField
    public float myVitaminA;

    @DatabaseField
    public float rdaVitaminA;

    @DatabaseField
    public float myVitaminC;

    @DatabaseField
    public float rdaVitaminC;

    @DatabaseField
    public float mySodium;

    @DatabaseField
    public float rdaSodium;

    @DatabaseField
    public float myPotassium;

    @DatabaseField
    public float rdaPotassium;

    @DatabaseField
    public float mySugar;

    @DatabaseField
    public float rdaSugar;

    @DatabaseField
    public float myCalcium;

    @DatabaseField
    public float rdaCalcium;

    @DatabaseField
    public float myIron;

    @DatabaseField
    public float rdaIron;

    /**
     * Both this and targetDate are stored as epoch milliseconds.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date modificationDate;

    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date targetDate;

    @DatabaseField
    public float isRemoved;

    @Override
    public Profile getProfile() {
        return profile;
    }

    @Override
    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
