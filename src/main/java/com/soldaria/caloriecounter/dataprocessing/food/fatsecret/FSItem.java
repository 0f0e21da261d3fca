/*
 * Base wrapper whose subclass getters read the held JSON object on every call.
 */
package com.soldaria.caloriecounter.dataprocessing.food.fatsecret;

import org.json.JSONObject;

public class FSItem {
    JSONObject object;

    public FSItem(JSONObject object) {
        this.object = object;
    }

    /**
     * Later getter calls read from the replacement object.
     */
    public void setObject(JSONObject object) {
        this.object = object;
    }
}
