package com.soldaria.caloriecounter.db.entities;

import com.j256.ormlite.field.DatabaseField;

/**
 * Chart shown on the profile's summary favorites, in the order of its index.
 */
public class FavoriteDiagram implements ProfileAware
{
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(canBeNull = false, foreign = true)
    private Profile profile;

    @DatabaseField
    public boolean active;

    /**
     * Fully-qualified class name of the chart activity.
     */
    @DatabaseField
    public String activityClass;

    @DatabaseField(columnName = "index")
    public int index;

    @Override
    public Profile getProfile() {
        return profile;
    }

    @Override
    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
