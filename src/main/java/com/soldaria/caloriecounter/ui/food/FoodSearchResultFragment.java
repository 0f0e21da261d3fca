/*
 * Shows food or recipe matches for a keyword given in the fragment arguments, loaded in pages of
 * 20 through an endless adapter. onCreate reads the keyword and the recipe flag, and onCreateView
 * always installs a FoodAdapter wrapped in BaseEndlessAdapter. The adapter's cacheInBackground
 * fetches a page, and appendCachedData then moves it into the adapter and into foodItems. Tapping
 * a row converts the item to a BaseFood and opens recipe or food details with it. foodItems
 * belongs to the fragment, so a recreated view starts from the results already loaded.
 */
package com.soldaria.caloriecounter.ui.food;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.common.ActionMode;
import com.soldaria.caloriecounter.dataprocessing.food.FoodItem;
import com.soldaria.caloriecounter.dataprocessing.food.FoodItemsPaginator;
import com.soldaria.caloriecounter.dataprocessing.food.FoodManager;
import com.soldaria.caloriecounter.db.entities.BaseFood;
import com.soldaria.caloriecounter.util.NetworkUtils;
import com.soldaria.caloriecounter.util.adapter.BaseEndlessAdapter;
import com.soldaria.caloriecounter.util.adapter.EndlessAdapter;
import com.soldaria.caloriecounter.util.ui.BundledTabFragment;
import com.soldaria.caloriecounter.util.ui.TabFragment;
import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class FoodSearchResultFragment extends BundledTabFragment {

    ListView foodView;
    /**
     * Holds the results appended so far. It outlives the view, so onCreateView can refill a new
     * adapter from it.
     */
    List<FoodItem> foodItems = new ArrayList<FoodItem>();
    FoodManager foodManager;
    ProgressDialog progressDialog;

    private String searchText;
    /**
     * Read once from the arguments, it selects the search kind, the title, whether rows show an
     * image and which details screen opens.
     */
    boolean isRecipeMode;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        foodManager = FoodManager.newInstance(getActivity(), getHelper());
        // Arguments are required here. The keyword is read once, and every page request uses it.
        searchText = getArguments().getString("com.soldaria.caloriecounter.extra.KEYWORD");
        // Defaults to food search when the flag is absent.
        isRecipeMode = getArguments().getBoolean("com.soldaria.caloriecounter.extra.IS_RECIPE", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflateView(inflater, R.layout.fragment_food_search_result, container, false);
        foodView = (ListView) rootView.findViewById(android.R.id.list);
        // The adapter is set even with no results, since the keyword is already known before the
        // view exists.
        foodView.setAdapter(new BaseEndlessAdapter(new FoodAdapter(foodItems, getActivity())));
        TextView titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText(isRecipeMode ? getString(R.string.title_recipe_search) : getString(R.string.title_food_search));
        return rootView;
    }

    /**
     * Builds the entity passed to the details screen from the id as a string, the own and recipe
     * flags, and the current time as its date. A JSONException is logged by the click handler,
     * which then drops the tap.
     */
    private BaseFood convertToBaseFood(FoodItem foodItem) throws JSONException {
        BaseFood baseFood = new BaseFood();
        baseFood.foodId = String.valueOf(foodItem.getFoodId());
        baseFood.isOwn = foodItem.isOwn;
        baseFood.isRecipe = foodItem.isRecipe;
        baseFood.date = new Date();

        return baseFood;
    }

    class FoodAdapter extends ArrayAdapter<FoodItem> implements EndlessAdapter {

        private LayoutInflater layoutInflater;

        List<FoodItem> foodItemsPortion = null;

        FoodAdapter(List<FoodItem> items, Context ctx) {
            super(ctx, R.layout.list_item_two_lines);
            layoutInflater = LayoutInflater.from(ctx);
            for (FoodItem item : items) {
                add(item);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row is freshly inflated, and convertView is not reused.
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            final TwoLinesListItem root = (TwoLinesListItem) inflater.inflate(R.layout.list_item_two_lines, parent, false);

            try {
                final FoodItem item = getItem(position);

                // The listener is attached before any text is read, so a row whose name throws
                // still opens its details.
                root.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        BaseFood baseFood = null;
                        try {
                            baseFood = convertToBaseFood(item);
                        } catch (JSONException e) {
                            Log.e(TabFragment.TAG, e.getMessage(), e);
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("com.soldaria.caloriecounter.extra.BASE_FOOD", baseFood);
                        bundle.putSerializable("com.soldaria.caloriecounter.extra.ACTION_MODE", ActionMode.NEW);
                        // The screen follows the fragment's mode, not the item's own recipe flag.
                        Class c = isRecipeMode ? RecipeDetailsFragment.class : FoodDetailsFragment.class;
                        replaceFragmentForResult(c, bundle, 1);
                    }
                });

                root.setPrimaryText(item.getName());
                root.setSecondaryText(item.getDescription());
                // Only recipe rows show an image.
                if (isRecipeMode) {
                    root.setImage(item.getRecipeImage());
                }


            } catch (JSONException e) {
                Log.e(TabFragment.TAG, "Can't calculate food name.", e);
            }

            return root;
        }

        public View getPendingView(ViewGroup parent) {
            return layoutInflater.inflate(R.layout.list_item_loading, null);
        }

        public boolean cacheInBackground() {
            // A page left from the previous fetch must not be appended again.
            foodItemsPortion = null;
            try {
                // The page index is the loaded count divided by the page size of 20, so 0 items
                // request page 0 and 60 items request page 3.
                int pageNum = getCount() > 0 ? getCount() / 20 : 0;
                FoodItemsPaginator result = foodManager.foodItemWithKeyword(searchText, isRecipeMode, null, pageNum,
                        20);

                boolean needMore = false;
                // A null result, or a count matching the reported total, leaves nothing pending
                // and returns false.
                if (result != null && getCount() != result.getTotalResults()) {
                    List<FoodItem> res = result.getItems();
                    if (res.size() == 20) { //We got maximum items ==> it problably can have more
                        needMore = true;
                    }
                    foodItemsPortion = res;
                }

                return needMore;
            } catch (Exception e) {
                // The exception is rethrown unchecked with the portion cleared, so a later
                // appendCachedData appends nothing.
                foodItemsPortion = null;
                throw new RuntimeException(e);
            }
        }

        public void appendCachedData() {
            // New items go to the adapter for display and to foodItems for later view rebuilds.
            if (foodItemsPortion != null && !(foodItemsPortion.isEmpty())) {
                for (FoodItem item : foodItemsPortion) {
                    add(item);
                }
                foodItems.addAll(foodItemsPortion);
            } else if (NetworkUtils.isNetworkAvailable(getContext())) {
                // This branch runs when a fetch brings nothing while online, and it warns of no
                // match only if nothing was ever found. Offline, the network toast shows
                // regardless of earlier pages.
                if (foodItems.isEmpty()) {
                    Toast.makeText(getContext(), R.string.msg_no_match_found, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), R.string.toast_network_is_not_available, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
