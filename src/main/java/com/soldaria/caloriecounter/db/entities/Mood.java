/*
 * Records one mood type for a profile at a date; a row cannot be saved without its profile.
 */
package com.soldaria.caloriecounter.db.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.soldaria.caloriecounter.db.masterdata.MoodType;

import java.io.Serializable;
import java.util.Date;

/**
 * Mood of a profile on a day.
 */
@DatabaseTable
public class Mood implements ProfileAware, Serializable
{
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(canBeNull = false, foreign = true)
    private Profile profile;

    /**
     * ORMLite stores an enum by its constant name by default, so renaming a MoodType constant
     * leaves older rows unreadable.
     */
    @DatabaseField
    public MoodType type;

    /**
     * Stored as epoch milliseconds.
     */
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
