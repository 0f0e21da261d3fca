/*
 * One day's food log for a profile: the date, nutrient totals held as plain columns, and the
 * ActiveFood rows that point back to it. The totals are not computed here from activeFoods, so
 * nothing in this class updates them when the foods change.
 */
package com.soldaria.caloriecounter.db.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.Date;

public class DayFoodLog implements ProfileAware
{
    @DatabaseField(generatedId = true)
    public int id;

    /**
     * Required and stored as epoch milliseconds.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.DATE_LONG)
    public Date date;

    @DatabaseField(canBeNull = false, foreign = true)
    private Profile profile;

    /**
     * Eager, so each query that loads a log also queries its ActiveFood rows, which adds up when
     * many logs are read at once.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<ActiveFood> activeFoods;

    @DatabaseField
    public float calories;

    @DatabaseField
    public float fiber;

    @DatabaseField
    public float protein;

    @DatabaseField
    public float carbohydrate;

    @DatabaseField
    public float fat;

    @DatabaseField
    public float monounsaturated_fat;

    @DatabaseField
    public float polyunsaturated_fat;

    @DatabaseField
    public float saturated_fat;

    @DatabaseField
    public float trans_fat;

    @DatabaseField
    public float cholesterol;

    @DatabaseField
    public float sodium;

    @DatabaseField
    public float potassium;

    @DatabaseField
    public float vitamin_a;

    @DatabaseField
    public float vitamin_c;

    @DatabaseField
    public float calcium;

    @DatabaseField
    public float iron;

    @DatabaseField
    public float sugar;

    @DatabaseField
    public float water;

    @Override
    public Profile getProfile()
    {
        return profile;
    }

    @Override
    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public ForeignCollection<ActiveFood> getActiveFoods() {
        return activeFoods;
    }
}
