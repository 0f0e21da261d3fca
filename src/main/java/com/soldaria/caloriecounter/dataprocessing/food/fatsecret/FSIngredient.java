/*
 * Wraps one recipe ingredient from JSON and links it to a food through its food id and serving id.
 * Every getter reads a required key with getString or getDouble and throws JSONException when that
 * key is missing.
 */
package com.soldaria.caloriecounter.dataprocessing.food.fatsecret;

import org.json.JSONException;
import org.json.JSONObject;

public class FSIngredient extends FSItem {

    public static final String FoodRecipeIngredientFoodNameKey = "food_name";
    public static final String FoodRecipeIngredientFoodIdKey = "food_id";
    public static final String FoodRecipeIngredientServingIdKey = "serving_id";
    public static final String FoodRecipeIngredientNumberOfUnitsKey = "number_of_units";
    public static final String FoodRecipeIngredientMeasurementDescriptionKey = "measurement_description";
    public static final String FoodRecipeIngredientURLKey = "ingredient_url";
    public static final String FoodRecipeIngredientDescriptionKey = "ingredient_description";

    public FSIngredient(JSONObject object) {
        super(object);
    }

    public String getFoodId() throws JSONException {
        return object.getString(FoodRecipeIngredientFoodIdKey);
    }

    public String getFoodName() throws JSONException {
        return object.getString(FoodRecipeIngredientFoodNameKey);
    }

    public String getServingId() throws JSONException {
        return object.getString(FoodRecipeIngredientServingIdKey);
    }

    /**
     * Read as a double, so fractional amounts such as 0.5 keep their value.
     */
    public double getNumberOfUnits() throws JSONException {
        return object.getDouble(FoodRecipeIngredientNumberOfUnitsKey);
    }

    public String getMeasurementDescription() throws JSONException {
        return object.getString(FoodRecipeIngredientMeasurementDescriptionKey);
    }

    public String getURL() throws JSONException {
        return object.getString(FoodRecipeIngredientURLKey);
    }

    public String getDescription() throws JSONException {
        return object.getString(FoodRecipeIngredientDescriptionKey);
    }
}
