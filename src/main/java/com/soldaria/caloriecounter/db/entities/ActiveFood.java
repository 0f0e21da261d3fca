/*
 * Eaten food row: BaseFood's columns plus a foreign key to the DayFoodLog that lists it.
 */
package com.soldaria.caloriecounter.db.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ActiveFood extends BaseFood
{
    @DatabaseField(foreign = true)
    public DayFoodLog dayFoodLog;
    public ActiveFood() {
    }

    /**
     * Copies the food columns but not id, so creating it inserts a new row; the date object is
     * shared, not cloned, and dayFoodLog stays null until set.
     */
    public ActiveFood(BaseFood food)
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
