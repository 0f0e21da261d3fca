/*
 * Keeps the ingredient list of a recipe being built and shows each ingredient with its loaded food
 * details. Ingredients arrive through the fragment arguments or from the food search screen, and
 * they collect in notLoadedIngredients. Each change to that list triggers an asynchronous
 * FoodManager load for the whole list. OnFoodsLoadListener then pairs every ingredient with its
 * FoodItem in foodMap and copies the ingredients into the list the adapter shows. When no
 * ingredients are passed in, the view opens the food search straight away. Tapping an ingredient
 * row removes it from both lists.
 */
package com.soldaria.caloriecounter.ui.food;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.dataprocessing.food.FoodItem;
import com.soldaria.caloriecounter.dataprocessing.food.FoodItemRequest;
import com.soldaria.caloriecounter.dataprocessing.food.FoodManager;
import com.soldaria.caloriecounter.dataprocessing.food.OnLoadListener;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSBaseServing;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSServing;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSServingSize;
import com.soldaria.caloriecounter.db.dao.IngredientDao;
import com.soldaria.caloriecounter.db.entities.BaseFood;
import com.soldaria.caloriecounter.db.entities.Ingredient;
import com.soldaria.caloriecounter.util.ui.TabFragment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Shows food items, that included in recipe.
 *
 */
public class OwnRecipeIngredientsFragment extends TabFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = " OwnRecipeIngredients";

    /**
     * Backing list of the adapter; it only receives entries after a successful load, while
     * notLoadedIngredients is the list that searches and deletions edit.
     */
    private List<Ingredient> ingredients = new ArrayList<Ingredient>();
    private List<Ingredient> notLoadedIngredients = new ArrayList<Ingredient>();

    private IngredientDao ingredientDao;
    private FoodManager foodManager;

    private boolean createMode = false;

    private ListView listView;
    private ProgressDialog spinner;

    protected String backStackRecordName;

    /**
     * Rebuilt on every successful load; rows whose ingredient has no entry keep the adapter's
     * default text.
     */
    private Map<Ingredient, FoodItem> foodMap = new HashMap<Ingredient, FoodItem>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // When the key is present, the passed list replaces the empty default list.
        if (args != null && args.containsKey("com.soldaria.caloriecounter.extra.INGREDIENTS")) {
            notLoadedIngredients = (List<Ingredient>) args.get("com.soldaria.caloriecounter.extra.INGREDIENTS");
        }

        try {
            ingredientDao = getHelper().getIngredientDao();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // Create mode means nothing was passed in (null or empty list), so the view will open the
        // search instead of loading.
        this.createMode = notLoadedIngredients == null || notLoadedIngredients.isEmpty();

        foodManager = FoodManager.newInstance(getActivity(), getHelper());

        // Created once per fragment; loadFoodsInfo shows it, and the load listener or onDestroy
        // dismisses it.
        spinner = new ProgressDialog(getActivity());
        spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinner.setMessage(getActivity().getResources().getString(R.string.loading));
    }

    @Override
    public void onDestroy() {
        spinner.dismiss();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflateView(inflater, R.layout.fragment_food_own_recipe_ingredients, container, false);

        TextView addButton = (TextView) inflater.inflate(R.layout.list_item_add, null);
        addButton.setText(R.string.button_add_ingredient);

        listView = (ListView) view.findViewById(android.R.id.list);
        // The footer sits after all ingredient rows, so its position equals ingredients.size(),
        // which onItemClick relies on.
        listView.addFooterView(addButton);
        listView.setAdapter(new IngredientAdapter());
        listView.setOnItemClickListener(this);

        // createMode is cleared after the first search is opened, so a later recreation of the
        // view loads the list instead of reopening the search.
        if (createMode) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("com.soldaria.caloriecounter.extra.DETAILS_MODE_ADD", true);
            // Request code 11 routes the chosen food back to the matching case in onReceiveResult;
            // the returned record name is kept so that case can pop the search.
            backStackRecordName = replaceFragmentForResult(FoodSearchFragment.class, bundle, 11);
            createMode = false;
        } else {
            loadFoodsInfo();
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the footer reacts here; for example, with 3 ingredients the rows are 0 to 2 and the
        // footer is 3.
        if (position == ingredients.size()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("com.soldaria.caloriecounter.extra.DETAILS_MODE_ADD", true);
            backStackRecordName = replaceFragmentForResult(FoodSearchFragment.class, bundle, 11);
        }
    }

    @Override
    public void onReceiveResult(int from, Bundle data) {
        switch (from) {
            case 11: {
                // Pops the search fragment inclusively
                getActivity().getSupportFragmentManager().popBackStackImmediate(backStackRecordName, 1);
                BaseFood baseFood = (BaseFood) data.get("com.soldaria.caloriecounter.extra.BASE_FOOD");
                Ingredient ingredient = convertBaseFoodToIngredient(baseFood);
                // The new ingredient is appended, and the whole list is requested again rather
                // than just the new item.
                notLoadedIngredients.add(ingredient);
                loadFoodsInfo();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Copies only the food identity and serving fields that the request, matching and row text
     * use.
     */
    protected Ingredient convertBaseFoodToIngredient(BaseFood baseFood) {
        Ingredient result = new Ingredient();
        result.foodId = baseFood.foodId;
        result.isOwn = baseFood.isOwn;
        result.isRecipe = baseFood.isRecipe;
        result.servingId = baseFood.servingId;
        result.numberOfUnits = baseFood.numberOfUnits;

        return result;
    }

    /**
     * Starts async load of foods information.
     */
    private void loadFoodsInfo() {
        // Builds one request per not-loaded ingredient, in list order.
        List<FoodItemRequest> foodsRequests = convertToRequests(notLoadedIngredients);
        foodManager.foodItemsWithFoodId(foodsRequests, new OnFoodsLoadListener());
        spinner.show();
    }

    private List<FoodItemRequest> convertToRequests(List<Ingredient> foods) {
        List<FoodItemRequest> result = new ArrayList<FoodItemRequest>();
        for (Ingredient food : foods) {
            result.add(new FoodItemRequest(food.foodId, food.isOwn, food.isRecipe));
        }
        return result;
    }

    /**
     * Creates map of "virtual associations" beetween {@link com.soldaria.caloriecounter.db.entities.Ingredient}
     * objects and {@link com.soldaria.caloriecounter.dataprocessing.food.FoodItem} objects
     * loaded with {@link com.soldaria.caloriecounter.dataprocessing.food.FoodManager}.
     * In this case association defines by same "foodId".
     * @param foods    Non-loaded foods items
     * @param foodItems  Loaded  food items
     * @return Map, contains pairs: non-loaded food item - loaded food item.
     */
    private Map<Ingredient, FoodItem> createFoodMap(List<Ingredient> foods,
                                                List<FoodItem> foodItems) {
        // Nested scan where the first matching FoodItem wins; ingredients with no match get no
        // entry, and two ingredients for the same food both map to that food's item.
        Map<Ingredient, FoodItem> result = new HashMap<Ingredient, FoodItem>();

        for (Ingredient food : foods) {
            for (FoodItem foodItem : foodItems) {
                if (isEqualFoods(food, foodItem)) {
                    result.put(food, foodItem);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Checks, defines, that not loaded and loaded proxy objects contain
     * information about same food items or not.
     */
    private boolean isEqualFoods(Ingredient food, FoodItem foodItem) {
        // Starts false, so a JSONException from getFoodId leaves the pair unmatched.
        boolean result = false;
        try {
        // Own and recipe flags must agree, and two null food ids count as equal.
        result = food.isOwn == foodItem.isOwn && food.isRecipe == foodItem.isRecipe &&
                        ((food.foodId == null && foodItem.getFoodId() == null)
                        || (food.foodId != null && food.foodId.equals(foodItem.getFoodId())));
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return result;
    }

    private class OnFoodsLoadListener extends OnLoadListener<FoodItem> {
        @Override
        public void onLoadItemsComplete(List<FoodItem> result) {
            // Rebuilds the map from the full notLoadedIngredients, then refills the adapter's list
            // and redraws the rows.
            spinner.dismiss();
            foodMap = createFoodMap(notLoadedIngredients, result);
            ingredients.clear();
            ingredients.addAll(notLoadedIngredients);
            listView.invalidateViews();
        }

        @Override
        public void onLoadFailed() {
            spinner.dismiss();
            // getActivity() is null once the fragment is detached, and no toast can be shown then.
            if (getActivity() == null) {
                return;
            }
            Toast.makeText(getActivity(), "Load foods failed", Toast.LENGTH_SHORT).show();
        }
    }

    class IngredientAdapter extends ArrayAdapter<Ingredient> {
        IngredientAdapter() {
            // The adapter wraps the ingredients list itself, so in-place changes appear after
            // invalidateViews.
            super(getActivity(), R.layout.list_item_del, ingredients);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            final Ingredient ingredient = getItem(position);
            // The handler is attached each time the row is bound. It removes the ingredient from
            // both lists so a later reload does not bring it back.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ingredients.remove(ingredient);
                    notLoadedIngredients.remove(ingredient);
                    listView.invalidateViews();
                }
            });
            FoodItem foodItem = foodMap.get(ingredient);
            if (foodItem != null) {
                String descriptions = "";
                try {
                    // Looks up the serving that the ingredient recorded by its servingId.
                    FSBaseServing baseServing = foodItem.findServingByIdentifier(ingredient.servingId);
                    if (baseServing instanceof FSServing) {
                        FSServing serving = (FSServing) baseServing;
                        // Scales the serving amount by the ingredient count; for example, a 100 g
                        // serving with 2 units reads as 200 g followed by the food name.
                        descriptions += serving.getNumberOfUnits() * ingredient.numberOfUnits +
                                " " + serving.getMeasurementDescription() +
                                " " + foodItem.getName();
                    } else if (baseServing == null || baseServing instanceof FSBaseServing) {
                        // With no serving found, the row shows just the unit count and the name.
                        descriptions += ingredient.numberOfUnits + " " + foodItem.getName();
                    } else {
                        FSServingSize servingSize = (FSServingSize) baseServing;
                        descriptions += servingSize.getServingSize() + foodItem.getName();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Can't load ingredients", e);
                }
                // If a JSONException interrupts the lookup, the row text is set to the empty
                // string.
                view.setText(descriptions);
            }
            return view;
        }
    }

}
