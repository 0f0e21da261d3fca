/*
 * Charts how much of a daily target was taken in, over the chart's date range, for fourteen
 * nutrients. Each is drawn as a percentage bar beside a fixed 100 percent bar. The target is
 * either the stored plan or a recommended plan computed through MyPlan with automatic day norms.
 * initControls picks the plan shown first and offers a toggle only when the two plans differ.
 * prepareData multiplies the chosen plan's daily values by the number of days and sums the logged
 * amounts for the same days, and addDot turns each pair into a ratio. onTogglePlan flips the
 * shared myPlanActive flag and rebuilds the chart.
 */
package com.soldaria.caloriecounter.ui.summary.food;

import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.dataprocessing.myplan.MyPlan;
import com.soldaria.caloriecounter.dataprocessing.myplan.MyPlanUtil;
import com.soldaria.caloriecounter.dataprocessing.summary.ComplexBarChartDot;
import com.soldaria.caloriecounter.db.entities.DayFoodLog;
import com.soldaria.caloriecounter.db.entities.Plan;
import com.soldaria.caloriecounter.ui.summary.ComplexBarChartActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NutrientIntakeChartActivity extends ComplexBarChartActivity {

    /**
     * Height of every scheduled bar and scale of every active bar, so each nutrient is shown
     * relative to its own target rather than in its own unit.
     */
    private static final int MAX_PERCENT = 100;

    /**
     * True when targets come from the stored plan, false when they come from the computed
     * recommended plan; prepareData reads it to choose the source.
     */
    private boolean myPlanActive;
    
    /**
     * Looked up only in initControls, and only when the stored plan differs from the recommended
     * one.
     */
    private RadioGroup planRadioGroup;

    
    /**
     * Builds the recommended plan the same way prepareData does, with the minimum date as the
     * target date. It then compares the fourteen daily targets with exact equality, so any single
     * difference gives false. A database error also gives false.
     */
    private boolean isPlanEqualsRDA() {
        boolean result = false;
        try {
            Plan plan = getHelper().getPlanDao().getPlan();
            Plan rdaPlan = new Plan();
            MyPlan consumedPlan = new MyPlan(getHelper());
            consumedPlan.calculateMinimumDate();
            consumedPlan.targetDate = consumedPlan.minimumDate;
            consumedPlan.calculateCaloriesByTargetDate();
            consumedPlan.automaticDayNorms(); // for RDA
            MyPlanUtil.fillPlanEntity(rdaPlan, consumedPlan);
            result = plan.mySaturatedFat == rdaPlan.mySaturatedFat &&
                     plan.myTransFat == rdaPlan.myTransFat &&
                     plan.myFiber == rdaPlan.myFiber &&
                     plan.mySugar == rdaPlan.mySugar &&
                     plan.myCholesterol == rdaPlan.myCholesterol &&
                     plan.myPotassium == rdaPlan.myPotassium &&
                     plan.mySodium == rdaPlan.mySodium &&
                     plan.myVitaminA == rdaPlan.myVitaminA &&
                     plan.myVitaminC == rdaPlan.myVitaminC &&
                     plan.myCalcium == rdaPlan.myCalcium &&
                     plan.myIron == rdaPlan.myIron &&
                     plan.carbs == rdaPlan.carbs &&
                     plan.fats == rdaPlan.fats &&
                     plan.proteins == rdaPlan.proteins;
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }
    
    @Override
    protected void initControls() {
        // When the plans differ, the radio group is made visible and the stored plan is
        // preselected. When they match, both choices would draw the same chart, so the group is
        // not shown and the recommended plan is used.
        if (!isPlanEqualsRDA()) {
            planRadioGroup = (RadioGroup) findViewById(R.id.togglePlanGroup);
            planRadioGroup.setVisibility(View.VISIBLE);
            RadioButton rb = (RadioButton) findViewById(R.id.btn_my_plan);
            rb.setChecked(true);
            myPlanActive = true;
        } else {
            myPlanActive = false;
        }
        // myPlanActive is assigned before super.initControls runs, so the flag is already set for
        // any data preparation that follows.
        super.initControls();
    }
    
    @Override
    protected List<ComplexBarChartDot> prepareData() {
        List<ComplexBarChartDot> result = new ArrayList<ComplexBarChartDot>();
        float scheduledSaturated_fat = 0;
        float saturated_fat = 0;
        float scheduledTrans_fat = 0;
        float trans_fat = 0;
        float scheduledFiber = 0;
        float fiber = 0;
        float scheduledSugar = 0;
        float sugar = 0;
        float scheduledCholesterol = 0;
        float cholesterol = 0;
        float scheduledPotassium = 0;
        float potassium = 0;
        float scheduledSodium = 0;
        float sodium = 0;
        float scheduledVitamin_a = 0;
        float vitamin_a = 0;
        float scheduledVitamin_c = 0;
        float vitamin_c = 0;
        float scheduledCalcium = 0;
        float calcium = 0;
        float scheduledIron = 0;
        float iron = 0;
        float scheduledCarbohydrate = 0;
        float carbohydrate = 0;
        float scheduledFat = 0;
        float fat = 0;
        float scheduledProtein = 0;
        float protein = 0;
        try {
            Calendar calendar = Calendar.getInstance();
            Plan plan = null;
            if (myPlanActive) {
                plan = getHelper().getPlanDao().getPlan();
            } else {
                // Same recommended plan computation as in isPlanEqualsRDA, so both paths agree on
                // what the recommended targets are.
                plan = new Plan();
                MyPlan consumedPlan = new MyPlan(getHelper());
                consumedPlan.calculateMinimumDate();
                consumedPlan.targetDate = consumedPlan.minimumDate;
                consumedPlan.calculateCaloriesByTargetDate();
                consumedPlan.automaticDayNorms(); // for RDA
                MyPlanUtil.fillPlanEntity(plan, consumedPlan);
            }
            Date tdt = getFirstDate();
            // Targets are added once for every day in the range whether or not a food log exists,
            // so days without logs lower the percentages.
            while (tdt.compareTo(getLastDate()) <= 0) {
            	scheduledSaturated_fat += plan.mySaturatedFat;
            	scheduledTrans_fat += plan.myTransFat;
            	scheduledFiber += plan.myFiber;
            	scheduledSugar += plan.mySugar;
            	scheduledCholesterol += plan.myCholesterol;
            	scheduledPotassium += plan.myPotassium;
            	scheduledSodium += plan.mySodium;
            	scheduledVitamin_a += plan.myVitaminA;
            	scheduledVitamin_c += plan.myVitaminC;
            	scheduledCalcium += plan.myCalcium;
            	scheduledIron += plan.myIron;
                scheduledCarbohydrate += plan.carbs;
                scheduledFat += plan.fats;
                scheduledProtein += plan.proteins;
                DayFoodLog log = getHelper().getDayFoodLogDao().findByDate(tdt, 
                                                                             getHelper().getActiveFoodDao());
                if (log != null) {
                    saturated_fat += log.saturated_fat;
                    trans_fat += log.trans_fat;
                    fiber += log.fiber;
                    sugar += log.sugar;
                    cholesterol += log.cholesterol;
                    potassium += log.potassium;
                    sodium += log.sodium;
                    vitamin_a += log.vitamin_a;
                    vitamin_c += log.vitamin_c;
                    calcium += log.calcium;
                    iron += log.iron;
                    carbohydrate += log.carbohydrate;
                    fat += log.fat;
                    protein += log.protein;
                }
                calendar.setTime(tdt);
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                tdt = calendar.getTime();
            }
            // The order of these calls fixes the order of the bars on the chart.
            addDot(result, scheduledSaturated_fat, saturated_fat, R.string.saturated_fat);
            addDot(result, scheduledTrans_fat, trans_fat, R.string.trans_fat);
            addDot(result, scheduledFiber, fiber, R.string.fiber);
            addDot(result, scheduledSugar, sugar, R.string.sugar);
            addDot(result, scheduledCholesterol, cholesterol, R.string.cholesterol);
            addDot(result, scheduledPotassium, potassium, R.string.potassium);
            addDot(result, scheduledSodium, sodium, R.string.sodium);
            addDot(result, scheduledVitamin_a, vitamin_a, R.string.vitamin_a);
            addDot(result, scheduledVitamin_c, vitamin_c, R.string.vitamin_c);
            addDot(result, scheduledCalcium, calcium, R.string.calcium);
            addDot(result, scheduledIron, iron, R.string.iron);
            addDot(result, scheduledCarbohydrate, carbohydrate, R.string.carbohydrates);
            addDot(result, scheduledFat, fat, R.string.fat);
            addDot(result, scheduledProtein, protein, R.string.protein);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * Turns a summed target and a summed intake into one bar pair. For example, a target of 20 g
     * per day over 7 days gives 140; an intake of 70 then gives an active value of 100 * 70 / 140
     * = 50 while the scheduled value stays 100.
     */
    private void addDot(List<ComplexBarChartDot> list, float planedNutrient, float drankNutrient, int stringId) {
        ComplexBarChartDot dot = new ComplexBarChartDot();
        dot.scheduledValue = MAX_PERCENT;
        // A zero target shows 0 percent instead of dividing by zero, whatever was logged.
        if (planedNutrient == 0) {
            dot.activeValue = 0;
        } else {
            dot.activeValue = MAX_PERCENT * drankNutrient / planedNutrient;
        }
        dot.formattedTextValue = getString(stringId);
        list.add(dot);
    }

    @Override
    protected String getMeasurementText() {
        return getString(R.string.unit_percent);
    }

    @Override
    protected int getInfoId() {
        return R.string.nutrient_intake_info;
    }
    
    public void onTogglePlan(View view) {
        // The position of the checked button within the group decides the source: the first child
        // means the stored plan and the second means the recommended plan. Any other index leaves
        // the flag unchanged, and the chart is rebuilt in every case.
        int rbid = planRadioGroup.getCheckedRadioButtonId();
        View rb = planRadioGroup.findViewById(rbid);
        int i = planRadioGroup.indexOfChild(rb);
        switch (i) {
        case 0:
            myPlanActive = true;
            break;
        case 1:
            myPlanActive = false;
            break;
        }
        rebuildChart();
    }

	@Override
	protected String getFacebookImageCaption() {
		return getString(R.string.facebook_image_caption_chart_nutrient_intake);
	}
}
