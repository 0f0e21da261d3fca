package com.soldaria.caloriecounter.dataprocessing.food;

import android.util.Log;

import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSBaseServing;
import com.soldaria.caloriecounter.db.dao.DayFoodLogDao;
import com.soldaria.caloriecounter.db.entities.BaseFood;
import com.soldaria.caloriecounter.db.entities.DayFoodLog;

import java.sql.SQLException;

import org.json.JSONException;

/**
 * Keeps the nutrient totals of a day log in step with its foods: a food's serving values times its
 * number of units are added to the log or taken off it, and the log is saved. Vitamin A, C,
 * calcium and iron come as percent of daily value and are stored as IU / mg like the plan's.
 */
public class DayFoodLogProc {

    public static final String TAG = DayFoodLogProc.class.getSimpleName();

    private final DayFoodLogDao dayFoodLogDao;

    public DayFoodLogProc(DayFoodLogDao dayFoodLogDao) {
        this.dayFoodLogDao = dayFoodLogDao;
    }

    public void addFoodToLog(DayFoodLog dayFoodLog, BaseFood food, FoodItem foodItem) throws SQLException {
        changeLog(dayFoodLog, food, foodItem, 1);
    }

    public void removeFoodFromLog(DayFoodLog dayFoodLog, BaseFood food, FoodItem foodItem) throws SQLException {
        changeLog(dayFoodLog, food, foodItem, -1);
    }

    /**
     * Sets every nutrient total to 0 and saves the log. The water of the day is kept.
     */
    public void resetLog(DayFoodLog dayFoodLog) throws SQLException {
        dayFoodLog.calories = 0;
        dayFoodLog.fiber = 0;
        dayFoodLog.protein = 0;
        dayFoodLog.carbohydrate = 0;
        dayFoodLog.fat = 0;
        dayFoodLog.monounsaturated_fat = 0;
        dayFoodLog.polyunsaturated_fat = 0;
        dayFoodLog.saturated_fat = 0;
        dayFoodLog.trans_fat = 0;
        dayFoodLog.cholesterol = 0;
        dayFoodLog.sodium = 0;
        dayFoodLog.potassium = 0;
        dayFoodLog.vitamin_a = 0;
        dayFoodLog.vitamin_c = 0;
        dayFoodLog.calcium = 0;
        dayFoodLog.iron = 0;
        dayFoodLog.sugar = 0;
        dayFoodLogDao.createOrUpdate(dayFoodLog);
    }

    /**
     * sign 1 adds, -1 takes off. A missing food or serving changes nothing.
     */
    private void changeLog(DayFoodLog log, BaseFood food, FoodItem foodItem, int sign) throws SQLException {
        if (log == null || food == null || foodItem == null) {
            return;
        }
        try {
            FSBaseServing serving = foodItem.findServingByIdentifier(food.servingId);
            if (serving == null) {
                return;
            }
            float k = sign * food.numberOfUnits;
            log.calories += k * serving.getCalories();
            log.fiber += k * serving.getFiber();
            log.protein += k * serving.getProtein();
            log.carbohydrate += k * serving.getCarbohydrate();
            log.fat += k * serving.getFat();
            log.monounsaturated_fat += k * serving.getMonounsaturatedFat();
            log.polyunsaturated_fat += k * serving.getPolyunsaturatedFat();
            log.saturated_fat += k * serving.getSaturatedFat();
            log.trans_fat += k * serving.getTransFat();
            log.cholesterol += k * serving.getCholesterol();
            log.sodium += k * serving.getSodium();
            log.potassium += k * serving.getPotassium();
            log.sugar += k * serving.getSugar();
            log.vitamin_a += k * serving.getVitaminAFloatValueFromDailyValue();
            log.vitamin_c += k * serving.getVitaminCFloatValueFromDailyValue();
            log.calcium += k * serving.getCalciumFloatValueFromDailyValue();
            log.iron += k * serving.getIronFloatValueFromDailyValue();
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            throw new SQLException(e.getMessage(), e);
        }
        dayFoodLogDao.createOrUpdate(log);
    }
}
