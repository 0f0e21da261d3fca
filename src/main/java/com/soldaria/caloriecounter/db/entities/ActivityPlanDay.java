package com.soldaria.caloriecounter.db.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.io.Serializable;

/**
 * One day of an activity plan holding its scheduled activities.
 */
public class ActivityPlanDay implements Serializable, Entity
{
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Required; a day cannot be saved without its plan.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    public ActivityPlan activityPlan;

    @ForeignCollectionField
    private transient ForeignCollection<ScheduledActivity> activities;

    @Override
    public int getId() {
        return id;
    }

    public ForeignCollection<ScheduledActivity> getActivities() {
        return activities;
    }
}
