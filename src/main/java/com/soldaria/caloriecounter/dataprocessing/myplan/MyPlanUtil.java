/*
 * Copies a calculated MyPlan into a Plan entity field by field, doing nothing if either argument
 * is null.
 */
package com.soldaria.caloriecounter.dataprocessing.myplan;

import com.soldaria.caloriecounter.db.entities.Plan;

public class MyPlanUtil {
    public static void fillPlanEntity(Plan planEntity, MyPlan foodPlan) {
        if(planEntity != null && foodPlan != null) {
            planEntity.targetDate = foodPlan.targetDate;
            planEntity.targetWeight = foodPlan.targetWeight;
            // A plan whose calories were never set has caloriesPerDay 0, so the energy requirement
            // is stored instead.
            planEntity.myCalories = foodPlan.caloriesPerDay != 0 ? foodPlan.caloriesPerDay : foodPlan.eer;
            planEntity.fatsPercent = foodPlan.fatsPercent;
            planEntity.carbsPercent = foodPlan.carbsPercent;
            planEntity.proteinsPercent = foodPlan.proteinsPercent;

            planEntity.carbs = foodPlan.carbs;
            planEntity.fats = foodPlan.fats;
            planEntity.proteins = foodPlan.proteins;

            planEntity.mySaturatedFat = foodPlan.saturatedFat;
            planEntity.myTransFat = foodPlan.transFat;
            planEntity.myFiber = foodPlan.fiber;
            planEntity.mySugar = foodPlan.sugar;

            planEntity.myCholesterol = foodPlan.cholesterol;
            planEntity.myPotassium = foodPlan.potassium;
            planEntity.mySodium = foodPlan.sodium;
            planEntity.myVitaminA = foodPlan.vitaminA;
            planEntity.myVitaminC = foodPlan.vitaminC;
            planEntity.myIron = foodPlan.iron;
            planEntity.myCalcium = foodPlan.calcium;

            // Water takes the age-based norm directly, since MyPlan keeps no separate daily water
            // target.
            planEntity.water = foodPlan.waterNorm;
        }
    }
}
