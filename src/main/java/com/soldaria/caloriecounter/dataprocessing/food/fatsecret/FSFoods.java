/*
 * Implements FSArray over one page of food search results. The page number, max results and total
 * results are required integers and throw JSONException when missing.
 */
package com.soldaria.caloriecounter.dataprocessing.food.fatsecret;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FSFoods extends FSItem implements FSArray{
    public static final String FoodFoodsPageNumber = "page_number";
    public static final String FoodFoodsMaxResults = "max_results";
    public static final String FoodFoodsTotalResults = "total_results";
    public static final String FoodFoodsFood = "food";

    public FSFoods(JSONObject object) {
        super(object);
    }
    @Override
    public int getPageNumber()throws JSONException{
        return object.getInt(FoodFoodsPageNumber);
    }
    @Override
    public int getMaxResults()throws JSONException{
        return object.getInt(FoodFoodsMaxResults);
    }
    @Override
    public int getTotalResults()throws JSONException{
        return object.getInt(FoodFoodsTotalResults);
    }
    /**
     * The "food" entry may be an array or a lone object, so a page with one hit still yields a
     * list of one. With no "food" key, the result is an empty list.
     */
    @Override
    public List<FSFood> getItems()throws JSONException{
        List<FSFood>result = new ArrayList<FSFood>();
        if(object.has(FoodFoodsFood)){
            JSONArray sub = object.optJSONArray(FoodFoodsFood);
            if(sub==null){
                JSONObject subObject = object.optJSONObject(FoodFoodsFood);
                result.add(new FSFood(subObject));
            }else{
                for (int i=0;i<sub.length();i++){
                    result.add(new FSFood(sub.getJSONObject(i)));
                }
            }
        }
        return result;
    }
}
