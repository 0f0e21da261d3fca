/*
 * One performed activity for a profile: which activity, how long and when, with both the activity
 * and profile keys required.
 */
package com.soldaria.caloriecounter.db.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class ActivityLog implements ProfileAware, Serializable
{
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(canBeNull = false, foreign = true)
    public Activity activity;

    @DatabaseField
    public int duration;

    /**
     * Stored as epoch milliseconds in a long column.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date date;

    @DatabaseField(canBeNull = false, foreign = true)
    private Profile profile;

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
