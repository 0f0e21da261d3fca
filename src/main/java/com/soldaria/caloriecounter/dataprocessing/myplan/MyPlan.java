/*
 * Builds a user's daily nutrition plan from the latest body record (or the current profile) and
 * the profile's gender, birthday and lifestyle. The constructor fills weight, height, energy
 * requirement and age-based nutrient norms, then sets a 55/25/20 carbs/fats/proteins split.
 * Callers then adjust targetWeight, lbsPerWeek or targetDate and call the calculate methods, which
 * rewrite the shared public fields. setCaloriesPerDay and the percent setters keep the gram
 * amounts in line with caloriesPerDay.
 */
package com.soldaria.caloriecounter.dataprocessing.myplan;

import com.soldaria.caloriecounter.db.DatabaseHelper;
import com.soldaria.caloriecounter.db.dao.BodyRecordDao;
import com.soldaria.caloriecounter.db.entities.BodyRecord;
import com.soldaria.caloriecounter.db.masterdata.Gender;
import com.soldaria.caloriecounter.db.masterdata.Lifestyle;
import com.soldaria.caloriecounter.util.MeasuresConverter;
import com.soldaria.caloriecounter.util.TimeUtils;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyPlan {
    protected DatabaseHelper helper;

    public float caloriesPerDay;
    public float proteins;
    public float carbs;
    public float fats;
    
    public float cholesterol;
    public float cholesterolNorm;
    public float cholesterolMaxNorm;

    public float proteinsPercent;
    public float carbsPercent;
    public float fatsPercent;

    public float saturatedFat;
    public float saturatedFatNorm;
    public float saturatedFatMaxNorm;

    public float transFat;
    public float transFatNorm;
    public float transFatMaxNorm;

    public float sodium;
    public float sodiumNorm;
    public float sodiumMaxNorm;

    public float vitaminC;
    public float vitaminCNorm;
    public float vitaminCMaxNorm;

    public float calcium;
    public float calciumNorm;
    public float calciumMaxNorm;

    public float potassium;
    public float potassiumNorm;

    public float fiber;
    public float fiberNorm;

    public float sugar;
    public float sugarNorm;
    public float sugarMaxNorm;

    public float vitaminA;
    public float vitaminANorm;
    public float vitaminAMaxNorm;

    public float iron;
    public float ironNorm;

    public float targetWeight;
    public Date targetDate;
    public float weight;
    public float height;
    
    public float eer;
    public float kgPerDay;
    public float lbsPerDay;
    public float lbsPerWeek;
    public float waterNorm;
    
    public Date minimumDate;
    public float caloriesPerDayNorm;
    
    /**
     * Weight and height come from the newest record returned for now; a missing record or a value
     * of zero or less falls back to the profile.
     */
    public MyPlan(DatabaseHelper helper) throws SQLException {
        this.helper = helper;
        BodyRecordDao bodyRecordDAO = helper.getBodyRecordDao();
        List<BodyRecord> bodyRecords= bodyRecordDAO.getLastBodyRecordsBeforeDate(new Date());
        if (bodyRecords.size() > 0){
            BodyRecord lastRecord = bodyRecords.get(0);
            this.weight = lastRecord.weight;
            this.height = lastRecord.height;
        }

        if (this.weight <= 0){
            this.weight = helper.getCurrentProfile().weight;
        }
        
        if (this.height <= 0){
            this.height = helper.getCurrentProfile().height;
        }
        
        // eer must be computed after weight and height are settled, because getUserEER reads them.
        this.targetWeight = this.weight;
        this.eer = this.getUserEER();
        updateNorms();
        this.lbsPerWeek = 0;
        // caloriesPerDay is still 0 here, so carbs, fats and proteins stay 0 until
        // setCaloriesPerDay runs.
        setCarbsPercent(55);
        setFatsPercent(25);
        setProteinsPercent(20);
        
        this.minimumDate = Calendar.getInstance().getTime();
        targetDate = minimumDate;
    }
    
    /**
     * Returns the energy requirement from gender-specific constants. Example: male, age 30, weight
     * 70, height 175, MOSTLY_SEATED gives 662 − 9.53·30 + 1.12·(15.91·70 + 539.6·1.75) = 376.1 +
     * 2304.96, truncated to 2681.
     */
    protected Integer getUserEER(){
        int constant = 662;
        float ageFactor = (float)9.53;
        float weightFactor = (float)15.91;
        float heightFactor = (float)539.6;
        
        if (helper.getCurrentProfile().gender != Gender.MALE){
            constant = 354;
            ageFactor = (float)6.91;
            weightFactor = (float)9.36;
            heightFactor = 726;
        }
    
        // A lifestyle with no case here leaves pa at 0, so only the constant and age terms remain.
        float pa = 0;
        Lifestyle ls = helper.getCurrentProfile().lifestyle;
            switch (ls) {
            case SEATED_ALL_DAY:
                pa = 1;
                break;
            case MOSTLY_SEATED:
                pa = (float)1.12;
                break;
            case STANDING_WORK:
                pa = (float)1.27;
                break;
            case HIGHLY_ACTIVE:
                pa = (float)1.45;
                break;
            }
        
        float age = TimeUtils.getYearsBeforeNow(helper.getCurrentProfile().birthday);
        // Height is divided by 100 before its factor is applied, and the cast to int drops the
        // fraction.
        return (int)(constant - ageFactor * age + pa * (weightFactor * this.weight + heightFactor * (this.height / 100.0)));
    }

    /**
     * Reads the per-nutrient norms and maxima for the profile's gender and whole years of age from
     * AgeRangeProvider.
     */
    protected void updateNorms(){
        Gender gender = helper.getCurrentProfile().gender;
        float years = TimeUtils.getYearsBeforeNow(helper.getCurrentProfile().birthday);
        
         // Under 12 nothing is set, cholesterol included, so every norm keeps its previous value
         // (0 on a new plan).
         if (years < 12) {
             return;
         }
                

        AgeRange range = AgeRangeProvider.getRange(gender, (int)years);
        if (range != null) {
            // Fiber is scaled by 0.001, and both vitamin A values are multiplied by 1000 and
            // divided by 0.3 before they are stored.
            this.fiberNorm = range.fiber * 0.001f;
            this.potassiumNorm = range.potassium;
            this.ironNorm = range.iron;
            this.sodiumNorm = range.sodium;
            this.vitaminANorm = range.vitaminA * 1000 / (float)0.3;
            this.vitaminCNorm = range.vitaminC;
            this.calciumNorm = range.calcium;
            
            this.sodiumMaxNorm = range.sodiumMax;
            this.vitaminAMaxNorm = range.vitaminAMax * 1000 / (float)0.3;
            this.vitaminCMaxNorm = range.vitaminCMax;
            this.calciumMaxNorm = range.calciumMax;
            
            this.waterNorm = range.water;
        }
        // Cholesterol norm and maximum are both 300 whether or not an age range was found.
        this.cholesterolMaxNorm = 300;
        this.cholesterolNorm = cholesterolMaxNorm;
    }

    /**
     * Copies the current norms into the daily targets; run updateNorms first or the targets stay
     * 0.
     */
    public void automaticDayNorms() {
        this.fiber = fiberNorm;
        this.potassium = potassiumNorm;
        this.sodium = sodiumNorm;
        this.vitaminA = vitaminANorm;
        this.vitaminC = vitaminCNorm;
        this.calcium = calciumNorm;
        this.iron = ironNorm;
        this.cholesterol = cholesterolNorm;
    } 

    /**
     * Reads caloriesPerDay, so it must run after setCaloriesPerDay; at 2000 kcal sugar is 500/3.91
     * ≈ 127.9 g and saturated fat 140/9 ≈ 15.6 g.
     */
    public void calculateDayNormsFromCalories(){
       // 25% of calories from sugar, 3.91 calories per gram
        this.sugarMaxNorm = (caloriesPerDay * 0.25f) / 3.91f; 
        this.sugarNorm = this.sugarMaxNorm;
        this.sugar = sugarNorm;
        
        // 7% of calories from saturated fat, 9 calories per gram
        this.saturatedFatMaxNorm = (caloriesPerDay * 0.07f) / 9f;
        this.saturatedFatNorm = this.saturatedFatMaxNorm;
        this.saturatedFat = saturatedFatNorm;

        // 1% of calories at 9 per gram: 2000 kcal gives about 2.2 g.
        this.transFatMaxNorm = (caloriesPerDay * 0.01f) / 9f;
        this.transFatNorm = this.transFatMaxNorm;
        this.transFat = transFatNorm;
    }
    
    /**
     * Derives targetDate from lbsPerWeek, converting the daily pound rate to kilograms.
     */
    public void calculateTargetDateByWeekRate(){
        this.kgPerDay = (lbsPerWeek / 7);
        this.kgPerDay = MeasuresConverter.kgFromLbs(this.kgPerDay);
        // zero (or undefined) rate: target date can't be derived
        if (!(this.kgPerDay > 0) && !(this.kgPerDay < 0)){
            if (minimumDate.compareTo(targetDate) > 0){
                targetDate = minimumDate;
            }
            return;
        }
        // Days needed = weight change ÷ kg per day, turned into milliseconds and added to now;
        // losing 5 kg at a negative rate gives a positive day count.
        float floatTime = ((targetWeight - weight) / this.kgPerDay) * 1000 * 60 * 60 * 24 + new Date().getTime();
        this.targetDate = new Date( (long)floatTime);
    }

    
    /**
     * Forces lbsPerWeek to point the same way as the weight change: 0.25 when gaining with a
     * negative rate, −0.25 when losing with a positive rate, 0 when target equals weight.
     */
    public void checkWeeklyRate(){
        if (targetWeight > weight){
            if (lbsPerWeek < 0){
                lbsPerWeek = 0.25f;
            }
        } else {
            if (targetWeight < weight){
                if (lbsPerWeek > 0){
                    lbsPerWeek = -0.25f;
                }
            } else {
                lbsPerWeek = 0;
            }
        }
    }
    
    /**
     * Earliest date reachable at 1 lb per week when gaining or 2 lb per week when losing; with no
     * change it is now.
     */
    public void calculateMinimumDate(){
        if (targetWeight > weight){
            float kgPerDay = MeasuresConverter.kgFromLbs(1) / 7;
            float floatTime = ((targetWeight - weight) / kgPerDay) * 1000 * 60 * 60 * 24 + new Date().getTime();
            this.minimumDate = new Date( (long)floatTime);
        } else {
            if (targetWeight < weight){
                float kgPerDay = MeasuresConverter.kgFromLbs(2) / 7;
                float floatTime = ((weight - targetWeight) / kgPerDay) * 1000 * 60 * 60 * 24 + new Date().getTime();
                this.minimumDate = new Date( (long)floatTime);
            } else {
                minimumDate = new Date();
            }
        }
    }
    
    /**
     * Clamps targetDate to minimumDate, then derives the daily rate and calories from the whole
     * days left.
     */
    public void calculateCaloriesByTargetDate(){
        if (minimumDate.compareTo(targetDate) > 0){
            targetDate = minimumDate;
        }
        // Whole days between now and targetDate; under one day counts as 0 and takes the else
        // branch.
        long dif = Math.abs(new Date().getTime() - targetDate.getTime()) / 1000 / 60 / 60/ 24;
        if (dif > 0){
            kgPerDay = (targetWeight - weight) / dif;
            float lbsPerDay = MeasuresConverter.lbsFromKg(kgPerDay);
            lbsPerWeek = lbsPerDay * 7;
            // 3500 calories per pound per day is added to eer, so with eer 2681 and −0.15 lb a day
            // the norm is 2681 − 525 = 2156.
            caloriesPerDayNorm = eer + 3500 * lbsPerDay;
            setCaloriesPerDay(caloriesPerDayNorm);
        } else {
            kgPerDay = 0;
            lbsPerWeek = 0;
            caloriesPerDayNorm = eer;
            setCaloriesPerDay(caloriesPerDayNorm);
        }
        
        calculateDayNormsFromCalories();
    }
    
    /**
     * Rounds to a whole number, then recomputes all three macro gram amounts.
     */
    public void setCaloriesPerDay(float caloriesPerDay){
        this.caloriesPerDay = Math.round(caloriesPerDay);
        updateCarbs();
        updateProteins();
        updateFats();
    }
    
    public void setProteinsPercent(int proteinsPercent){
        this.proteinsPercent = proteinsPercent;
        updateProteins();
    }
    
    public void setCarbsPercent(int carbsPercent){
        this.carbsPercent = carbsPercent;
        updateCarbs();
    }

    public void setFatsPercent(int fatsPercent){
        this.fatsPercent = fatsPercent;
        updateFats();
    }
    
    /**
     * Proteins and carbs use 4 calories per gram, fats 9: at 2000 kcal, 20% proteins is 100 g, 55%
     * carbs 275 g, 25% fats about 55.6 g.
     */
    protected void updateProteins(){
        proteins = (proteinsPercent / 100f) * caloriesPerDay / 4;
    }

    protected void updateCarbs(){
        carbs = (carbsPercent / 100f) * caloriesPerDay / 4;
    }
    
    protected void updateFats(){
        fats = (fatsPercent / 100f) * caloriesPerDay / 9;
    }
}
