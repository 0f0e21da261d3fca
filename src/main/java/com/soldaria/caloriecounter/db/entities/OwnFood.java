/*
 * Food defined by a profile with its own calories and macronutrients, soft-deleted through
 * isRemoved and Serializable with a fixed version id.
 */
package com.soldaria.caloriecounter.db.entities;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class OwnFood implements ProfileAware, Serializable
{
    /**
     * Fixed so serialized instances stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = -2535416026090486965L;

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String name;

    @DatabaseField
    public float calories;

    @DatabaseField
    public float protein;

    @DatabaseField
    public float fat;

    @DatabaseField
    public float carbohydrate;

    @DatabaseField(defaultValue = "false")
    public boolean isRemoved;

    @DatabaseField(canBeNull = false, foreign = true)
    private Profile profile;
    @Override
    public Profile getProfile() {
        return profile;
    }

    @Override
    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
