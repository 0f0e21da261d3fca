/*
 * Shared columns of a food entry (food reference, serving, quantity, meal and date) that
 * subclasses map into their own tables, since this class has no table annotation. Equality goes by
 * food identity only, and newInstance makes a detached copy.
 */
package com.soldaria.caloriecounter.db.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.soldaria.caloriecounter.db.masterdata.MealType;

import java.io.Serializable;
import java.util.Date;

public class BaseFood implements Serializable, Entity
{
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    public boolean isRecipe;

    @DatabaseField
    public boolean isOwn;

    @DatabaseField
    public String servingId;

    @DatabaseField
    public String foodId;

    @DatabaseField
    public float numberOfUnits;

    @DatabaseField
    public MealType mealType;

    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date date;

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Equal when isRecipe, isOwn and foodId all match; id, serving, quantity, meal and date are
     * ignored, so the same food logged twice compares equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if(o instanceof BaseFood) {
            BaseFood baseFood = (BaseFood) o;
            result = (baseFood.isRecipe == this.isRecipe &&
                baseFood.isOwn == this.isOwn && (baseFood.foodId == null ? this.foodId == null : baseFood.foodId.equals(this.foodId)));
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result = isRecipe ? 1 : 0;
        result = 31 * result + (isOwn ? 1 : 0);
        result = 31 * result + (foodId != null ? foodId.hashCode() : 0);
        return result;
    }

    /**
     * Copies every field including id into a plain BaseFood and clones the date, so changing the
     * copy's date leaves the source untouched.
     */
    public static BaseFood newInstance(final BaseFood baseFood)
    {
        BaseFood result = new BaseFood();
        result.setId(baseFood.getId());
        result.isRecipe = baseFood.isRecipe;
        result.isOwn = baseFood.isOwn;
        result.servingId = baseFood.servingId;
        result.foodId = baseFood.foodId;
        result.numberOfUnits = baseFood.numberOfUnits;
        result.mealType = baseFood.mealType;
        result.date = baseFood.date != null ? (Date) baseFood.date.clone() : null;
        return result;
    }
}
