/*
 * Activity planned at an hour and minute on a given ActivityPlanDay, with a duration; both the
 * activity and day keys are required.
 */
package com.soldaria.caloriecounter.db.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class ScheduledActivity implements Serializable, Entity
{
    /**
     * Private with a setter, so callers can assign the id explicitly.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    public int timeHour;

    @DatabaseField
    public int timeMinute;

    @DatabaseField(canBeNull = false, foreign = true)
    public Activity activity;

    @DatabaseField
    public int duration;

    @DatabaseField(canBeNull = false, foreign = true)
    public ActivityPlanDay activityPlanDay;

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
