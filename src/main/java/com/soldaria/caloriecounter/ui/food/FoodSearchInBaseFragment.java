/*
 * Lets the user type a keyword, browse the matching foods page by page and open a details screen
 * for the one they tap. Pressing the search button clears the stored results, records the keyword
 * and installs a fresh FoodAdapter wrapped in BaseEndlessAdapter. FoodAdapter's cacheInBackground
 * fetches the next page of 20 into foodItemsPortion, and appendCachedData must follow it to move
 * that page into both the adapter and the fragment's foodItems list. Because foodItems and keyword
 * belong to the fragment rather than the view, onCreateView can rebuild the list from results
 * already loaded.
 */
package com.soldaria.caloriecounter.ui.food;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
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

public class FoodSearchInBaseFragment extends BundledTabFragment {

    ListView foodView;
    /**
     * Holds the results loaded so far, kept apart from the adapter's own copy so they survive view
     * recreation. Only appendCachedData adds to it, and only a new search clears it.
     */
    List<FoodItem> foodItems = new ArrayList<FoodItem>();
    /**
     * Set from the value replaceFragmentForResult returns when a row is tapped.
     */
    String backStackRecordName;
    FoodManager foodManager;
    TextView searchTextView;
    /** The keyword the listed results were found with. */
    String keyword;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so every adapter built by later searches shares it.
        foodManager = FoodManager.newInstance(getActivity(), getHelper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflateView(inflater, R.layout.fragment_food_search_in_base, container, false);
        searchTextView = (TextView) rootView.findViewById(R.id.searchText);
        foodView = (ListView) rootView.findViewById(android.R.id.list);
        // With no results yet, the list gets no adapter and nothing loads until the first search.
        // After view recreation, the kept results and keyword are reused.
        if (foodItems.size() != 0) {
            foodView.setAdapter(new BaseEndlessAdapter(new FoodAdapter(foodItems, keyword, getActivity())));
        }
        ImageButton searchButton = (ImageButton) rootView.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty field is ignored, leaving the current results in place.
                if (searchTextView.getText().length() > 0) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchTextView.getWindowToken(), 0);
                    // Cleared before the new adapter is built, so its copied list starts empty and
                    // no results from the last keyword carry over.
                    foodItems.clear();
                    keyword = searchTextView.getText().toString();
                    foodView.setAdapter(new BaseEndlessAdapter(new FoodAdapter(foodItems, keyword, getActivity())));
                }

            }
        });
        return rootView;
    }

    /**
     * Builds the entity handed to the details screen from the id as a string, the own and recipe
     * flags, and the current time as its date. It declares JSONException, which the click handler
     * logs before dropping the tap.
     */
    private BaseFood convertToBaseFood(FoodItem foodItem) throws JSONException {
        BaseFood BaseFood = new BaseFood();
        BaseFood.foodId = String.valueOf(foodItem.getFoodId());
        BaseFood.isOwn = foodItem.isOwn;
        BaseFood.isRecipe = foodItem.isRecipe;
        BaseFood.date = new Date();
        return BaseFood;
    }

    class FoodAdapter extends ArrayAdapter<FoodItem> implements EndlessAdapter {
        private LayoutInflater layoutInflater;
        /**
         * Captured at construction, so each adapter keeps fetching the keyword it was built with
         * even after a new search.
         */
        private String keyword;
        List<FoodItem> foodItemsPortion = null;

        FoodAdapter(List<FoodItem> items, String keyword, Context cntx) {
            super(cntx, R.layout.list_item_two_lines);
            layoutInflater = LayoutInflater.from(cntx);
            this.keyword = keyword;
            // ArrayAdapter keeps its own list, so the items are copied in rather than shared with
            // foodItems.
            for (FoodItem item : items) {
                add(item);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every position, and convertView is not reused.
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            TwoLinesListItem root = (TwoLinesListItem) inflater.inflate(R.layout.list_item_two_lines, parent, false);
            try {
                final FoodItem item = getItem(position);
                // Text is set before the listener, so if reading the name or description throws,
                // the row is left without a click handler.
                root.setPrimaryText(item.getName());
                root.setSecondaryText(item.getDescription());
                root.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        BaseFood BaseFood = null;
                        try {
                            BaseFood = convertToBaseFood(item);
                        } catch (JSONException e) {
                            Log.e(TabFragment.TAG, e.getMessage(), e);
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("com.soldaria.caloriecounter.extra.BASE_FOOD", BaseFood);
                        bundle.putSerializable("com.soldaria.caloriecounter.extra.ACTION_MODE", ActionMode.NEW);
                        // The destination follows the tapped item's own recipe flag, so one result
                        // list can open both recipe details and food details.
                        Class c = BaseFood.isRecipe ? RecipeDetailsFragment.class : FoodDetailsFragment.class;
                        backStackRecordName = replaceFragmentForResult(c, bundle, 1);

                    }
                });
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
                // The page index is the number of loaded items divided by the page size of 20. For
                // example, 40 items give page 2, and with 25 loaded, integer division gives page
                // 1.
                int pageNum = getCount() > 0 ? getCount() / 20 : 0;
                FoodItemsPaginator result = foodManager.foodItemWithKeyword(keyword, false, null, pageNum,
                        20);
                boolean needMore = false;
                // A null result, or a count already equal to the reported total, leaves the
                // portion null and returns false.
                if (result != null && getCount() != result.getTotalResults()) {
                    List<FoodItem> res = result.getItems();
                    if (res.size() == 20) { //We got maximum items ==> it problably can have more
                        needMore = true;
                    }
                    foodItemsPortion = res;
                }

                return needMore;
            } catch (Exception e) {
                // Any failure clears the pending page and is rethrown unchecked, so
                // appendCachedData has nothing stale to append.
                foodItemsPortion = null;
                throw new RuntimeException(e);
            }
        }

        public void appendCachedData() {
            // The page goes into the adapter for display and into foodItems so that a rebuilt view
            // can show it.
            if (foodItemsPortion != null && !(foodItemsPortion.isEmpty())) {
                for (FoodItem item : foodItemsPortion) {
                    add(item);
                }
                foodItems.addAll(foodItemsPortion);
            } else if (NetworkUtils.isNetworkAvailable(getContext())) {
                // This branch runs when there is nothing new to add while online, and "no match"
                // appears only when the search found nothing at all. Offline, the network toast
                // appears even when earlier pages are already listed.
                if (foodItems.isEmpty()) {
                    Toast.makeText(getContext(), R.string.msg_no_match_found, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), R.string.toast_network_is_not_available, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
