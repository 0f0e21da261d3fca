/*
 * Wraps one entry of a recipe's serving_sizes list, as built by FSRecipe.getServingSizes;
 * getServingSize throws JSONException when serving_size is missing.
 */
package com.soldaria.caloriecounter.dataprocessing.food.fatsecret;

import org.json.JSONException;
import org.json.JSONObject;

public class FSServingSize extends FSBaseServing {

    public FSServingSize(JSONObject object) {
        super(object);
    }
    
    public static final String FoodRecipeServingSizeKey = "serving_size";
    
    public String getServingSize() throws JSONException {
        return this.object.getString(FSServingSize.FoodRecipeServingSizeKey);
    }
}
