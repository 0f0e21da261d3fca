/*
 * Named activity plan owned by one profile, with flags for repetition and activation and a start
 * date; its days are read back from the ActivityPlanDay table through a foreign collection.
 */
package com.soldaria.caloriecounter.db.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable()
public class ActivityPlan implements ProfileAware, Serializable
{
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String name;

    @DatabaseField(canBeNull = false, defaultValue = "0")
    public boolean periodic;

    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date startDate;

    @DatabaseField(canBeNull = false, defaultValue = "0")
    public boolean activated;

    /**
     * Filled by the ORM when the plan is loaded from the database; transient, so Java
     * serialization drops it and a deserialized plan has null here.
     */
    @ForeignCollectionField
    private transient ForeignCollection<ActivityPlanDay> days;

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

    public ForeignCollection<ActivityPlanDay> getDays() {
        return days;
    }
}
