/*
 * Reads one recipe out of a parsed JSON object, turning nested collections into typed lists and
 * scalar fields into plain values. Each list getter looks up a wrapper object under a plural key,
 * then reads a singular child key. That child may hold an array, meaning several entries, or a
 * lone object or string, meaning one entry. The getter returns a new list each call, empty when
 * nothing is found. The numeric getters fall back to 0 when their key is missing, while the plain
 * string getters throw JSONException. getDirectionsAsString and firstServingSize are built on
 * getDirections and getServingSizes.
 */
package com.soldaria.caloriecounter.dataprocessing.food.fatsecret;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FSRecipe extends FSItem {

    /**
     * Hands the JSON object to FSItem; every getter below reads through the inherited object
     * field.
     */
    public FSRecipe(JSONObject object) {
        super(object);
    }
    
    /**
     * Key names in the recipe JSON; each plural key names a wrapper object and its singular
     * partner the entries inside it, e.g. directions holds direction and serving_sizes holds
     * serving.
     */
    public static final String FoodRecipeIdKey = "recipe_id";
    public static final String FoodRecipeNameKey = "recipe_name";
    public static final String FoodRecipeURLKey = "recipe_url";
    public static final String FoodRecipeDescriptionKey = "recipe_description";
    public static final String FoodRecipeTypeKey = "recipe_type";
    public static final String FoodRecipeRatingKey = "rating";
    public static final String FoodRecipeCookingTimeMinKey = "cooking_time_min";
    public static final String FoodRecipeDirectionKey = "direction";
    public static final String FoodRecipeIngredientKey = "ingredient";
    public static final String FoodRecipePreparationTimeMinKey = "preparation_time_min";    
    public static final String FoodRecipeNumberOfServingsKey = "number_of_servings";
    public static final String FoodRecipeServingSizesKey = "serving_sizes";
    public static final String FoodRecipeServingKey = "serving";
    public static final String FoodRecipeCategoriesKey = "recipe_categories";
    public static final String FoodRecipeCategoryKey = "recipe_category";
    public static final String FoodRecipeImagesKey = "recipe_images";
    public static final String FoodRecipeImageKey = "recipe_image";    
    public static final String FoodRecipeIngredientsKey = "ingredients";
    public static final String FoodRecipeDirectionsKey = "directions";    
    public static final String FoodRecipeTypesKey = "recipe_types";    
    
    /**
     * Wraps each direction entry in an FSDirection, in array order, returning an empty list when
     * directions or its direction child is absent.
     */
    public List<FSDirection> getDirections() throws JSONException {
        List<FSDirection> items = new ArrayList<FSDirection>();
        
        // optJSONObject yields null instead of throwing when the key is missing or not an object,
        // so a recipe without directions falls through to the empty list.
        JSONObject wrapperObject = this.object.optJSONObject(FSRecipe.FoodRecipeDirectionsKey);
        if (wrapperObject != null && wrapperObject.has(FSRecipe.FoodRecipeDirectionKey)) {
            // optJSONArray yields null when the child is a single object, which selects the
            // one-entry branch below.
            JSONArray array = wrapperObject.optJSONArray(FSRecipe.FoodRecipeDirectionKey);
            
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws JSONException if an array element is not an object, so
                    // one bad entry aborts the whole list.
                    JSONObject foodObject = array.getJSONObject(i);
                    FSDirection direction = new FSDirection(foodObject);
                    items.add(direction);
                }
            } else {
                // A lone direction arrives as an object rather than a one-element array; it is
                // wrapped the same way so callers always get a list.
                JSONObject foodObject = wrapperObject.getJSONObject(FSRecipe.FoodRecipeDirectionKey);
                FSDirection direction = new FSDirection(foodObject);
                items.add(direction);
            }
        }
        
        return items;
    }
    
    /**
     * Same wrapper-then-array-or-object shape as getDirections, keyed by ingredients and
     * ingredient, yielding FSIngredient wrappers.
     */
    public List<FSIngredient> getIngredients() throws JSONException {
        List<FSIngredient> items = new ArrayList<FSIngredient>();
        
        JSONObject wrapperObject = this.object.optJSONObject(FSRecipe.FoodRecipeIngredientsKey);
        if (wrapperObject != null && wrapperObject.has(FSRecipe.FoodRecipeIngredientKey)) {
            JSONArray array = wrapperObject.optJSONArray(FSRecipe.FoodRecipeIngredientKey);
            
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject foodObject = array.getJSONObject(i);
                    FSIngredient ingredient = new FSIngredient(foodObject);
                    items.add(ingredient);
                }
            } else {
                JSONObject foodObject = wrapperObject.getJSONObject(FSRecipe.FoodRecipeIngredientKey);
                FSIngredient ingredient = new FSIngredient(foodObject);
                items.add(ingredient);
            }
        }
        
        return items;
    }
    
    /**
     * Same shape again under serving_sizes and serving; firstServingSize depends on the order kept
     * here.
     */
    public List<FSServingSize> getServingSizes() throws JSONException {
        List<FSServingSize> items = new ArrayList<FSServingSize>();
        
        JSONObject wrapperObject = this.object.optJSONObject(FSRecipe.FoodRecipeServingSizesKey);
        if (wrapperObject != null && wrapperObject.has(FSRecipe.FoodRecipeServingKey)) {
            JSONArray array = wrapperObject.optJSONArray(FSRecipe.FoodRecipeServingKey);
            
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject foodObject = array.getJSONObject(i);
                    FSServingSize serving = new FSServingSize(foodObject);
                    items.add(serving);
                }
            } else {
                JSONObject foodObject = wrapperObject.getJSONObject(FSRecipe.FoodRecipeServingKey);
                FSServingSize serving = new FSServingSize(foodObject);
                items.add(serving);
            }
        }
        
        return items;
    }
    
    /**
     * Returns image strings rather than wrapper objects, and unlike the other list getters has a
     * second source when the wrapper is missing.
     */
    public List<String> getImages() throws JSONException {
        List<String> items = new ArrayList<String>();
        
        JSONObject wrapperObject = this.object.optJSONObject(FSRecipe.FoodRecipeImagesKey);
        if (wrapperObject != null && wrapperObject.has(FSRecipe.FoodRecipeImageKey)) {
            JSONArray array = wrapperObject.optJSONArray(FSRecipe.FoodRecipeImageKey);
            
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // getString is used per element, so the entries are taken as strings, not
                    // objects.
                    String image = array.getString(i);
                    items.add(image);
                }
            } else {
                String image = wrapperObject.getString(FSRecipe.FoodRecipeImageKey);
                items.add(image);
            }
        } else if (this.object.has(FSRecipe.FoodRecipeImageKey)){
            items.add(this.object.getString(FSRecipe.FoodRecipeImageKey));
        }
        
        return items;
    }
    
    /**
     * Same shape as getDirections under recipe_categories and recipe_category, producing
     * FSRecipeCategory wrappers.
     */
    public List<FSRecipeCategory> getCategories() throws JSONException {
        List<FSRecipeCategory> items = new ArrayList<FSRecipeCategory>();
        
        JSONObject wrapperObject = this.object.optJSONObject(FSRecipe.FoodRecipeCategoriesKey);
        if (wrapperObject != null && wrapperObject.has(FSRecipe.FoodRecipeCategoryKey)) {
            JSONArray array = wrapperObject.optJSONArray(FSRecipe.FoodRecipeCategoryKey);
            
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject foodObject = array.getJSONObject(i);
                    FSRecipeCategory category = new FSRecipeCategory(foodObject);
                    items.add(category);
                }
            } else {
                JSONObject foodObject = wrapperObject.getJSONObject(FSRecipe.FoodRecipeCategoryKey);
                FSRecipeCategory category = new FSRecipeCategory(foodObject);
                items.add(category);
            }
        }
        
        return items;
    }
    
    /**
     * Like getImages, types come back as plain strings, but there is no top-level fallback, so a
     * missing recipe_types gives an empty list.
     */
    public List<String> getTypes() throws JSONException {
        List<String> items = new ArrayList<String>();
        
        JSONObject wrapperObject = this.object.optJSONObject(FSRecipe.FoodRecipeTypesKey);
        if (wrapperObject != null && wrapperObject.has(FSRecipe.FoodRecipeTypeKey)) {
            JSONArray array = wrapperObject.optJSONArray(FSRecipe.FoodRecipeTypeKey);
            
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    String type = array.getString(i);
                    items.add(type);
                }
            } else {
                String type = wrapperObject.getString(FSRecipe.FoodRecipeTypeKey);
                items.add(type);
            }
        }
        
        return items;
    }
    
    /**
     * A missing key gives 0, so 0 cannot be told apart from an explicit zero rating; a present but
     * non-numeric value still throws.
     */
    public int getRating() throws JSONException {
        return this.object.has(FSRecipe.FoodRecipeRatingKey) ? this.object.getInt(FSRecipe.FoodRecipeRatingKey) : 0;
    }
    
    public int getCookingTimeMin() throws JSONException {
        return this.object.has(FSRecipe.FoodRecipeCookingTimeMinKey) ? this.object.getInt(FSRecipe.FoodRecipeCookingTimeMinKey) : 0;
    }
    
    public int getPreparationTimeMin() throws JSONException {
        return this.object.has(FSRecipe.FoodRecipePreparationTimeMinKey) ? this.object.getInt(FSRecipe.FoodRecipePreparationTimeMinKey) : 0;
    }
    
    /**
     * Read as a double, so a fractional count is kept; 0 when absent.
     */
    public double getNumberOfServings() throws JSONException {
        return this.object.has(FSRecipe.FoodRecipeNumberOfServingsKey) ? this.object.getDouble(FSRecipe.FoodRecipeNumberOfServingsKey) : 0;
    }
    
    /**
     * No presence check: getString throws JSONException when recipe_description is absent.
     */
    public String getDescription() throws JSONException {
        return this.object.getString(FSRecipe.FoodRecipeDescriptionKey);
    }
    
    public String getURL() throws JSONException {
        return this.object.getString(FSRecipe.FoodRecipeURLKey);
    }
    
    public String getName() throws JSONException {
        return this.object.getString(FSRecipe.FoodRecipeNameKey);
    }
    
    public String getId() throws JSONException {
        return this.object.getString(FSRecipe.FoodRecipeIdKey);
    }
    
    /**
     * Joins direction descriptions with a blank line between them, e.g. three directions A, B and
     * C give "A\n\nB\n\nC"; no directions give an empty string.
     */
    public String getDirectionsAsString() throws JSONException {
        List<FSDirection> items = this.getDirections();
        String directions = "";
        
        for (int i = 0; i < items.size(); i++) {
            FSDirection item = items.get(i);
            directions += item.getDescription();
            // The separator is skipped after the last item, so the result never ends with a blank
            // line.
            if (i < items.size() - 1) {
                directions += "\n\n";
            }
        }
        
        return directions;
    }
    
    /**
     * Returns null instead of throwing when the recipe has no serving sizes.
     */
    public FSServingSize firstServingSize() throws JSONException {
        List<FSServingSize> sizes = this.getServingSizes();
        return !sizes.isEmpty() ? sizes.get(0) : null;
    }
}
