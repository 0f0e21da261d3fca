package com.soldaria.caloriecounter.dataprocessing.food;

import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSBaseServing;
import com.soldaria.caloriecounter.db.entities.Ingredient;

import org.json.JSONException;

/**
 * Ingredient of a recipe. The own fields are filled from a database Ingredient by reload().
 */
public class IngredientItem {
    public Object object;
    public String uuid;
    public boolean isOwn;
    public boolean isRecipe;
    protected FoodItem foodItem;
    public String shortDescription;
    //own fields
    public String foodId;
    public String servingId;
    public float numberOfUnits;
    protected FoodManager foodManager;

    public IngredientItem(FoodManager foodManager) {
        this.foodManager = foodManager;
    }

    public FoodItem getFoodItem() throws JSONException {
        return foodItem;
    }

    /**
     * Formatted once, then cached. Later changes to numberOfUnits or servingId, for example
     * through reload(), do not update it. Example: 1.5 of a 100 g serving gives "150.00 g <name>".
     * The number format and the lowercasing follow the default locale.
     */
    public String getShortDescription() throws JSONException {
        if (shortDescription == null)
            shortDescription = String.format("%.2f %s %s", numberOfUnits / foodItem.servingFactorWithServingId(servingId), foodItem.servingMeasurementWithServingId(servingId), foodItem.getName().toLowerCase());
        return shortDescription;
    }

    public FSBaseServing getServing() throws JSONException {
        return foodItem.findServingByIdentifier(servingId);

    }


    /**
     * Does nothing unless object is set. Expects object to be an Ingredient.
     */
    public void reload() {
        if (object != null) {
            numberOfUnits = ((Ingredient) object).numberOfUnits;
            servingId = ((Ingredient) object).servingId;
        }
    }
}
