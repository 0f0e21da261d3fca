/*
 * Wraps one recipe direction step from JSON. Both getters require their key and throw
 * JSONException when it is missing.
 */
package com.soldaria.caloriecounter.dataprocessing.food.fatsecret;

import org.json.JSONException;
import org.json.JSONObject;

public class FSDirection extends FSItem{
    public static final String FoodDirectionDescription = "direction_description";
    public static final String FoodDirectionNumber = "direction_number";

    public FSDirection(JSONObject object) {
        super(object);
    }

    public String getDescription()throws JSONException{
        return object.getString(FoodDirectionDescription);
    }

    public int getNumber()throws JSONException{
        return object.getInt(FoodDirectionNumber);
    }
}
