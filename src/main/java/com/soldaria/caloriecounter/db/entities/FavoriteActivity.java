/*
 * Links a profile to one activity it marks as favorite; both references are required, so a row
 * cannot be saved with either one null.
 */
package com.soldaria.caloriecounter.db.entities;

import com.j256.ormlite.field.DatabaseField;

/**
 * Profile's favorite activity; the column activity_id points at the activity row.
 */
public class FavoriteActivity implements ProfileAware
{
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(canBeNull = false, foreign = true)
    public Activity activity;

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
