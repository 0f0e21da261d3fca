/*
 * Shows the user's favorite foods as a list and opens a details screen for the one tapped.
 * onCreate reads the available favorite rows. onCreateView turns them into requests and has
 * FoodManager load full food items while a spinner shows, and the load listener then fills the
 * list. The loaded items are kept across view recreation, so a successful load is not repeated
 * when the view is rebuilt. Results from the details screen arrive with request code 1 and update,
 * add or remove entries in place before the list is redrawn.
 */
package com.soldaria.caloriecounter.ui.food;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.common.ActionMode;
import com.soldaria.caloriecounter.dataprocessing.food.FoodItem;
import com.soldaria.caloriecounter.dataprocessing.food.FoodItemRequest;
import com.soldaria.caloriecounter.dataprocessing.food.FoodManager;
import com.soldaria.caloriecounter.dataprocessing.food.OnLoadListener;
import com.soldaria.caloriecounter.db.dao.FavoriteFoodDao;
import com.soldaria.caloriecounter.db.entities.BaseFood;
import com.soldaria.caloriecounter.db.entities.FavoriteFood;
import com.soldaria.caloriecounter.db.entities.OwnFood;
import com.soldaria.caloriecounter.util.ui.BundledTabFragment;
import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class FavoriteFoodsFragment extends BundledTabFragment {

    private FoodManager foodManager;

    /**
     * Stored favorite rows; if the query threw, this stays null and nothing is loaded.
     */
    private List<FavoriteFood> favoriteFoods;

    private ListView favoritesListView;
    /**
     * Loaded items backing the adapter. It is null until the first load completes, which
     * onCreateView uses to tell a first load from view recreation.
     */
    private List<FoodItem> favorites;

    /**
     * Back stack name returned when the details screen was opened; result code 8 pops back to it.
     */
    private String backStackRecordName;
    private ProgressDialog spinner;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            FavoriteFoodDao favoriteFoodDao = getHelper().getFavoriteFoodDao();
            favoriteFoods = favoriteFoodDao.findAvailable();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        foodManager = FoodManager.newInstance(getActivity(), getHelper());
        spinner = new ProgressDialog(getActivity());
        spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinner.setMessage(getActivity().getResources().getString(R.string.loading));
    }

    @Override
    public void onDestroy() {
        // Dismissed here so the dialog does not outlive the fragment if a load is still running.
        spinner.dismiss();
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflateView(inflater, R.layout.fragment_favorite_foods, container, false);

        favoritesListView = (ListView) rootView.findViewById(android.R.id.list);
        // On the first view, the load starts only if there is at least one favorite; with none, no
        // adapter is set and the list stays empty.
        if (favorites == null) {
            if (favoriteFoods != null && !favoriteFoods.isEmpty()) {
                if (!spinner.isShowing()) {
                    spinner.show();
                }
                List<FoodItemRequest> foodsRequests = convertToRequests(favoriteFoods);
                foodManager.foodItemsWithFoodId(foodsRequests, new OnFoodsLoadListener());
            }
        } else {
            // Items already loaded, for example when returning from a details screen, are shown
            // without another request.
            favoritesListView.setAdapter(new FoodAdapter());
        }
        return rootView;
    }

    /**
     * Builds one request per favorite, in the same order, each carrying the food id and the own
     * and recipe flags.
     */
    private List<FoodItemRequest> convertToRequests(List<FavoriteFood> favoriteFoods) {
        List<FoodItemRequest> foodsRequests = new ArrayList<FoodItemRequest>();
        for (FavoriteFood favoriteFood : favoriteFoods) {
            foodsRequests.add(new FoodItemRequest(favoriteFood.foodId, favoriteFood.isOwn, favoriteFood.isRecipe));
        }
        return foodsRequests;
    }

    private class OnFoodsLoadListener extends OnLoadListener<FoodItem> {

        @Override
        public void onLoadItemsComplete(List<FoodItem> items) {
            spinner.dismiss();
            favorites = items;
            favoritesListView.setAdapter(new FoodAdapter());
        }

        /**
         * On failure favorites stays null, so the next onCreateView starts the load again.
         */
        @Override
        public void onLoadFailed() {
            spinner.dismiss();
        }
    }

    @Override
    public void onReceiveResult(int requestCode, final Bundle data) {
        super.onReceiveResult(requestCode, data);
        try {
            switch (requestCode) {
                // Request code 1 is the code used when a details screen is opened from this list.
                case 1:
                    int resultCode = data.getInt("com.soldaria.caloriecounter.extra.RESULT_CODE");
                    switch (resultCode) {
                        // Code 7 means an own food was edited. The first entry whose id equals
                        // food.id as a string gets the new object and reloads its servings.
                        case 7: {
                            OwnFood food = (OwnFood) data.getSerializable("com.soldaria.caloriecounter.extra.OWN_FOOD");
                            for (int i = 0; i < favorites.size(); i++) {
                                FoodItem foodItem = favorites.get(i);
                                if (foodItem.getFoodId().equals(String.valueOf(food.id))) {
                                    foodItem.object = food;
                                    foodItem.reloadServings();
                                    break;
                                }
                            }
                            favoritesListView.invalidateViews();
                            break;
                        }
                        // Code 3 means a food was added to favorites. It is loaded asynchronously
                        // and appended to the list when ready.
                        case 3: {
                            BaseFood baseFood = (BaseFood) data.getSerializable("com.soldaria.caloriecounter.extra.BASE_FOOD");
                            foodManager.foodItemWithFoodId(baseFood.foodId, baseFood.isOwn, baseFood.isRecipe, new OnLoadListener<FoodItem>() {
                                @Override
                                public void onLoadComplete(FoodItem item) {
                                    favorites.add(item);
                                    favoritesListView.invalidateViews();
                                }

                                @Override
                                public void onLoadFailed() {
                                    Toast.makeText(getActivity(), "Load foods failed", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        }
                        // Code 4 means a food was removed from favorites. Only the first entry
                        // matching the id and both the own and recipe flags is dropped.
                        case 4: {
                            BaseFood baseFood = (BaseFood) data.getSerializable("com.soldaria.caloriecounter.extra.BASE_FOOD");
                            for (int i = 0; i < favorites.size(); i++) {
                                FoodItem item = favorites.get(i);
                                if (item.getFoodId().equals(baseFood.foodId) && item.isOwn == baseFood.isOwn && item.isRecipe == baseFood.isRecipe) {
                                    favorites.remove(i);
                                    break;
                                }
                            }

                            favoritesListView.invalidateViews();
                            break;
                        }
                        // Code 8 means an own food was deleted. The details screen is popped and
                        // the matching own, non-recipe entry is removed.
                        case 8: {
                            OwnFood food = (OwnFood) data.getSerializable("com.soldaria.caloriecounter.extra.OWN_FOOD");
                            // The flag value 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the
                            // named record itself is popped too.
                            getActivity().getSupportFragmentManager().popBackStack(backStackRecordName, 1);
                            for (int i = 0; i < favorites.size(); i++) {
                                FoodItem item = favorites.get(i);
                                if (item.isOwn && !item.isRecipe && item.getFoodId().equals(String.valueOf(food.id))) {
                                    favorites.remove(i);
                                    break;
                                }
                            }
                            favoritesListView.invalidateViews();
                            break;
                        }
                        // Code 12: if no favorites remain, this screen is left as well.
                        case 12: {
                            if (favorites.isEmpty()) {
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                            break;
                        }
                    }
                    break;
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private class FoodAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return favorites.size();
        }

        @Override
        public Object getItem(final int position) {
            return favorites.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // The row id is derived from the item's hashCode.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            TwoLinesListItem view = (TwoLinesListItem) LayoutInflater.from(getActivity()).inflate(R.layout.list_item_two_lines, parent, false);

            try {
                final FoodItem item = (FoodItem) getItem(position);
                view.setPrimaryText(item.getName());
                view.setSecondaryText(item.getDescription());
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseFood baseFood = null;
                        try {
                            baseFood = convertToBaseFood(item);
                        } catch (JSONException e) {
                            Log.e(TAG, e.getMessage(), e);
                            return;
                        }
                        final Bundle bundle = new Bundle();
                        bundle.putSerializable("com.soldaria.caloriecounter.extra.BASE_FOOD", baseFood);
                        bundle.putSerializable("com.soldaria.caloriecounter.extra.ACTION_MODE", ActionMode.NEW);
                        // Recipes open RecipeDetailsFragment and other foods open
                        // FoodDetailsFragment; both are opened with request code 1, which
                        // onReceiveResult handles.
                        final Class<? extends BundledTabFragment> clazz = baseFood.isRecipe ? RecipeDetailsFragment.class : FoodDetailsFragment.class;
                        backStackRecordName = FavoriteFoodsFragment.this.replaceFragmentForResult(clazz, bundle, 1);
                    }
                });
                if (item.isRecipe) {
                    view.setImage(item.getRecipeImage());
                }

            } catch (JSONException e) {
                Log.e(TAG, "Can't calculate food name.", e);
            }
            return view;
        }

        /**
         * Builds the key the details screens receive, with the food id, the own and recipe flags,
         * and the current time as the date.
         */
        private BaseFood convertToBaseFood(FoodItem foodItem) throws JSONException {
            BaseFood baseFood = new BaseFood();
            baseFood.foodId = String.valueOf(foodItem.getFoodId());
            baseFood.isOwn = foodItem.isOwn;
            baseFood.isRecipe = foodItem.isRecipe;
            baseFood.date = new Date();
            return baseFood;
        }
    }
}
