/*
 * Maps one reading to an ORMLite table: the profile is a required foreign key reached only through
 * the ProfileAware accessors, and the date persists as epoch milliseconds.
 */
package com.soldaria.caloriecounter.db.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Blood sugar reading of a profile.
 */
@DatabaseTable
public class BloodSugar implements ProfileAware, Serializable
{
    @DatabaseField(generatedId = true)
    public int id;

    /**
     * Stored as the profile's id; setProfile must run before the first save.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    private Profile profile;

    /**
     * Stored in mmol/L; imperial screens show mg/dL.
     */
    @DatabaseField
    public float sugar;

    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date date;

    @Override
    public Profile getProfile()
    {
        return profile;
    }

    @Override
    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
