/*
 * Loads food and recipe entries and wraps each in a FoodItem. The user's own entries come from the
 * local database through DatabaseHelper DAOs, and remote entries come through FatSecretFacade.
 * Remote entries fetched by id are kept in two static caches that every FoodManager shares, so a
 * repeated id does not call the facade again. The asynchronous entry points start an AsyncTask:
 * doInBackground does the loading and onPostExecute reports to an OnLoadListener on the main
 * thread. loadFoodItemSynchronously and the paged foodItemWithKeyword do the same work on the
 * caller's thread, reporting failure as a logged null result.
 */
package com.soldaria.caloriecounter.dataprocessing.food;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.soldaria.caloriecounter.common.FoodManagerCache;
import com.soldaria.caloriecounter.common.fatsecret.FatSecretException;
import com.soldaria.caloriecounter.common.fatsecret.FatSecretFacade;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSArray;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSFood;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSItem;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSRecipe;
import com.soldaria.caloriecounter.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FoodManager {

    public static final String TAG = FoodManager.class.getSimpleName();
    protected DatabaseHelper helper;
    private FatSecretFacade fatSecretFacade;
    /**
     * These are static, so cached objects outlive any one manager and are keyed by the remote id
     * string. Foods and recipes use separate caches, so a food and a recipe with the same id
     * string do not collide.
     */
    private static FoodManagerCache<FSFood> foodCache = new FoodManagerCache<FSFood>(200);
    private static FoodManagerCache<FSRecipe> recipeCache = new FoodManagerCache<FSRecipe>(200);

    public static FoodManager newInstance(Context context, DatabaseHelper helper) {
        return new FoodManager(context, helper);
    }

    private FoodManager(Context context, DatabaseHelper helper) {
        this.helper = helper;
        fatSecretFacade = new FatSecretFacade(context);
    }

    /**
     * Results go to listener.onLoadItemsComplete in request order, or to onLoadFailed if any
     * single request yields null. An empty request list succeeds and passes an empty list.
     */
    public void foodItemsWithFoodId(List<FoodItemRequest> foodItems, OnLoadListener<FoodItem> listener) {
        new LoadFoodItemsByIdTask(foodItems, listener).execute();
    }

    /**
     * This is the single-request form, so success is reported through listener.onLoadComplete
     * instead of onLoadItemsComplete.
     */
    public void foodItemWithFoodId(String foodId, boolean isOwn, boolean isRecipe, OnLoadListener<FoodItem> listener) {
        new LoadFoodItemsByIdTask(foodId, isOwn, isRecipe, listener).execute();
    }

    /**
     * Returns null when an own row is not found or when any exception is thrown. That includes the
     * NumberFormatException from an own id such as "abc", which the last catch absorbs.
     */
    protected FoodItem loadFoodItemSynchronously(String foodId, boolean isOwn, boolean isRecipe) {
        try {
            FoodItem foodItem = new FoodItem(FoodManager.this);
            foodItem.uuid = generateUUID();
            foodItem.isOwn = isOwn;
            foodItem.isRecipe = isRecipe;
            // Own ids are integer database keys, and recipes and foods are read from separate
            // DAOs.
            if (isOwn) {
                Object object = isRecipe ? helper.getOwnRecipeDao().queryForId(Integer.parseInt(foodId)) : helper.getOwnFoodDao().queryForId(Integer.parseInt(foodId));
                if (object == null)
                    return null;
                foodItem.object = object;
                // Only own recipes call reloadIngredients here; own foods and remote items skip
                // it.
                if (foodItem.isOwn && foodItem.isRecipe)
                    foodItem.reloadIngredients();
                return foodItem;
            } else {
                // The cache is checked first. On a hit the facade is not called, and the same
                // FSItem object is handed to every caller of that id.
                FSItem fsItem = isRecipe ? (recipeCache.get(foodId)) : (foodCache.get(foodId));
                if (fsItem == null) {
                    // On a miss the result is fetched and stored under foodId, so the next request
                    // for this id is a hit. The casts below rely on loadRecipeById giving an
                    // FSRecipe and loadFoodById giving an FSFood.
                    fsItem = isRecipe ? fatSecretFacade.loadRecipeById(foodId) : fatSecretFacade.loadFoodById(foodId);
                    foodItem.isOwn = false;
                    if (isRecipe) {
                        foodItem.fsItem = fsItem;
                        recipeCache.put(foodId, (FSRecipe) fsItem);
                    } else {
                        foodItem.fsItem = fsItem;
                        foodCache.put(foodId, (FSFood) fsItem);
                    }
                } else {
                    foodItem.fsItem = fsItem;
                }
                return foodItem;
            }
        } catch (FatSecretException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // Reached only after one of the catches has logged the error.
        return null;
    }

    /**
     * Returns the decimal text of Math.random(), a double in [0,1) such as "0.4187", which tags
     * each FoodItem created here.
     */
    String generateUUID() {
        return String.valueOf(Math.random());
    }

    /**
     * The result field carries loaded items from doInBackground on the worker thread to
     * onPostExecute on the main thread.
     */
    private class LoadFoodItemsByIdTask extends AsyncTask<String, Void, Boolean> {
        private List<FoodItem> result;

        private List<FoodItemRequest> foodItems;

        private OnLoadListener<FoodItem> listener;
        /**
         * Chooses between onLoadComplete and onLoadItemsComplete in onPostExecute.
         */
        private boolean singleItem = false;


        LoadFoodItemsByIdTask(String foodId, boolean isOwn, boolean isRecipe, OnLoadListener<FoodItem> listener) {
            foodItems = new ArrayList<FoodItemRequest>();
            foodItems.add(new FoodItemRequest(foodId, isOwn, isRecipe));
            this.listener = listener;
            result = new ArrayList<FoodItem>(foodItems.size());
            singleItem = true;
        }

        LoadFoodItemsByIdTask(List<FoodItemRequest> foodItems, OnLoadListener<FoodItem> listener) {
            this.foodItems = foodItems;
            this.listener = listener;
            result = new ArrayList<FoodItem>(foodItems.size());
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Requests load one after another in list order, so result index i matches request i.
            for (FoodItemRequest r : foodItems) {

                FoodItem item = loadFoodItemSynchronously(r.foodId, r.isOwn, r.isRecipe);

                // The first failed request stops the loop. Items already loaded are dropped, and
                // the listener only sees onLoadFailed.
                if (item == null)
                    return false;
                else {
                    result.add(item);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                // result.get(0) is in range because the single-item constructor adds exactly one
                // request, and success means that request loaded.
                if (singleItem)
                    listener.onLoadComplete(result.get(0));
                else
                    listener.onLoadItemsComplete(result);
            } else {
                listener.onLoadFailed();
            }
        }
    }


    /**
     * Runs a keyword search without paging arguments and hands the listener one FoodItemsPaginator
     * page.
     */
    private class LoadFoodByKeywordTask extends AsyncTask<String, Void, Boolean> {
        private FSArray foodObject;
        private boolean isRecipe;
        private OnLoadListener<FoodItemsPaginator> listener;
        private String keyword;

        LoadFoodByKeywordTask(boolean isRecipe, OnLoadListener<FoodItemsPaginator> listener) {
            this.isRecipe = isRecipe;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The keyword is the first argument given to execute, so the caller must pass at least
            // one string.
            keyword = params[0];
            try {
                if (isRecipe) {
                    foodObject = fatSecretFacade.loadRecipeByKeyword(keyword);
                } else {
                    foodObject = fatSecretFacade.loadFoodsByKeyword(keyword);
                }
            } catch (FatSecretException e) {
                Log.e(TAG, e.getMessage(), e);
                return false;
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean fatSecretLoaded) {
            // The paginator is built here on the main thread. A JSON read error from the page
            // counts or from the items is caught below and turned into onLoadFailed.
            try {
                if (fatSecretLoaded) {
                    FoodItemsPaginator result = new FoodItemsPaginator();
                    result.setMaxResults(foodObject.getMaxResults());
                    result.setPageNumber(foodObject.getPageNumber());
                    result.setTotalResults(foodObject.getTotalResults());

                    // Each hit becomes a remote FoodItem with a fresh uuid and the task's isRecipe
                    // flag. Search hits are not put in the id caches.
                    for (FSItem item : foodObject.getItems()) {
                        FoodItem foodItem = new FoodItem(FoodManager.this);
                        foodItem.isOwn = false;
                        foodItem.uuid = generateUUID();
                        foodItem.isRecipe = isRecipe;
                        foodItem.fsItem = item;
                        result.items.add(foodItem);
                    }
                    listener.onLoadComplete(result);
                } else {
                    listener.onLoadFailed();
                }
            } catch (JSONException e) {
                Log.e(TAG, "Can't convert JSONObject to FatSecretItem.", e);
                listener.onLoadFailed();
            }
        }
    }

    public void foodItemWithKeyword(String keyword, boolean isRecipe, OnLoadListener<FoodItemsPaginator> listener) {
        new LoadFoodByKeywordTask(isRecipe, listener).execute(keyword);
    }

    /**
     * Blocking paged search. category reaches only recipe searches, while page and prodLoad go to
     * both kinds. Returns null when loading throws or when the page data cannot be parsed.
     */
    public FoodItemsPaginator foodItemWithKeyword(String keyword, boolean isRecipe, String category, int page, int prodLoad) {
        FSArray foodObject = null;
        try {
            if (isRecipe) {
                foodObject = fatSecretFacade.loadRecipeByKeyword(keyword, category, page, prodLoad);
            } else {
                foodObject = fatSecretFacade.loadFoodsByKeyword(keyword, page, prodLoad);
            }
        } catch (FatSecretException e) {
            Log.e(TAG, "Unable to load food items", e);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to parse food items", e);
        }
        // A failed load leaves foodObject null, so this check sends both catches above to the
        // final null return.
        if (foodObject != null) {
            try {
                FoodItemsPaginator result = new FoodItemsPaginator();
                result.setMaxResults(foodObject.getMaxResults());
                result.setPageNumber(foodObject.getPageNumber());
                result.setTotalResults(foodObject.getTotalResults());

                for (FSItem item : foodObject.getItems()) {
                    FoodItem foodItem = new FoodItem(FoodManager.this);
                    foodItem.isOwn = false;
                    foodItem.uuid = generateUUID();
                    foodItem.isRecipe = isRecipe;
                    foodItem.fsItem = item;
                    result.items.add(foodItem);
                }
                return result;
            } catch (JSONException e) {
                Log.e(TAG, "Unable to parse food items", e);
            }
        }
        return null;
    }

}
