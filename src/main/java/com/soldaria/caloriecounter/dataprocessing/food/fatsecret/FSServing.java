/*
 * Exposes the fields of one serving entry from the parsed JSON. Unlike FSRecipe, most getters
 * check for their key first and return a fallback instead of throwing. Optional strings come back
 * null and the two amounts default to 1. Only getId reads without a check and throws JSONException
 * when serving_id is absent.
 */
package com.soldaria.caloriecounter.dataprocessing.food.fatsecret;

import org.json.JSONException;
import org.json.JSONObject;

public class FSServing extends FSBaseServing {

    public FSServing(JSONObject object) {
        super(object);
    }
    
    public static final String FoodServingIdKey = "serving_id";
    public static final String FoodServingDescriptionKey = "serving_description";
    public static final String FoodServingURLKey = "serving_url";
    public static final String FoodMetricServingAmountKey = "metric_serving_amount";
    public static final String FoodMetricServingUnitKey = "metric_serving_unit";
    public static final String FoodNumberOfUnitsKey = "number_of_units";
    public static final String FoodMeasurementDescriptionKey = "measurement_description";
    
    /**
     * The one getter here without a fallback: a missing serving_id throws.
     */
    public String getId() throws JSONException {
        return this.object.getString(FSServing.FoodServingIdKey);
    }
    
    public String getDescription() throws JSONException {
        return this.object.has(FSServing.FoodServingDescriptionKey) ?
                this.object.getString(FSServing.FoodServingDescriptionKey) : null;
    }
    
    public String getURL() throws JSONException {
        return this.object.has(FSServing.FoodServingURLKey) ?
                this.object.getString(FSServing.FoodServingURLKey) : null;
    }
    
    /**
     * Defaults to 1 rather than 0 when absent, so a serving with no metric_serving_amount reports
     * 1.0; a present but non-numeric value still throws.
     */
    public double getMetricServingAmount() throws JSONException {
        return this.object.has(FSServing.FoodMetricServingAmountKey) ?
                this.object.getDouble(FSServing.FoodMetricServingAmountKey) : 1;
    }
    
    public String getMetricServingUnit() throws JSONException {
        return this.object.has(FSServing.FoodMetricServingUnitKey) ?
                this.object.getString(FSServing.FoodMetricServingUnitKey) : null;
    }
    
    /**
     * Same default of 1 as getMetricServingAmount, for a missing number_of_units.
     */
    public double getNumberOfUnits() throws JSONException {
        return this.object.has(FSServing.FoodNumberOfUnitsKey) ?
                this.object.getDouble(FSServing.FoodNumberOfUnitsKey) : 1;
    }
    
    public String getMeasurementDescription() throws JSONException {
        return this.object.has(FSServing.FoodMeasurementDescriptionKey) ?
                this.object.getString(FSServing.FoodMeasurementDescriptionKey) : null;
    }
}
