/*
 * Marks a food, recipe or own food as a favorite of one profile, identified by the same isRecipe,
 * isOwn and foodId triple as BaseFood, with soft removal.
 */
package com.soldaria.caloriecounter.db.entities;

import com.j256.ormlite.field.DatabaseField;

public class FavoriteFood implements ProfileAware
{
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public boolean isRecipe;

    @DatabaseField
    public boolean isOwn;

    @DatabaseField
    public String foodId;

    @DatabaseField(canBeNull = false, foreign = true)
    private Profile profile;

    @DatabaseField(defaultValue = "false")
    public boolean isRemoved;

    @Override
    public Profile getProfile() {
        return profile;
    }

    @Override
    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
