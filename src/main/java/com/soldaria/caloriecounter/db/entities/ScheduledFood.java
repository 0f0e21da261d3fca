/*
 * Food planned for a day of an own diet: BaseFood's columns plus a link to the OwnDietDay.
 */
package com.soldaria.caloriecounter.db.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ScheduledFood extends BaseFood
{
    @DatabaseField(foreign = true)
    public OwnDietDay ownDietDay;

    public ScheduledFood() {
    }

    /**
     * Copies the food columns but not id, and shares the date object instead of cloning it;
     * ownDietDay stays null until assigned.
     */
    public ScheduledFood(BaseFood food)
    {
        this.isRecipe = food.isRecipe;
        this.isOwn = food.isOwn;
        this.servingId = food.servingId;
        this.foodId = food.foodId;
        this.numberOfUnits = food.numberOfUnits;
        this.mealType = food.mealType;
        this.date = food.date;
    }

}
