/*
 * Reads one page of recipe search results: the paging counters and the recipe entries. getItems
 * accepts the recipe key holding either an array or a single object and returns FSRecipe wrappers
 * in array order. It returns an empty list when the key is absent. The three paging getters use
 * getInt without a presence check, so they throw JSONException when their key is missing.
 */
package com.soldaria.caloriecounter.dataprocessing.food.fatsecret;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FSRecipes extends FSItem implements FSArray {

    public FSRecipes(JSONObject object) {
        super(object);
    }
    
    public static final String FoodRecipesMaxResults = "max_results";
    public static final String FoodRecipesTotalResults = "total_results";
    public static final String FoodRecipesPageNumber = "page_number";
    public static final String FoodRecipesRecipe = "recipe";

    public int getPageNumber() throws JSONException {
        return this.object.getInt(FSRecipes.FoodRecipesPageNumber);
    }
    
    public int getMaxResults() throws JSONException {
        return this.object.getInt(FSRecipes.FoodRecipesMaxResults);
    }
    
    public int getTotalResults() throws JSONException {
        return this.object.getInt(FSRecipes.FoodRecipesTotalResults);
    }
    
    public List<FSRecipe> getItems() throws JSONException {
        List<FSRecipe> items = new ArrayList<FSRecipe>();
        
        // Without a recipe key the page has no results and the empty list is returned.
        if (this.object.has(FSRecipes.FoodRecipesRecipe)) {
            JSONArray array = this.object.optJSONArray(FSRecipes.FoodRecipesRecipe);
            
            // A single result comes back as an object rather than a one-element array. Because
            // optJSONObject is used here, a value that is neither gives an FSRecipe built around
            // null.
            if (array == null) {
                items.add(new FSRecipe(this.object.optJSONObject(FSRecipes.FoodRecipesRecipe)));
            } else {             
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws if an element is not an object, ending the whole call.
                    JSONObject foodObject = array.getJSONObject(i);
                    FSRecipe recipe = new FSRecipe(foodObject);
                    items.add(recipe);
                }
            }
        }
        
        return items;
    }
}
