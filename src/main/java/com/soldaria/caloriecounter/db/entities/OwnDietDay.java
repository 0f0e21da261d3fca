/*
 * One day within an OwnDiet, whose parent key is required; its ScheduledFood rows are loaded
 * lazily through the foods collection.
 */
package com.soldaria.caloriecounter.db.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.io.Serializable;

public class OwnDietDay implements Serializable, Entity
{
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(canBeNull = false, foreign = true)
    public OwnDiet ownDiet;

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Not eager, so the foods are fetched from the database when the collection is iterated.
     */
    @ForeignCollectionField
    private ForeignCollection<ScheduledFood> foods;

    public ForeignCollection<ScheduledFood> getFoods() {
        return foods;
    }
}
