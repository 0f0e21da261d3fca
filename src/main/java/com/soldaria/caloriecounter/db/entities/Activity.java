/*
 * Persisted activity type with an hourly calorie rate, optionally owned by a profile, exposing its
 * id and name through NamedEntity and its owner through ProfileAware.
 */
package com.soldaria.caloriecounter.db.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Activity implements NamedEntity, ProfileAware, Serializable
{
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String name;

    @DatabaseField
    public float caloriesPerHour;

    /**
     * Marks the row as removed instead of deleting it; the column defaults to 0 when not given.
     */
    @DatabaseField(canBeNull = false, defaultValue = "0")
    public boolean removed;

    @DatabaseField(canBeNull = false, defaultValue = "0")
    @Deprecated
    public boolean favorite;

    /**
     * Nullable and indexed, so activities without a profile can sit beside per-profile ones and
     * lookups by profile can use the index.
     */
    @DatabaseField(canBeNull = true, foreign = true, index = true)
    private Profile profile;

    @Override
    public Profile getProfile()
    {
        return profile;
    }
    @Override
    public int getId() {
        return id;
    }
    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
