/*
 * Wraps one food or recipe that comes either from own database entities (held in object) or from
 * FS data (held in fsItem), and gives names, ids, descriptions, servings, ingredients and nutrient
 * values through the same methods whatever the source. The isOwn and isRecipe flags pick one of
 * four shapes, and every getter casts by them, so the flags and the matching object or fsItem must
 * be set before any getter runs. Servings and ingredients are built on first use and cached in
 * _servings and ingredients; getServings, getFoodServings, findServingByIdentifier, getDescription
 * and reloadServings all share the one servings cache. An own recipe's single serving is summed
 * from its ingredients, and reloadIngredients fills foodItem on the same cached ingredient items
 * that this sum walks.
 */
package com.soldaria.caloriecounter.dataprocessing.food;

import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSBaseServing;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSFood;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSIngredient;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSItem;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSRecipe;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSServing;
import com.soldaria.caloriecounter.db.entities.Ingredient;
import com.soldaria.caloriecounter.db.entities.OwnFood;
import com.soldaria.caloriecounter.db.entities.OwnRecipe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodItem {

    /**
     * Holds an OwnFood, or an OwnRecipe when isRecipe is true; read only when isOwn is true.
     */
    public Object object;
    /**
     * Holds an FSFood, or an FSRecipe when isRecipe is true; read only when isOwn is false.
     */
    public FSItem fsItem;
    public String uuid;
    /**
     * With isRecipe, picks the cast every getter makes; a flag that disagrees with the held object
     * makes those casts throw ClassCastException.
     */
    public boolean isOwn;
    public boolean isRecipe;

    protected FoodManager foodManager;
    public FoodItem(FoodManager foodManager) {
        this.foodManager = foodManager;
    }

    /**
     * These four helpers return null instead of casting when isRecipe points the other way, so
     * asking for the wrong kind fails at the caller's first use of the result.
     */
    protected FSFood getFSItemAsFSFood() {
        return !isRecipe ? (FSFood)fsItem : null;
    }

    protected FSRecipe getFSItemAsFSRecipe() {
        return isRecipe ? (FSRecipe)fsItem : null;
    }

    protected OwnFood getOwnObjectAsOwnFood() {
        return !isRecipe ? (OwnFood)object : null;
    }
    protected OwnRecipe getOwnObjectAsOwnRecipe() {
        return isRecipe ? (OwnRecipe)object : null;
    }

    /**
     * Own ids are turned into text with String.valueOf so that both sources give a String.
     */
    public String getFoodId() throws JSONException {
        return !isRecipe ?
                !isOwn ? getFSItemAsFSFood().getId()
                        : String.valueOf(getOwnObjectAsOwnFood().id)
                :
                !isOwn ? getFSItemAsFSRecipe().getId()
                        : String.valueOf(getOwnObjectAsOwnRecipe().id);
    }

    /**
     * Recipes take their stored description as is; foods use the FS description unless the item is
     * own or that description is null, and then a summary is built from the first serving. It
     * stays null when there are no servings.
     */
    public String getDescription() throws JSONException {
        String description = null;
        if (isRecipe) {
            description = isOwn ? getOwnObjectAsOwnRecipe().shortDescription
                                : getFSItemAsFSRecipe().getDescription();
        } else {
            if (isOwn || getFSItemAsFSFood().getDescription() == null) {
                List<FSBaseServing> servings = getServings();
                if (servings.size() > 0) {
                    if (servings.get(0) instanceof FSServing) {
                        FSServing serving = (FSServing)servings.get(0);
                        // Example: metric amount 100, unit "g", 250 kcal, 10 g fat gives "Per 100g
                        // - Calories: 250kcal | Fat: 10.00g | ..."; calories are rounded to whole
                        // numbers, the other values keep two decimals.
                        description = String.format("Per %.0f%s - Calories: %.0fkcal | Fat: %.2fg | Carbs: %.2fg | Protein: %.2fg", serving.getMetricServingAmount(), serving.getMetricServingUnit(), serving.getCalories(), serving.getFat(), serving.getCarbohydrate(), serving.getProtein());
                    } else {
                        // Servings that are not FSServing get the same summary without the "Per
                        // amount" prefix.
                        FSBaseServing serving = servings.get(0);
                        description = String.format("Calories: %.0fkcal | Fat: %.2fg | Carbs: %.2fg | Protein: %.2fg", serving.getCalories(), serving.getFat(), serving.getCarbohydrate(), serving.getProtein());
                    }
                }
            } else {
                description = getFSItemAsFSFood().getDescription();
            }
        }
        return description;
    }

    public String getName() throws JSONException {
        return !isRecipe ? !isOwn ? getFSItemAsFSFood().getName() : ((OwnFood)object).name : isOwn ? ((OwnRecipe)object).name : getFSItemAsFSRecipe().getName();
    }

    /**
     * Foods have no directions, so this gives null for them.
     */
    public String getDirections() throws JSONException {
	return  isRecipe ? isOwn ? ((OwnRecipe)object).directions
                                 : getFSItemAsFSRecipe().getDirectionsAsString()
	        		    : null;
    }

    /**
     * Cache for getIngredients; this class sets it only there, and nothing here clears it, so
     * later changes to the recipe's ingredient entities are not seen.
     */
    private List<IngredientItem> ingredients;
    /**
     * Foods give null and leave the cache unset. The items built here have no foodItem;
     * reloadIngredients loads it into these same cached items.
     */
    public List<IngredientItem> getIngredients() throws JSONException {
        if (ingredients != null) {
            return ingredients;
        }
        if (isRecipe) {
            if (isOwn) {
                Collection<Ingredient> oIngredients = ((OwnRecipe)object).ingredients;
                ingredients = new ArrayList<IngredientItem>();
                for (Ingredient ingredient : oIngredients) {
                    IngredientItem item = new IngredientItem(foodManager);
                    item.foodId = ingredient.foodId;
                    item.isOwn = ingredient.isOwn;
                    item.isRecipe = ingredient.isRecipe;
                    item.numberOfUnits = ingredient.numberOfUnits;
                    // The own Ingredient entity is kept in object, and its database id becomes the
                    // item's uuid.
                    item.object = ingredient;
                    item.servingId = ingredient.servingId;
                    item.uuid = String.valueOf(ingredient.id);
                    ingredients.add(item);
                }
            } else {
                List<FSIngredient> oIngredients = getFSItemAsFSRecipe().getIngredients();
                ingredients = new ArrayList<IngredientItem>();
                for (FSIngredient ingredient : oIngredients) {
                    IngredientItem item = new IngredientItem(foodManager);
                    item.foodId = ingredient.getFoodId();
                    // FS recipe ingredients are always taken as plain FS foods, never own items or
                    // recipes, and get no object or uuid.
                    item.isOwn = false;
                    item.isRecipe = false;
                    item.servingId = ingredient.getServingId();
                    item.shortDescription = ingredient.getDescription();
                    // The FS unit count is narrowed to float to fit numberOfUnits.
                    item.numberOfUnits = (float)ingredient.getNumberOfUnits();
                    ingredients.add(item);
                }
            }
            return ingredients;
        } else {
            return null;
        }
    }

    /**
     * Shared servings cache; reloadServings replaces it for own items, while FS items fill it once
     * from their source.
     */
    public List<FSBaseServing> _servings;
    public List<FSBaseServing> getServings() throws JSONException {
        if (_servings == null) {
            if (isOwn) {
                reloadServings();
            } else {
                if (isRecipe) {
                    _servings = new ArrayList<FSBaseServing>();
                    // An FS recipe is offered only as its first serving size, matching the
                    // per-serving values in getRecipeComponentPerServing.
                    _servings.add(getFSItemAsFSRecipe().firstServingSize());
                } else {
                    // Copied into a new list, so later changes to the cache do not touch the FS
                    // food's own list.
                    _servings = new ArrayList<FSBaseServing>(getFSItemAsFSFood().getServings());
                }
            }
        }
        return _servings;
    }

    /**
     * Fills the same _servings cache as getServings, so whichever runs first decides its contents.
     * A new list is returned on each call, not the cache itself.
     */
    public List<FSServing> getFoodServings() throws JSONException {
        if (_servings == null) {
            if (isOwn) {
                reloadServings();
            } else {
                if (isRecipe) {
                    throw new RuntimeException("Can not call getFoodServings() method for Recipe");
                }
                _servings = new ArrayList<FSBaseServing>(getFSItemAsFSFood().getServings());
            }
        }
        List<FSServing> result = new ArrayList<FSServing>();
        for (FSBaseServing serving : _servings) {
            result.add((FSServing)serving);
        }
        return result;
    }

    /**
     * Selects which nutrient getRecipeComponentPerServing reads from each serving.
     */
    enum ComponentType {
	CALORIES,PROTEIN,CARBOHYDRATE,FAT
    }

    /**
     * Gives 0 for foods and for own recipes whose numberOfServings is zero or negative, so it
     * never divides by zero. FS recipes need at least one serving size, because get(0) throws on
     * an empty list.
     */
    public float getRecipeComponentPerServing(ComponentType type) throws JSONException {
	float value = 0.f;
        if (isRecipe) {
            if (!isOwn) {
                // FS recipes give the first serving size's value: it is one serving already, as
                // the day log and the meal list read it.
                value = 0.f;
                switch (type) {
                    case CALORIES:
                        value = (float) getFSItemAsFSRecipe().getServingSizes().get(0).getCalories();
                        break;
                    case FAT:
                        value = (float) getFSItemAsFSRecipe().getServingSizes().get(0).getFat();
                        break;
                    case PROTEIN:
                        value = (float) getFSItemAsFSRecipe().getServingSizes().get(0).getProtein();
                        break;
                    case CARBOHYDRATE:
                        value = (float) getFSItemAsFSRecipe().getServingSizes().get(0).getCarbohydrate();
                        break;
                    default:
                        break;
                }
                return value;
            } else {
                // The recipe's servings count is the divisor for the whole ingredient sum.
                float numberOfServings = getOwnObjectAsOwnRecipe().numberOfServings;
                if (numberOfServings > 0) {
                    List<IngredientItem> ingredients = getIngredients();
                    if (ingredients != null) {
                        value = 0.f;
                        // Own recipes sum each ingredient's share and divide by the recipe's
                        // servings. Example: 1.5 of an own food's 100 g serving
                        // (number_of_units 100, 250 kcal) give factor 1.5 and 375 kcal; with 3
                        // servings that is 125 kcal per serving.
                        for (IngredientItem item : ingredients) {
                            float factor = item.numberOfUnits;
                            // Each ingredient supplies its serving through item.getServing(), and
                            // that serving's values are scaled by numberOfUnits.
                            FSBaseServing serving = item.getServing();
                            switch (type) {
                                case CALORIES:
                                    value += factor * serving.getCalories();
                                    break;
                                case FAT:
                                    value += factor * serving.getFat();
                                    break;
                                case PROTEIN:
                                    value += factor * serving.getProtein();
                                    break;
                                case CARBOHYDRATE:
                                    value += factor * serving.getCarbohydrate();
                                    break;
                                default:
                                    break;
                            }
                        }
                        return value / numberOfServings;
                    }
                }
            }
        }
        return 0.f;
    }
    /**
     * These four wrappers are what reloadServings uses to fill an own recipe's single serving.
     */
    public float getRecipeCaloriesPerServing() throws JSONException {
	return getRecipeComponentPerServing(ComponentType.CALORIES);
    }
    public float getRecipeFatPerServing() throws JSONException {
	return getRecipeComponentPerServing(ComponentType.FAT);
    }
    public float getRecipeCarbohydratePerServing() throws JSONException {
	return getRecipeComponentPerServing(ComponentType.CARBOHYDRATE);
    }
    public float getRecipeProteinPerServing() throws JSONException {
	return getRecipeComponentPerServing(ComponentType.PROTEIN);
    }
    
    /**
     * Foods throw; an FS recipe gives its first image name, or null when it has none; an own
     * recipe gives its stored imageName.
     */
    public String getRecipeImage() throws JSONException {
        if (!isRecipe) {
            throw new RuntimeException("Can not get recipe image for food (which is not recipe)");
        }
        String imageName = null;
        if (isOwn) {
            imageName = getOwnObjectAsOwnRecipe().imageName;
        } else {
            List<String> images = getFSItemAsFSRecipe().getImages();
            imageName = images.size() == 0 ? null : images.get(0);
        }
        return imageName;
    }

    /**
     * Only FS recipes carry types; foods and own recipes throw.
     */
    public List<String> getRecipeTypes() throws JSONException {
        if (isRecipe && !isOwn) {
            return getFSItemAsFSRecipe().getTypes();	
        } else {
            throw new RuntimeException("Can not get recipe types for food or own recipe");
        }
    }

    /**
     * Only FS recipes carry a rating; foods and own recipes throw.
     */
    public int getRecipeRating() throws JSONException {
        if (isRecipe && !isOwn) {
            return getFSItemAsFSRecipe().getRating();
        } else {
            throw new RuntimeException("Can not get recipe rating for food or own recipe");
        }
    }
    
    /**
     * Finds a serving by its id as text, and falls back to the first serving when nothing matches,
     * or to null when there are no servings.
     */
    public FSBaseServing findServingByIdentifier(String identifier) throws JSONException {
        List<FSBaseServing> servings = getServings();
        FSBaseServing serv = null;
	for (FSBaseServing serving : servings) {
            // A serving that is not FSServing renders as the text "null", so it matches only the
            // identifier "null"; a null identifier matches nothing and takes the fallback.
            String servingIdString = String.format("%s", serving instanceof FSServing ? ((FSServing)serving).getId() : null);
            if (servingIdString.equals(identifier)) {
                serv = serving;
                return serv;
            }
	}
        // For own foods the first serving is the gram one, so any unmatched identifier resolves to
        // grams.
        serv = !servings.isEmpty() ? servings.get(0) : null;
    	return serv;
    }

    /**
     * Does nothing for FS items; their servings come from the FS data in getServings.
     */
    public void reloadServings() throws JSONException {
        if (isOwn) {
            if (isRecipe) {
                // Cleared first, so the cache stays null when no OwnRecipe is held.
                _servings = null;
                JSONObject serving = new JSONObject();
                // An own recipe gets exactly one "1 serving" entry with id "0", holding the
                // per-serving totals from its ingredients; a recipe with no servings count gets
                // all zeros.
                serving.put("serving_id", "0");
                serving.put("serving_description", "1 serving");
                serving.put("measurement_description", "serving");
                if (getOwnObjectAsOwnRecipe() != null) {
                    Float caloriesObject = getRecipeCaloriesPerServing();
                    Float fatsObject = getRecipeFatPerServing();
                    Float carbsObject = getRecipeCarbohydratePerServing();
                    Float proteinsObject = getRecipeProteinPerServing();
                    if (caloriesObject != null && fatsObject != null && carbsObject != null && proteinsObject != null) {
                        serving.put("calories", caloriesObject);
                        serving.put("fat", fatsObject);
                        serving.put("carbohydrate", carbsObject);
                        serving.put("protein", proteinsObject);
                        _servings = new ArrayList<FSBaseServing>();
                        Collections.addAll(_servings, new FSBaseServing[]{new FSBaseServing(serving)});
                    }
                }
            } else {
                // Own food values are stored per 100 g. number_of_units 100 makes the serving
                // read as 100 g, so 1.5 of it reads as 150 g.
                JSONObject grammServing = new JSONObject();
                // The gram serving gets id "0" and the ounce serving id "1", and these are the ids
                // findServingByIdentifier matches against.
                grammServing.put("serving_id", "0");
                grammServing.put("metric_serving_amount", "100");
                grammServing.put("number_of_units", "100");
                grammServing.put("serving_description", "g");
                grammServing.put("measurement_description", "g");
                grammServing.put("metric_serving_unit", "g");

                JSONObject ozServing = new JSONObject();
                ozServing.put("serving_id", "1");
                ozServing.put("metric_serving_amount", "1");
                ozServing.put("number_of_units", "1");
                ozServing.put("serving_description", "oz");
                ozServing.put("measurement_description", "oz");
                ozServing.put("metric_serving_unit", "oz");

                // Without an OwnFood both servings are still built, just with no nutrient values.
                if (getOwnObjectAsOwnFood() != null) {
                    grammServing.put("calories", getOwnObjectAsOwnFood().calories);
                    grammServing.put("fat", getOwnObjectAsOwnFood().fat);
                    grammServing.put("carbohydrate", getOwnObjectAsOwnFood().carbohydrate);
                    grammServing.put("protein", getOwnObjectAsOwnFood().protein);
                    // The oz serving scales the per-100 g values by 0.2835, e.g. 250 kcal becomes
                    // 70.875 kcal.
                    ozServing.put("calories", getOwnObjectAsOwnFood().calories * 0.2835);
                    ozServing.put("fat", getOwnObjectAsOwnFood().fat * 0.2835);
                    ozServing.put("carbohydrate", getOwnObjectAsOwnFood().carbohydrate * 0.2835);
                    ozServing.put("protein", getOwnObjectAsOwnFood().protein * 0.2835);
                }

                _servings = new ArrayList<FSBaseServing>();
                // The gram serving goes first so that the fallback in findServingByIdentifier and
                // the summary in getDescription both use it.
                Collections.addAll(_servings, new FSServing[]{new FSServing(grammServing), new FSServing(ozServing)});
            }
        }
    }
    
    /**
     * Recipes always measure in "serving"; foods take the matched serving's measurement
     * description, which for own foods is "g" or "oz".
     */
    public String servingMeasurementWithServingId(String identifier)
        throws JSONException {
        String measurement = null;
        if (isRecipe) {
            measurement = "serving";
        } else {
            FSBaseServing serving = findServingByIdentifier(identifier);
            measurement = serving instanceof FSServing ? ((FSServing)serving).getMeasurementDescription() : "serving";
        }
        return measurement;
    }
	    
    /**
     * Own items always score 0. FS recipes are scored on their first serving size and FS foods on
     * the serving matched by identifier.
     */
    public float servingFoodScoreWithServingId(String identifier) throws JSONException {
        float score = 0;
        if (!isOwn) {
            FSBaseServing serving = null;
            if (isRecipe) {
                serving = getFSItemAsFSRecipe().firstServingSize();
            } else {
                serving = findServingByIdentifier(identifier);
            }

            float fat = (float)serving.getFat();
            float sfat = (float)serving.getSaturatedFat();
            float cholesterol = (float)serving.getCholesterol();
            float sodium = (float)serving.getSodium();
            float carbohydrate = (float)serving.getCarbohydrate();
            float fiber = (float)serving.getFiber();
            float sugar = (float)serving.getSugar();
            float protein = (float)serving.getProtein();
            float vitamina = serving.getVitaminA();
            float vitaminc = serving.getVitaminC();
            float calcium = serving.getCalcium();
            float iron = serving.getIron();
            // weighted linear score of the serving's nutrients
            score  =
                0.71f
                + (fat * -0.0538f
                + sfat * -0.4230f
                + cholesterol * -3.98E-3f
                + sodium * -2.54E-3f
                + carbohydrate * -0.03f
                + fiber * 0.561f
                + sugar * -2.45E-2f
                + protein * 0.123f
                + vitamina * 5.62E-3f
                + vitaminc * 1.37E-2f
                + calcium * 6.85E-2f
                + iron * -1.86E-2f);
        } else {
            score = 0;
        }
        return score;
    }
    
    
    /**
     * Recipes give 1. Foods give 1 / number_of_units of the matched serving, treating a
     * non-FSServing as one unit, and give 0 when the count is zero or less; for example 100 units
     * gives 0.01.
     */
    float servingFactorWithServingId(String identifier) throws JSONException {
        float factor = 1;
        if (!isRecipe) {
            FSBaseServing serving = findServingByIdentifier(identifier);
            float servingNumberOfUnitsNumber = 1;
            if (serving instanceof FSServing) {
                servingNumberOfUnitsNumber = (float)((FSServing)serving).getNumberOfUnits();
            }
            factor = servingNumberOfUnitsNumber > 0.f ? 1.f / servingNumberOfUnitsNumber : 0.f;
        }
        return factor;
    }

    
    /**
     * Lazily built map from nutrient key to a map with "name" and "dimension".
     */
    public  Map<String, Map<String, String>> _servingKeysDictionary;
	
    /**
     * Gives the nutrient keys of servingKeysDictionary, 17 of them once it has been built there.
     */
    public Set<String> servingKeys() {
        return servingKeysDictionary().keySet();
    }
    
    /**
     * Example: "sodium" gives "Sodium"; the six descriptive keys such as "serving_id" pass
     * isServingKey but have no entry, so they give null.
     */
    public String servingNameForKey(String key) {
        if (!isServingKey(key)) {
            return null;
        }
        Map<String, String> entry = servingKeysDictionary().get(key);
        return entry != null ? entry.get("name") : null;
    }
    
    /**
     * Example: "cholesterol" gives "mg"; unknown keys and descriptive keys give null.
     */
    public String servingDimensionForKey(String key) {
        if (!isServingKey(key)) {
            return null;
        }
        Map<String, String> entry = servingKeysDictionary().get(key);
        return entry != null ? entry.get("dimension") : null;
    }
    
    /**
     * True for the nutrient keys plus six descriptive serving fields. The key must not be null: it
     * is absent from the nutrient keys and then key.equals throws.
     */
    public boolean isServingKey(String key) {
        return servingKeys().contains(key)
            || key.equals(("serving_id"))
            || key.equals(("metric_serving_unit"))
            || key.equals(("metric_serving_amount"))
            || key.equals(("number_of_units"))
            || key.equals(("serving_description"))
            || key.equals(("measurement_description"));
    }

    /**
     * Unlike getIngredients, builds a new list on every call and leaves the cache alone. Each item
     * gets its foodItem from one synchronous foodManager call. Returns null for the whole list as
     * soon as one item's food can't be loaded.
     */
    public List<IngredientItem> ingredients() throws JSONException {
	// Foods give null, just as getIngredients does.
	if (isRecipe) {
	    if (isOwn) {
		Collection<Ingredient> ownIngredients = ((OwnRecipe)object).ingredients;
                List<IngredientItem> ingredients = new ArrayList<IngredientItem>();
		for (Ingredient ingredient : ownIngredients) {
		    IngredientItem item = new IngredientItem(foodManager);
		    item.foodId = ingredient.foodId;
		    item.isOwn = ingredient.isOwn;
		    item.isRecipe = ingredient.isRecipe;
		    item.numberOfUnits = ingredient.numberOfUnits;
		    item.object = ingredient;
		    // The food is loaded before servingId and uuid are set, so a failed load stops the
		    // method before the item is finished.
		    item.foodItem = foodManager.loadFoodItemSynchronously(item.foodId, item.isOwn, item.isRecipe);
		    if(item.foodItem == null){
			return null;
		    }
		    item.servingId = ingredient.servingId;
		    item.uuid = String.valueOf(ingredient.id);
		    ingredients.add(item);
		}
                return ingredients;
	    } else {
		List<FSIngredient> fsIngredients = getFSItemAsFSRecipe().getIngredients();
                List<IngredientItem> ingredients = new ArrayList<IngredientItem>();
		// FS ingredients are built as in getIngredients, plus a loaded foodItem.
		for (FSIngredient ingredient : fsIngredients) {
		    IngredientItem item = new IngredientItem(foodManager);
		    item.foodId = ingredient.getFoodId();
		    item.isOwn = false;
		    item.isRecipe = false;
		    item.servingId = ingredient.getServingId();
		    item.shortDescription = ingredient.getDescription();
		    item.numberOfUnits = (float)ingredient.getNumberOfUnits();
		    item.foodItem = foodManager.loadFoodItemSynchronously(item.foodId, item.isOwn, item.isRecipe);
		    if(item.foodItem == null){
			return null;
		    }
		    ingredients.add(item);
		}
                return ingredients;
	    }	    
        }
    	return null;
    }
	
    /**
     * Foods give 0; recipes give their own or FS servings count as a float.
     */
    public float numberOfServings() throws JSONException {
    	return isRecipe ?
    			isOwn ? (float)((OwnRecipe)object).numberOfServings
    					: (float)getFSItemAsFSRecipe().getNumberOfServings()
    					: 0.f;
    }
	
    /**
     * Built once on first call; later calls return the same map, so any change a caller makes to
     * it stays.
     */
    public Map<String, Map<String, String>> servingKeysDictionary() {
        if (_servingKeysDictionary == null) {
            Map<String, Map<String, String>> servingKeysDictionary = new HashMap<String, Map<String, String>>();
                
            _servingKeysDictionary = new HashMap<String, Map<String, String>>();
            Map<String, String> tmpmap = new HashMap<String, String>();
            
            tmpmap.put("name", "Calories");
            tmpmap.put("dimension", "kcal");
            _servingKeysDictionary.put("calories", tmpmap);
            Map<String, String> tmpmap1 = new HashMap<String, String>();
                
            tmpmap1.put("name", "Carbohydrates");
            tmpmap1.put("dimension", "g");
            _servingKeysDictionary.put("carbohydrate", tmpmap1);
            Map<String, String> tmpmap2 = new HashMap<String, String>();
                
            tmpmap2.put("name", "Protein");
            tmpmap2.put("dimension", "g");
            _servingKeysDictionary.put("protein", tmpmap2);
            Map<String, String> tmpmap3 = new HashMap<String, String>();
                
            tmpmap3.put("name", "Fat");
            tmpmap3.put("dimension", "g");
            _servingKeysDictionary.put("fat", tmpmap3);
            Map<String, String> tmpmap4 = new HashMap<String, String>();
                
            tmpmap4.put("name", "Saturated Fat");
            tmpmap4.put("dimension", "g");
            _servingKeysDictionary.put("saturated_fat", tmpmap4);
            Map<String, String> tmpmap5 = new HashMap<String, String>();
                
            tmpmap5.put("name", "Plyunsaturated Fat");
            tmpmap5.put("dimension", "g");
            _servingKeysDictionary.put("polyunsaturated_fat", tmpmap5);
            Map<String, String> tmpmap6 = new HashMap<String, String>();
                
            tmpmap6.put("name", "Monounsaturated Fat");
            tmpmap6.put("dimension", "g");
            _servingKeysDictionary.put("monounsaturated_fat", tmpmap6);
            Map<String, String> tmpmap7 = new HashMap<String, String>();
                
            tmpmap7.put("name", "Trans Fat");
            tmpmap7.put("dimension", "g");
            _servingKeysDictionary.put("trans_fat", tmpmap7);
            Map<String, String> tmpmap8 = new HashMap<String, String>();
                
            tmpmap8.put("name", "Cholesterol");
            tmpmap8.put("dimension", "mg");
            _servingKeysDictionary.put("cholesterol", tmpmap8);
            Map<String, String> tmpmap9 = new HashMap<String, String>();
                
            tmpmap9.put("name", "Sodium");
            tmpmap9.put("dimension", "mg");
            _servingKeysDictionary.put("sodium", tmpmap9);
            Map<String, String> tmpmap10 = new HashMap<String, String>();
                
            tmpmap10.put("name", "Potassium");
            tmpmap10.put("dimension", "mg");
            _servingKeysDictionary.put("potassium", tmpmap10);
            Map<String, String> tmpmap11 = new HashMap<String, String>();
                
            tmpmap11.put("name", "Fiber");
            tmpmap11.put("dimension", "g");
            _servingKeysDictionary.put("fiber", tmpmap11);
            Map<String, String> tmpmap12 = new HashMap<String, String>();
                
            tmpmap12.put("name", "Sugar");
            tmpmap12.put("dimension", "g");
            _servingKeysDictionary.put("sugar", tmpmap12);
            Map<String, String> tmpmap13 = new HashMap<String, String>();
                
            tmpmap13.put("name", "Vitamin A");
            tmpmap13.put("dimension", "IU");
            _servingKeysDictionary.put("vitamin_a", tmpmap13);
            Map<String, String> tmpmap14 = new HashMap<String, String>();
                
            tmpmap14.put("name", "Vitamin C");
            tmpmap14.put("dimension", "mg");
            _servingKeysDictionary.put("vitamin_c", tmpmap14);
            Map<String, String> tmpmap15 = new HashMap<String, String>();
                
            tmpmap15.put("name", "Calcium");
            tmpmap15.put("dimension", "mg");
            _servingKeysDictionary.put("calcium", tmpmap15);
            Map<String, String> tmpmap16 = new HashMap<String, String>();
                
            tmpmap16.put("name", "Iron");
            tmpmap16.put("dimension", "mg");
            _servingKeysDictionary.put("iron", tmpmap16);
        }
        return _servingKeysDictionary;
    }
    
    /**
     * Loads foodItem into the cached items from getIngredients, so later reads of that list see
     * the loaded foods; a null load is stored as it is. Any item that is not an own recipe, FS
     * recipes included, throws a RuntimeException.
     */
    public void reloadIngredients() throws JSONException {
        if (isOwn && isRecipe) {
            List<IngredientItem> ingredients = getIngredients();
            for (IngredientItem ingredient : ingredients) {
                ingredient.foodItem = foodManager.loadFoodItemSynchronously(ingredient.foodId, ingredient.isOwn, ingredient.isRecipe);
            }
        } else {		
            throw new RuntimeException("Can not reload ingredients for food");
        }
    }
}
