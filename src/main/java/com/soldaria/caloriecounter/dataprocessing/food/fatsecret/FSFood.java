/*
 * Wraps a single food JSON object and reads its fields on each call. The id, name, type and url
 * are required and throw JSONException when absent, while the description and brand name return
 * null instead. getServings turns the nested serving entry into FSServing wrappers.
 */
package com.soldaria.caloriecounter.dataprocessing.food.fatsecret;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FSFood extends FSItem {

    public static final String FoodFoodTypeKey = "food_type";
    public static final String FoodFoodURLKey = "food_url";
    public static final String FoodFoodDescriptionKey = "food_description";
    public static final String FoodFoodNameKey = "food_name";
    public static final String FoodFoodIdKey = "food_id";
    public static final String FoodFoodBrandNameKey = "brand_name";
    public static final String FoodFoodServings = "servings";
    public static final String FoodFoodServing = "serving";

    List<FSServing> servings;

    public FSFood(JSONObject object) {
        super(object);
    }

    public String getUrl() throws JSONException {
        return object.getString(FoodFoodURLKey);
    }

    public String getType() throws JSONException {
        return object.getString(FoodFoodTypeKey);
    }

    public String getName() throws JSONException {
        return object.getString(FoodFoodNameKey);
    }

    public String getId() throws JSONException {
        return object.getString(FoodFoodIdKey);
    }

    public String getDescription() throws JSONException {
        return object.has(FoodFoodDescriptionKey) ? object.getString(FoodFoodDescriptionKey) : null;
    }

    public String getBrandName() throws JSONException {
        return object.has(FoodFoodBrandNameKey) ? object.getString(FoodFoodBrandNameKey) : null;
    }

    /**
     * Builds a new list on every call, accepting "serving" as either an array or a single object.
     * For example, {"servings":{"serving":{...}}} yields one element and "serving":[a,b] yields
     * two. A missing "servings" or "serving" key gives an empty list.
     */
    public List<FSServing> getServings() throws JSONException {
        List<FSServing> result = new ArrayList<FSServing>();
        JSONObject servings = object.optJSONObject(FoodFoodServings);
        if (servings != null && servings.has(FoodFoodServing)) {
            JSONArray sub = servings.optJSONArray(FoodFoodServing);
            if (sub == null) {
                JSONObject subObject = servings.optJSONObject(FoodFoodServing);
                result.add(new FSServing(subObject));
            } else {
                for (int i = 0; i < sub.length(); i++) {
                    result.add(new FSServing(sub.getJSONObject(i)));
                }
            }
        }
        return result;
    }
}
