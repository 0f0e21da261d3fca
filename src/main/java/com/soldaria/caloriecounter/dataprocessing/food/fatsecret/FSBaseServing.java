/*
 * Reads per-serving nutrient values from the wrapped JSON object. Each getter returns 0 when its
 * key is absent and throws JSONException when the value cannot be read as a number. The four
 * FromDailyValue methods turn an integer percentage into an amount by scaling a fixed reference
 * figure, so they inherit the same 0 default.
 */
package com.soldaria.caloriecounter.dataprocessing.food.fatsecret;

import org.json.JSONException;
import org.json.JSONObject;

public class FSBaseServing extends FSItem {

    /**
     * Keys are matched exactly as written. A misspelled key yields 0 through the has check instead
     * of raising an error.
     */
    public static final String FoodCaloriesKey = "calories";
    public static final String FoodCarbohydrateKey = "carbohydrate";
    public static final String FoodProteinKey = "protein";
    public static final String FoodFatKey = "fat";
    public static final String FoodSaturatedFatKey = "saturated_fat";
    public static final String FoodPolyunsaturatedFatKey = "polyunsaturated_fat";
    public static final String FoodMonounsaturatedFatKey = "monounsaturated_fat";
    public static final String FoodTransFatKey = "trans_fat";
    public static final String FoodCholesterolKey = "cholesterol";
    public static final String FoodSodiumKey = "sodium";
    public static final String FoodPotassiumKey = "potassium";
    public static final String FoodFiberKey = "fiber";
    public static final String FoodSugarKey = "sugar";

    public static final String FoodVitaminAKey = "vitamin_a";
    public static final String FoodVitaminCKey = "vitamin_c";
    public static final String FoodCalciumKey = "calcium";
    public static final String FoodIronKey = "iron";


    public FSBaseServing(JSONObject object) {
        super(object);
    }

    /**
     * For example, {"calories":95} gives 95.0, and an object without "calories" gives 0.
     */
    public double getCalories() throws JSONException {
        return object.has(FoodCaloriesKey) ? object.getDouble(FoodCaloriesKey) : 0;
    }

    public double getCarbohydrate() throws JSONException {
        return object.has(FoodCarbohydrateKey) ? object.getDouble(FoodCarbohydrateKey) : 0;
    }

    public double getProtein() throws JSONException {
        return object.has(FoodProteinKey) ? object.getDouble(FoodProteinKey) : 0;
    }

    public double getFat() throws JSONException {
        return object.has(FoodFatKey) ? object.getDouble(FoodFatKey) : 0;
    }

    public double getSaturatedFat() throws JSONException {
        return object.has(FoodSaturatedFatKey) ? object.getDouble(FoodSaturatedFatKey) : 0;
    }

    public double getPolyunsaturatedFat() throws JSONException {
        return object.has(FoodPolyunsaturatedFatKey) ? object.getDouble(FoodPolyunsaturatedFatKey) : 0;
    }

    public double getMonounsaturatedFat() throws JSONException {
        return object.has(FoodMonounsaturatedFatKey) ? object.getDouble(FoodMonounsaturatedFatKey) : 0;
    }

    public double getTransFat() throws JSONException {
        return object.has(FoodTransFatKey) ? object.getDouble(FoodTransFatKey) : 0;
    }

    public double getCholesterol() throws JSONException {
        return object.has(FoodCholesterolKey) ? object.getDouble(FoodCholesterolKey) : 0;
    }

    public double getSodium() throws JSONException {
        return object.has(FoodSodiumKey) ? object.getDouble(FoodSodiumKey) : 0;
    }

    public double getPotassium() throws JSONException {
        return object.has(FoodPotassiumKey) ? object.getDouble(FoodPotassiumKey) : 0;
    }

    public double getFiber() throws JSONException {
        return object.has(FoodFiberKey) ? object.getDouble(FoodFiberKey) : 0;
    }

    public double getSugar() throws JSONException {
        return object.has(FoodSugarKey) ? object.getDouble(FoodSugarKey) : 0;
    }

    /**
     * The percentage fields are read with getInt, not getDouble, so callers get whole numbers.
     */
    public int getVitaminA() throws JSONException {
        return object.has(FoodVitaminAKey) ? object.getInt(FoodVitaminAKey) : 0;
    }

    public int getVitaminC() throws JSONException {
        return object.has(FoodVitaminCKey) ? object.getInt(FoodVitaminCKey) : 0;
    }

    public int getCalcium() throws JSONException {
        return object.has(FoodCalciumKey) ? object.getInt(FoodCalciumKey) : 0;
    }

    public int getIron() throws JSONException {
        return object.has(FoodIronKey) ? object.getInt(FoodIronKey) : 0;
    }

    /**
     * Computes percentage times 5000 divided by 100; for example, 10 gives 500.0.
     */
    public float getVitaminAFloatValueFromDailyValue() throws JSONException {
        return getVitaminA() * 5000f / 100f;
    }

    /**
     * Computes percentage times 60 divided by 100; for example, 25 gives 15.0.
     */
    public float getVitaminCFloatValueFromDailyValue() throws JSONException {
        return getVitaminC() * 60f / 100f;
    }

    /**
     * Computes percentage times 1000 divided by 100; for example, 30 gives 300.0.
     */
    public float getCalciumFloatValueFromDailyValue() throws JSONException {
        return getCalcium() * 1000f / 100f;
    }

    /**
     * Computes percentage times 18 divided by 100; for example, 50 gives 9.0.
     */
    public float getIronFloatValueFromDailyValue() throws JSONException {
        return getIron() * 18f / 100f;
    }

}
