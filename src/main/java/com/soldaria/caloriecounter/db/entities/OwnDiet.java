/*
 * User-defined diet owned by a profile, with periodic and activated flags and a start date. Its
 * OwnDietDay rows are reached through the days foreign collection, and each day holds
 * ScheduledFood rows.
 */
package com.soldaria.caloriecounter.db.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.io.Serializable;
import java.util.Date;

public class OwnDiet implements ProfileAware, Serializable
{
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(canBeNull = false, foreign = true)
    private Profile profile;

    @DatabaseField
    public String name;

    @DatabaseField(canBeNull = false, defaultValue = "0")
    public boolean periodic;

    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date startDate;

    @DatabaseField(canBeNull = false, defaultValue = "0")
    public boolean activated;

    @Override
    public Profile getProfile() {
        return profile;
    }

    @Override
    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    /**
     * Transient, so Java serialization drops the collection while the other fields survive.
     */
    @ForeignCollectionField
    private transient ForeignCollection<OwnDietDay> days;

    public ForeignCollection<OwnDietDay> getDays() {
        return days;
    }
}
