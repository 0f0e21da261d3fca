package com.soldaria.caloriecounter.util;

import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSBaseServing;

import org.json.JSONException;

/**
 * Food score of an amount of a serving: 0.71 plus a weighted sum of the nutrients eaten (the
 * serving's values times the number of units); vitamins and minerals count as percent of daily
 * value. Same weights as FoodItem.servingFoodScoreWithServingId.
 */
public class FoodScoreCalculator {

    private FoodScoreCalculator() {
    }

    public static float calculate(FSBaseServing serving, float numberOfUnits) throws JSONException {
        float sum = (float) serving.getFat() * -0.0538f
                + (float) serving.getSaturatedFat() * -0.4230f
                + (float) serving.getCholesterol() * -3.98E-3f
                + (float) serving.getSodium() * -2.54E-3f
                + (float) serving.getCarbohydrate() * -0.03f
                + (float) serving.getFiber() * 0.561f
                + (float) serving.getSugar() * -2.45E-2f
                + (float) serving.getProtein() * 0.123f
                + serving.getVitaminA() * 5.62E-3f
                + serving.getVitaminC() * 1.37E-2f
                + serving.getCalcium() * 6.85E-2f
                + serving.getIron() * -1.86E-2f;
        return 0.71f + sum * numberOfUnits;
    }
}
