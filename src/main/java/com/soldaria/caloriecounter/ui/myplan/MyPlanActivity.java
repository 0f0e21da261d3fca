/*
 * Lets the user view and edit a diet plan: target weight, weekly weight change, target date, daily
 * calories, the carb, fat and protein split, and amounts for eleven nutrients. onCreate registers
 * an editor callback on each list item, builds the MyPlan model from the database helper, then
 * sets up the seek bars and either restores the saved Plan entity or computes defaults. reloadData
 * and updateSliders copy the model back into the views. User edits to weight, rate, date or
 * calories recalculate the model and refresh every view, while nutrient edits only store their own
 * field and restyle their item. Saving copies the model into the entity, persists it through
 * PlanDao and closes the screen.
 */
package com.soldaria.caloriecounter.ui.myplan;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.dataprocessing.myplan.MyPlan;
import com.soldaria.caloriecounter.dataprocessing.myplan.MyPlanUtil;
import com.soldaria.caloriecounter.db.DatabaseHelper;
import com.soldaria.caloriecounter.db.dao.PlanDao;
import com.soldaria.caloriecounter.db.entities.Plan;
import com.soldaria.caloriecounter.db.masterdata.MeasurementSystem;
import com.soldaria.caloriecounter.util.BannerProcessor;
import com.soldaria.caloriecounter.util.MeasuresConverter;
import com.soldaria.caloriecounter.util.ui.ChoiceHolder;
import com.soldaria.caloriecounter.util.ui.EditorCallback;
import com.soldaria.caloriecounter.util.ui.LimitedSeekBar;
import com.soldaria.caloriecounter.util.ui.OnLimitedSeekBarChangeListener;
import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The MyPlan model in foodPlan is the state shared by all callbacks and listeners. Views are
 * written from it in reloadData and refreshNutrientSeekBars, and it is read back out only when the
 * plan is saved.
 */
public class MyPlanActivity extends OrmLiteBaseActivity<DatabaseHelper> {
    public static final String TAG = "ActivityPlans"; //$NON-NLS$
    /**
     * These four goal items are the ones whose user edits trigger a full recalculation of the
     * plan, followed by reloadData and updateSliders.
     */
    TwoLinesListItem targetWeightItem, targetWeklyRateItem, targetDateItem, targetFoodCaloriesItem;

    /**
     * List items
     */
    private TwoLinesListItem fiberItem, sugarItem, cholesterolItem, potassiumItem, sodiumItem,
        vitaminAItem, vitaminCItem, ironItem, calciumItem, saturatedFatItem, transFatItem;

    /**
     * Holds target weight in kilograms and the weekly rate in pounds whatever the profile's
     * system. Conversion to the user's unit happens only at the views. It stays null if its
     * constructor throws in onCreate.
     */
    MyPlan foodPlan;
    private Button saveButton;
    private PlanDao planDao;
    /**
     * Stays null until initPlan finds a saved plan. The save button creates a fresh entity in that
     * case, so createOrUpdate inserts a new row instead of updating one.
     */
    Plan planEntity = null;
    /**
     * Percentages on these bars must add up to 100; recalculateNutrientBalance enforces this
     * whenever one of them moves.
     */
    LimitedSeekBar carbSeekBar, fatSeekBar, proteinSeekBar;
    /**
     * Read once in onCreate from the current profile. It selects the unit for displayed values,
     * for parsing user input and for the weekly rate choices.
     */
    private boolean imperialSystem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_plan);
        final String kilogramFormat = getString(R.string.kilogram_format);
        final String lbsFormat = getString(R.string.lbs_format);
        final String kilogramPerWeekFormat = getString(R.string.kilogram_per_week_format);
        final String lbsPerWeekFormat = getString(R.string.lbs_per_week_format);
        final String gramFormat = getString(R.string.gram_format);
        final String gramPercentFormat = getString(R.string.gram_percent_format);
        final String milligramFormat = getString(R.string.milligram_format);
        final String milligramPercentFormat = getString(R.string.milligram_percent_format);
        final String kilocalorieFormat = getString(R.string.kilocalorie_format);
        getString(R.string.iu_format);
        final String iuPercentFormat = getString(R.string.iu_percent_format);
        // Must be read before the format strings below are chosen, because the anonymous callbacks
        // capture whichever unit format applies here.
        imperialSystem = getHelper().getCurrentProfile().measurementSystem == MeasurementSystem.IMPERIAL;


        final String weightFormat = imperialSystem ? lbsFormat : kilogramFormat;
        final String weightPerWeekFormat = imperialSystem ? lbsPerWeekFormat : kilogramPerWeekFormat;

        // On failure the error is only logged and setup continues, so planDao stays null.
        try {
            planDao = getHelper().getPlanDao();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }


        final ToggleButton useRecommendedToggleButton = (ToggleButton) findViewById(R.id.useRecommendedButton);
        // The listener ignores the checked state, so toggling either on or off restores the
        // computed calories and automatic day norms.
        useRecommendedToggleButton.setOnCheckedChangeListener(new UseRecommendedCheckedChangeListener());
        targetWeightItem = (TwoLinesListItem) findViewById(R.id.targetWeightItem);
        // Input arrives in the user's unit and is converted to kilograms for the model. The weekly
        // rate is checked against the new target first, then the minimum date and the calories
        // follow from it. All of this runs in that order because each step reads the result of the
        // previous one.
        targetWeightItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem item, Object value, boolean byUser) {
                // Blank input is ignored and the label is left unchanged. Non-numeric text would
                // make Float.parseFloat throw NumberFormatException. Every callback here returns
                // 0.
                String valueStr = value.toString().trim();
                if (!valueStr.equals("")) {
                    float targetWeight = Float.parseFloat(valueStr);
                    // Only user edits change the model. When byUser is false, just the label is
                    // refreshed from the given value.
                    if (byUser && foodPlan != null) {
                        foodPlan.targetWeight = getWeightInKg(targetWeight);
                        foodPlan.checkWeeklyRate();
                        foodPlan.calculateMinimumDate();
                        foodPlan.calculateCaloriesByTargetDate();
                        reloadData();
                        updateSliders();
                    }
                    // The label shows the value exactly as entered, in the user's unit. For
                    // example, 150 in the imperial system is shown as 150 with the pound format,
                    // while the model stores the kilogram equivalent.
                    item.setSecondaryText(String.format(weightFormat, targetWeight));
                }
                return 0;
            }
        });


        targetWeklyRateItem = (TwoLinesListItem) findViewById(R.id.targetWeeklyRateItem);
        targetWeklyRateItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem item, Object value, boolean byUser) {
                String valueStr = value.toString().trim();
                if (!valueStr.equals("")) {
                    // convert system measures as needed
                    float lbsPerWeek = MeasuresConverter.round(Float.parseFloat(valueStr), 2);
                    if (byUser) {
                        foodPlan.lbsPerWeek = imperialSystem ? lbsPerWeek : MeasuresConverter.lbsFromKg(lbsPerWeek);
                        // A changed rate moves the target date, and the daily calories are then
                        // derived from that date, so the two calculations must run in this order.
                        foodPlan.calculateTargetDateByWeekRate();
                        foodPlan.calculateCaloriesByTargetDate();
                        reloadData();
                        updateSliders();
                    }
                    item.setSecondaryText(String.format(weightPerWeekFormat, lbsPerWeek));
                }
                return 0;
            }
        });

        targetDateItem = (TwoLinesListItem) findViewById(R.id.targetDatetItem);
        // The value is cast directly to Date, so this item must deliver a Date rather than text.
        // The display pattern comes from a string resource, and a new SimpleDateFormat is built on
        // each call.
        targetDateItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem item, Object value, boolean byUser) {
                Date dateValue = (Date) value;
                DateFormat dateFormat = new SimpleDateFormat(getString(R.string.calendar_date_format));
                if (byUser) {
                    foodPlan.targetDate = dateValue;
                    foodPlan.calculateCaloriesByTargetDate();
                    reloadData();
                    updateSliders();
                }
                item.setSecondaryText(dateFormat.format(dateValue));
                return 0;
            }
        });


        targetFoodCaloriesItem = (TwoLinesListItem) findViewById(R.id.targetFoodCaloriesItem);
        targetFoodCaloriesItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem item, Object value, boolean byUser) {
                String valueStr = value.toString().trim();
                if (!valueStr.equals("")) {
                    float targetCalories = Float.parseFloat(valueStr);
                    // A user-entered calorie target overrides the computed one, and the day norms
                    // are derived from it; the list items and the sliders show the new values.
                    if (byUser && foodPlan != null) {
                        foodPlan.setCaloriesPerDay(targetCalories);
                        foodPlan.calculateDayNormsFromCalories();
                        reloadData();
                        updateSliders();
                    }
                    item.setSecondaryText(String.format(kilocalorieFormat, targetCalories));
                }
                return 0;
            }
        });

        // This item and the following nutrient items store their value in the model even when
        // byUser is false and never trigger a recalculation. Saturated fat turns red only when it
        // exceeds its maximum norm.
        saturatedFatItem = (TwoLinesListItem) findViewById(R.id.saturatedFatItem);
        saturatedFatItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem item, Object value, boolean byUser) {
                String valueStr = value.toString().trim();
                if (!valueStr.equals("")) {
                    float saturatedFat = Float.parseFloat(valueStr);
                    foodPlan.saturatedFat = saturatedFat;
                    item.setSecondaryText(String.format(gramFormat, saturatedFat));
                    item.setSecondaryTextColor(saturatedFat > foodPlan.saturatedFatMaxNorm ? Color.RED : getResources()
                        .getColor(R.color.list_text_color_secondary));
                }
                return 0;
            }
        });

        transFatItem = (TwoLinesListItem) findViewById(R.id.transFatItem);
        transFatItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem item, Object value, boolean byUser) {
                String valueStr = value.toString().trim();
                if (!valueStr.equals("")) {
                    float transFat = Float.parseFloat(valueStr);
                    foodPlan.transFat = transFat;
                    item.setSecondaryText(String.format(gramFormat, transFat));
                    item.setSecondaryTextColor(transFat > foodPlan.transFatMaxNorm ? Color.RED : getResources()
                        .getColor(R.color.list_text_color_secondary));
                }
                return 0;
            }
        });


        // The percentage is of the daily norm and is rounded. For example, 20 g against a norm of
        // 25 g gives round(2000 / 25), which is 80.
        fiberItem = (TwoLinesListItem) findViewById(R.id.fiberItem);
        fiberItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem item, Object value, boolean byUser) {
                String valueStr = value.toString().trim();
                if (!valueStr.equals("")) {
                    float fiber = Float.parseFloat(valueStr);
                    foodPlan.fiber = fiber;
                    int percent = Math.round((100 * fiber) / foodPlan.fiberNorm);
                    item.setSecondaryText(String.format(gramPercentFormat, fiber, percent));
                }
                return 0;
            }
        });

        sugarItem = (TwoLinesListItem) findViewById(R.id.sugarItem);
        sugarItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem item, Object value, boolean byUser) {
                String valueStr = value.toString().trim();
                if (!valueStr.equals("")) {
                    float sugar = Float.parseFloat(valueStr);
                    foodPlan.sugar = sugar;
                    item.setSecondaryText(String.format(gramFormat, sugar));
                    item.setSecondaryTextColor(sugar > foodPlan.sugarMaxNorm ? Color.RED : getResources()
                        .getColor(R.color.list_text_color_secondary));
                }
                return 0;
            }
        });

        cholesterolItem = (TwoLinesListItem) findViewById(R.id.cholesterolItem);
        cholesterolItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem item, Object value, boolean byUser) {
                String valueStr = value.toString().trim();
                if (!valueStr.equals("")) {
                    float cholesterol = Float.parseFloat(valueStr);
                    foodPlan.cholesterol = cholesterol;
                    item.setSecondaryText(String.format(milligramFormat, cholesterol));
                    item.setSecondaryTextColor(cholesterol > foodPlan.cholesterolMaxNorm ? Color.RED : getResources()
                        .getColor(R.color.list_text_color_secondary));
                }
                return 0;
            }
        });

        potassiumItem = (TwoLinesListItem) findViewById(R.id.potassiumItem);
        potassiumItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem item, Object value, boolean byUser) {
                String valueStr = value.toString().trim();
                if (!valueStr.equals("")) {
                    float potassium = Float.parseFloat(valueStr);
                    foodPlan.potassium = potassium;
                    int percent = Math.round((100 * potassium) / foodPlan.potassiumNorm);
                    item.setSecondaryText(String.format(milligramPercentFormat, potassium, percent));
                }
                return 0;
            }
        });

        sodiumItem = (TwoLinesListItem) findViewById(R.id.sodiumItem);
        sodiumItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem item, Object value, boolean byUser) {
                String valueStr = value.toString().trim();
                if (!valueStr.equals("")) {
                    float sodium = Float.parseFloat(valueStr);
                    foodPlan.sodium = sodium;
                    int percent = Math.round((100 * sodium) / foodPlan.sodiumNorm);
                    item.setSecondaryText(String.format(milligramPercentFormat, sodium, percent));
                    // A sodium max norm of zero or less disables the red warning, so zero means no
                    // upper limit is applied. The same rule is used for vitamin A, vitamin C and
                    // calcium below.
                    item.setSecondaryTextColor(((foodPlan.sodiumMaxNorm > 0) && (sodium > foodPlan.sodiumMaxNorm))
                        ? Color.RED : getResources().getColor(R.color.list_text_color_secondary));
                }
                return 0;
            }
        });

        vitaminAItem = (TwoLinesListItem) findViewById(R.id.vitaminAItem);
        vitaminAItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem item, Object value, boolean byUser) {
                String valueStr = value.toString().trim();
                if (!valueStr.equals("")) {
                    float vitaminA = Float.parseFloat(valueStr);
                    foodPlan.vitaminA = vitaminA;
                    int percent = Math.round((100 * vitaminA) / foodPlan.vitaminANorm);
                    item.setSecondaryText(String.format(iuPercentFormat, vitaminA, percent));
                    item.setSecondaryTextColor(((foodPlan.vitaminAMaxNorm > 0) && (vitaminA > foodPlan.vitaminAMaxNorm))
                        ? Color.RED : getResources().getColor(R.color.list_text_color_secondary));
                }
                return 0;
            }
        });

        vitaminCItem = (TwoLinesListItem) findViewById(R.id.vitaminCItem);
        vitaminCItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem item, Object value, boolean byUser) {
                String valueStr = value.toString().trim();
                if (!valueStr.equals("")) {
                    float vitaminC = Float.parseFloat(valueStr);
                    foodPlan.vitaminC = vitaminC;
                    int percent = Math.round((100 * vitaminC) / foodPlan.vitaminCNorm);
                    item.setSecondaryText(String.format(milligramPercentFormat, vitaminC, percent));
                    item.setSecondaryTextColor(((foodPlan.vitaminCMaxNorm > 0) && (vitaminC > foodPlan.vitaminCMaxNorm))
                        ? Color.RED : getResources().getColor(R.color.list_text_color_secondary));
                }
                return 0;
            }
        });

        calciumItem = (TwoLinesListItem) findViewById(R.id.calciumItem);
        calciumItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem item, Object value, boolean byUser) {
                String valueStr = value.toString().trim();
                if (!valueStr.equals("")) {
                    float calcium = Float.parseFloat(valueStr);
                    foodPlan.calcium = calcium;
                    int percent = Math.round((100 * calcium) / foodPlan.calciumNorm);
                    item.setSecondaryText(String.format(milligramPercentFormat, calcium, percent));
                    item.setSecondaryTextColor(((foodPlan.calciumMaxNorm > 0) && (calcium > foodPlan.calciumMaxNorm))
                        ? Color.RED : getResources().getColor(R.color.list_text_color_secondary));
                }
                return 0;
            }
        });

        ironItem = (TwoLinesListItem) findViewById(R.id.ironItem);
        ironItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem item, Object value, boolean byUser) {
                String valueStr = value.toString().trim();
                if (!valueStr.equals("")) {
                    float iron = Float.parseFloat(valueStr);
                    foodPlan.iron = iron;
                    int percent = Math.round((100 * iron) / foodPlan.ironNorm);
                    item.setSecondaryText(String.format(milligramPercentFormat, iron, percent));
                }
                return 0;
            }
        });

        // The model is copied into the entity and written. The activity finishes even if the write
        // fails and the error is only logged.
        saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (planEntity == null) {
                    planEntity = new Plan();
                }
                MyPlanUtil.fillPlanEntity(planEntity, foodPlan);
                try {
                    planDao.createOrUpdate(planEntity);
                } catch (SQLException e) {
                    Log.e(TAG, "Can't save plan entity.", e);
                }
                finish();
            }
        });

        try {
            // The model is built only after every callback is registered. Then initSeekBars must
            // run before initPlan, because initPlan refreshes and locks the bars.
            foodPlan = new MyPlan(getHelper());
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        initSeekBars();
        initPlan();
        initWeeklyWeightSelector();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Banner and pro-only views are refreshed on every resume, not only at creation.
        BannerProcessor.showBanner(this, findViewById(android.R.id.content), "my_plan.html");
        BannerProcessor.hideProViews(this, findViewById(android.R.id.content));
    }

    /**
     * Percent bounds are carbs 10 to 65, fat 15 to 45 and protein 20 to 45. Fat starts locked, so
     * moving carbs or protein initially trades against protein or carbs while fat stays fixed.
     */
    private void initSeekBars() {
        carbSeekBar = (LimitedSeekBar) findViewById(R.id.carbSeekBar);
        fatSeekBar = (LimitedSeekBar) findViewById(R.id.fatSeekBar);
        proteinSeekBar = (LimitedSeekBar) findViewById(R.id.proteinSeekBar);
        carbSeekBar.setTitle(getString(R.string.carbs));
        carbSeekBar.setOnLimitedSeekBarChangeListener(new CarbSeekListener());
        carbSeekBar.setBounds(10, 65);
        fatSeekBar.setTitle(getString(R.string.fat));
        fatSeekBar.setOnLimitedSeekBarChangeListener(new FatSeekListener());
        fatSeekBar.setBounds(15, 45);
        fatSeekBar.lock(true);
        proteinSeekBar.setTitle(getString(R.string.proteins));
        proteinSeekBar.setOnLimitedSeekBarChangeListener(new ProteinSeekListener());
        proteinSeekBar.setBounds(20, 45);
    }

    private void refreshNutrientSeekBars() {
        // The model's percentages are truncated to whole numbers by the int cast. For example,
        // 33.7 becomes 33.
        carbSeekBar.setValue((int) foodPlan.carbsPercent);
        fatSeekBar.setValue((int) foodPlan.fatsPercent);
        proteinSeekBar.setValue((int) foodPlan.proteinsPercent);
        carbSeekBar.updateLabels();
        fatSeekBar.updateLabels();
        proteinSeekBar.updateLabels();
    }

    private void recalculateNutrientBalance(LimitedSeekBar triggerSeekBar, LimitedSeekBar constSeekBar,
                                            LimitedSeekBar recalculatedBar) {
        // If either partner bar is missing, nothing is recalculated and the model is left
        // untouched.
        if (constSeekBar == null || recalculatedBar == null) {
            return;
        }
        int constValue = constSeekBar.getValue();
        // The recalculated bar takes whatever is left of 100. If that remainder falls outside the
        // recalculated bar's bounds, the triggering bar is pulled back instead. For example, with
        // carbs moved to 60 and fat fixed at 30, protein would be 10. That is below its minimum of
        // 20, so carbs are reset to 100 - 20 - 30 = 50 and protein becomes 20.
        int value = 100 - triggerSeekBar.getValue() - constValue;
        if (value < recalculatedBar.getMinValue()) {
            triggerSeekBar.setValue(100 - recalculatedBar.getMinValue() - constValue);
        } else if (value > recalculatedBar.getMaxValue()) {
            triggerSeekBar.setValue(100 - recalculatedBar.getMaxValue() - constValue);
        }
        value = 100 - triggerSeekBar.getValue() - constValue;
        recalculatedBar.setValue(value);
        // The model is updated from all three bars after clamping, so its percentages always sum
        // to 100. The labels are then refreshed so their gram amounts match.
        foodPlan.setCarbsPercent(carbSeekBar.getValue());
        foodPlan.setFatsPercent(fatSeekBar.getValue());
        foodPlan.setProteinsPercent(proteinSeekBar.getValue());
        carbSeekBar.updateLabels();
        fatSeekBar.updateLabels();
        proteinSeekBar.updateLabels();
    }

    /**
     * Fills the choices for the weekly weight change item
     */
    protected void initWeeklyWeightSelector() {
        // Choice values are always weekly changes in pounds, in steps of 0.25. Gain offers 0.25 to
        // 1.0, which is four choices. Loss offers -2.0 to -0.25, which is eight choices, and the
        // label shows the absolute amount. In the metric system each step is converted to
        // kilograms; the stored choice is rounded to two decimals, but the label is formatted from
        // the unrounded value.
        final String loseKilogramPerWeekFormat = getString(R.string.lose_kilogram_per_week_format);
        final String loseLbsPerWeekFormat = getString(R.string.lose_lbs_per_week_format);
        final String gainKilogramPerWeekFormat = getString(R.string.gain_kilogram_per_week_format);
        final String gainLbsPerWeekFormat = getString(R.string.gain_lbs_per_week_format);
        ChoiceHolder<Float> choiceHolder = new ChoiceHolder<Float>();
        if (foodPlan.targetWeight > foodPlan.weight) {
            // Because 0.25 is exact in binary floating point, the loop reaches 1.0 exactly and
            // includes it.
            for (float k = 0.25f; k <= 1.0f; k += 0.25) {
                if (imperialSystem) {
                    choiceHolder.addItem(k, String.format(gainLbsPerWeekFormat, k));
                } else {
                    float val = MeasuresConverter.kgFromLbs(k);
                    float round = MeasuresConverter.round(val, 2);
                    choiceHolder.addItem(round, String.format(gainKilogramPerWeekFormat, val));
                }
            }
        } else if (foodPlan.targetWeight < foodPlan.weight) {
            for (float k = -2.0f; k < 0; k += 0.25) {
                if (imperialSystem) {
                    choiceHolder.addItem(k, String.format(loseLbsPerWeekFormat, Math.abs(k)));
                } else {
                    float val = MeasuresConverter.kgFromLbs(k);
                    float round = MeasuresConverter.round(val, 2);
                    choiceHolder.addItem(round, String.format(loseKilogramPerWeekFormat, Math.abs(val)));
                }
            }
        } else {
            // When the target equals the current weight, no direction applies, so the item gets no
            // choices at all.
            choiceHolder = null;
        }
        targetWeklyRateItem.setChoiceHolder(choiceHolder);
    }

    public void updateSliders() {
        refreshNutrientSeekBars();
    }

    /**
     * Every item is written from the model, converting weight from kilograms and the rate from
     * pounds into the user's unit. Calories are rounded to a whole number.
     */
    protected void reloadData() {

        if (imperialSystem) {
            targetWeightItem.setValue(MeasuresConverter.lbsFromKg(foodPlan.targetWeight));
            targetWeklyRateItem.setValue(MeasuresConverter.round(foodPlan.lbsPerWeek, 2));
        } else {
            targetWeightItem.setValue(foodPlan.targetWeight);
            targetWeklyRateItem.setValue(MeasuresConverter.round(MeasuresConverter.kgFromLbs(foodPlan.lbsPerWeek), 2));
        }
        targetDateItem.setValue(foodPlan.targetDate);
        targetFoodCaloriesItem.setValue(Math.round(foodPlan.caloriesPerDay));
        transFatItem.setValue(foodPlan.transFat);
        fiberItem.setValue(foodPlan.fiber);
        saturatedFatItem.setValue(foodPlan.saturatedFat);
        potassiumItem.setValue(foodPlan.potassium);
        cholesterolItem.setValue(foodPlan.cholesterol);
        sugarItem.setValue(foodPlan.sugar);
        vitaminCItem.setValue(foodPlan.vitaminC);
        vitaminAItem.setValue(foodPlan.vitaminA);
        sodiumItem.setValue(foodPlan.sodium);
        ironItem.setValue(foodPlan.iron);
        calciumItem.setValue(foodPlan.calcium);
        // The choices are rebuilt last because a new target weight can flip between gaining and
        // losing.
        initWeeklyWeightSelector();
    }

    public void initPlan() {
        try {
            // A saved plan is restored only if it has a target date; otherwise defaults are
            // computed as if no plan existed.
            planEntity = planDao.getPlan();
            if (planEntity != null && planEntity.targetDate != null) {
                foodPlan.targetDate = planEntity.targetDate;
                foodPlan.targetWeight = planEntity.targetWeight;
                // Calories are first computed from the restored date and weight, then replaced by
                // the saved custom value when one exists.
                foodPlan.calculateMinimumDate();
                foodPlan.calculateCaloriesByTargetDate();
                // A saved calorie value of zero counts as none, so the computed value is kept.
                if (planEntity.myCalories != 0) {
                    foodPlan.setCaloriesPerDay(planEntity.myCalories);
                }
                foodPlan.setFatsPercent((int) planEntity.fatsPercent);
                foodPlan.setCarbsPercent((int) planEntity.carbsPercent);
                foodPlan.setProteinsPercent((int) planEntity.proteinsPercent);
                foodPlan.saturatedFat = planEntity.mySaturatedFat;
                foodPlan.transFat = planEntity.myTransFat;
                foodPlan.fiber = planEntity.myFiber;
                foodPlan.sugar = planEntity.mySugar;
                foodPlan.cholesterol = planEntity.myCholesterol;
                foodPlan.potassium = planEntity.myPotassium;
                foodPlan.sodium = planEntity.mySodium;
                foodPlan.vitaminA = planEntity.myVitaminA;
                foodPlan.vitaminC = planEntity.myVitaminC;
                foodPlan.iron = planEntity.myIron;
                foodPlan.calcium = planEntity.myCalcium;
                reloadData();
                updateSliders();
                // The fat bar is locked again after the sliders are refreshed, so fat is the fixed
                // bar whenever the screen opens.
                fatSeekBar.lock(true);
            } else {
                // Without a saved plan, the target date defaults to the earliest allowed date, and
                // calories and norms follow from it.
                foodPlan.calculateMinimumDate();
                foodPlan.targetDate = foodPlan.minimumDate;
                foodPlan.calculateCaloriesByTargetDate();
                foodPlan.calculateDayNormsFromCalories();
                foodPlan.automaticDayNorms();
                reloadData();
                updateSliders();
                fatSeekBar.lock(true);
            }
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    class UseRecommendedCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            foodPlan.calculateCaloriesByTargetDate();
            foodPlan.automaticDayNorms();
            reloadData();
            updateSliders();
        }
    }

    private class ProteinSeekListener implements OnLimitedSeekBarChangeListener {
        @Override
        public void onProgressChanged(LimitedSeekBar seekBar, int progress, boolean fromUser) {
            // Whichever of carbs and fat is locked stays fixed, and the other absorbs the change.
            // If carbs are not locked, fat is held and carbs are recalculated, even if fat is
            // unlocked too.
            LimitedSeekBar constSB = carbSeekBar.isLocked() ? carbSeekBar : fatSeekBar;
            LimitedSeekBar sb = carbSeekBar.isLocked() ? fatSeekBar : carbSeekBar;
            recalculateNutrientBalance(seekBar, constSB, sb);
        }

        @Override
        public void onUpdateValue(LimitedSeekBar seekBar, int value) {
            final String gramFormat = getString(R.string.slider_gram_format);
            // The label shows the grams stored in the model, not the percent passed in as value.
            seekBar.setValueLabel(String.format(gramFormat, Math.round(foodPlan.proteins)));
        }

        @Override
        public void onLockChanged(LimitedSeekBar seekBar, boolean locked) {
            // Locking this bar unlocks the other two, and unlocking it locks them both. The fat
            // and carb listeners below follow the same pattern for their partner bars.
            carbSeekBar.lock(!locked);
            fatSeekBar.lock(!locked);
        }
    }

    private class FatSeekListener implements OnLimitedSeekBarChangeListener {
        @Override
        public void onProgressChanged(LimitedSeekBar seekBar, int progress, boolean fromUser) {
            LimitedSeekBar constSB = carbSeekBar.isLocked() ? carbSeekBar : proteinSeekBar;
            LimitedSeekBar sb = carbSeekBar.isLocked() ? proteinSeekBar : carbSeekBar;
            recalculateNutrientBalance(seekBar, constSB, sb);
        }

        @Override
        public void onUpdateValue(LimitedSeekBar seekBar, int value) {
            final String gramFormat = getString(R.string.slider_gram_format);
            seekBar.setValueLabel(String.format(gramFormat, Math.round(foodPlan.fats)));
        }

        @Override
        public void onLockChanged(LimitedSeekBar seekBar, boolean locked) {
            carbSeekBar.lock(!locked);
            proteinSeekBar.lock(!locked);
        }
    }

    private class CarbSeekListener implements OnLimitedSeekBarChangeListener {
        @Override
        public void onProgressChanged(LimitedSeekBar seekBar, int progress, boolean fromUser) {
            LimitedSeekBar constSB = fatSeekBar.isLocked() ? fatSeekBar : proteinSeekBar;
            LimitedSeekBar sb = fatSeekBar.isLocked() ? proteinSeekBar : fatSeekBar;
            recalculateNutrientBalance(seekBar, constSB, sb);
        }

        @Override
        public void onUpdateValue(LimitedSeekBar seekBar, int value) {
            final String gramFormat = getString(R.string.slider_gram_format);
            seekBar.setValueLabel(String.format(gramFormat, Math.round(foodPlan.carbs)));
        }

        @Override
        public void onLockChanged(LimitedSeekBar seekBar, boolean locked) {
            fatSeekBar.lock(!locked);
            proteinSeekBar.lock(!locked);
        }
    }

    /**
     * Converts a weight entered in the user's unit to kilograms. Metric values pass through
     * unchanged.
     */
    float getWeightInKg(float val) {
        return imperialSystem ? MeasuresConverter.kgFromLbs(val) : val;
    }
}
