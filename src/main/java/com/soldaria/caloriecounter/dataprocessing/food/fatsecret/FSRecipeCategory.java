/*
 * Wraps one recipe category entry, as built by FSRecipe.getCategories. Both getters use getString
 * and throw JSONException when their key is absent.
 */
package com.soldaria.caloriecounter.dataprocessing.food.fatsecret;

import org.json.JSONException;
import org.json.JSONObject;

public class FSRecipeCategory extends FSItem {

    public FSRecipeCategory(JSONObject object) {
        super(object);
    }
    
    public static final String FoodRecipeCategoryNameKey = "recipe_category_name";
    public static final String FoodRecipeCategoryURLKey = "recipe_category_url";
    
    public String getName() throws JSONException {
        return this.object.getString(FSRecipeCategory.FoodRecipeCategoryNameKey);
    }
    
    public String getURL() throws JSONException {
        return this.object.getString(FSRecipeCategory.FoodRecipeCategoryURLKey);
    }
}
