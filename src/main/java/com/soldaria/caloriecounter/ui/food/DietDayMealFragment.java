/*
 * Shows the foods scheduled for one meal of a diet day as a list with an "add food" footer row. It
 * opens food search or food details for a result, and adds or removes the returned food in both
 * the meal's list and the day's list. After every result, and when the view is built for a meal
 * that already has foods, loadFoodsInfo asks FoodManager for the matching FoodItems. The listener
 * rebuilds foodMap from them, and the adapter reads foodMap for each row's name. On the first view
 * creation for an empty meal, the search opens at once.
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
import com.soldaria.caloriecounter.common.ActionMode;
import com.soldaria.caloriecounter.dataprocessing.food.FoodItem;
import com.soldaria.caloriecounter.dataprocessing.food.FoodItemRequest;
import com.soldaria.caloriecounter.dataprocessing.food.FoodManager;
import com.soldaria.caloriecounter.dataprocessing.food.OnLoadListener;
import com.soldaria.caloriecounter.db.entities.BaseFood;
import com.soldaria.caloriecounter.db.entities.OwnDietDay;
import com.soldaria.caloriecounter.db.entities.ScheduledFood;
import com.soldaria.caloriecounter.db.masterdata.MealType;
import com.soldaria.caloriecounter.util.NetworkUtils;
import com.soldaria.caloriecounter.util.ui.TabFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class DietDayMealFragment extends TabFragment implements AdapterView.OnItemClickListener {
    /**
     * Request codes passed to replaceFragmentForResult; onReceiveResult matches them as the
     * literals 1 and 2.
     */
    public static final int FRAGMENT_BROWSE_FOODS = 1;
    public static final int FRAGMENT_FOOD_DETAILS = 2;

    public static final String TAG = DietDayMealFragment.class.getSimpleName();

    private MealType mealType;
    private FoodManager foodManager;
    private ProgressDialog spinner;
    private ListView listView;

    private OwnDietDay day;
    /**
     * Also the adapter's backing list, so adding to or removing from it changes the rows shown.
     */
    private ArrayList<ScheduledFood> mealFoods;
    /**
     * Kept in step with mealFoods: each add or remove on the meal is repeated here.
     */
    private ArrayList<ScheduledFood> dayFoods;
    private ActionMode actionMode;
    private BaseFood oldBaseFood;
    private FoodItem oldFoodItem;
    private int processedScheduledFoodId;
    /**
     * Name of the back stack entry opened for a result; after the result, that entry and
     * everything above it are popped.
     */
    private String backStackRecordName;
    /**
     * Rebuilt whole after each load; a row whose food has no entry shows blank text.
     */
    private Map<ScheduledFood, FoodItem> foodMap = new HashMap<>();
    /**
     * Set only in onCreate and cleared once the automatic search opens, so a later view
     * re-creation does not reopen it.
     */
    private boolean firstStart = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The meal type is used unchecked in onCreateView, so the arguments must carry it.
            mealType = (MealType) bundle.getSerializable("com.soldaria.caloriecounter.extra.MEAL_TYPE");
            day = (OwnDietDay) bundle.getSerializable("day");
            mealFoods = (ArrayList<ScheduledFood>) bundle.getSerializable("mealFoods");
            dayFoods = (ArrayList<ScheduledFood>) bundle.getSerializable("scheduledFoods");
        }

        foodManager = FoodManager.newInstance(getActivity(), getHelper());
        spinner = new ProgressDialog(getActivity());
        spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinner.setMessage(getActivity().getResources().getString(R.string.loading));
        firstStart = true;
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed here because a load may still be pending when the fragment goes
        // away.
        spinner.dismiss();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflateView(inflater, R.layout.fragment_diet_day_meal, container, false);

        TextView title = (TextView) root.findViewById(R.id.title);
        title.setText(getString(mealType.getNameResId()));

        TextView addButton = (TextView) inflater.inflate(R.layout.list_item_add, null);
        addButton.setText(R.string.button_add_food);
        listView = (ListView) root.findViewById(android.R.id.list);
        // The footer is added before setAdapter, as older ListView versions require; it then sits
        // after the last food row.
        listView.addFooterView(addButton);
        listView.setAdapter(new ScheduledFoodAdapter());
        listView.setOnItemClickListener(this);

        // An empty meal that is not on its first start loads nothing, and shows only the footer.
        if (mealFoods.isEmpty()) {
            if (firstStart) {
                Bundle args = new Bundle();
                args.putBoolean("com.soldaria.caloriecounter.extra.DETAILS_MODE_ADD", true);
                backStackRecordName = replaceFragmentForResult(FoodSearchFragment.class, args, FRAGMENT_BROWSE_FOODS);
                firstStart = false;
            }
        } else {
            loadFoodsInfo();
        }

        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Bundle args = new Bundle();
        // The adapter's count includes the footer: with 3 foods it is 4, so position 3 is the
        // footer.
        if (position == listView.getAdapter().getCount() - 1) {  // footer
            args.putBoolean("com.soldaria.caloriecounter.extra.DETAILS_MODE_ADD", true);
            backStackRecordName = replaceFragmentForResult(FoodSearchFragment.class, args, FRAGMENT_BROWSE_FOODS);
        } else {
            ScheduledFood food = (ScheduledFood) adapterView.getItemAtPosition(position);
            args.putSerializable("com.soldaria.caloriecounter.extra.BASE_FOOD", food);
            args.putSerializable("com.soldaria.caloriecounter.extra.ACTION_MODE", ActionMode.EDIT);
            // The recipe flag picks the details fragment, which opens in EDIT mode on the tapped
            // food.
            backStackRecordName = replaceFragmentForResult(food.isRecipe ? RecipeDetailsFragment.class : FoodDetailsFragment.class, args, FRAGMENT_FOOD_DETAILS);
        }
    }

    @Override
    public void onReceiveResult(final int requestCode, Bundle result) {
        // getInt gives 0 when the code is missing, which falls to the default cases.
        int resultCode = result.getInt("com.soldaria.caloriecounter.extra.RESULT_CODE");
        switch (requestCode) {
            case 1: // FRAGMENT_BROWSE_FOODS
                switch (resultCode) {
                    // Code 11 is the only browse result that adds anything; a null food is
                    // ignored, but the reload and pop below still run.
                    case 11: {
                        BaseFood food = (BaseFood) result.getSerializable("com.soldaria.caloriecounter.extra.BASE_FOOD");
                        if (food != null) {
                            ScheduledFood scheduledFood = new ScheduledFood(food);
                            scheduledFood.mealType = mealType;
                            mealFoods.add(scheduledFood);
                            dayFoods.add(scheduledFood);
                        }
                        break;
                    }
                    default: break;
                }

                // The list is reloaded for every browse result, including ones that add nothing.
                loadFoodsInfo();
                // 1: pop inclusive
                getActivity().getSupportFragmentManager().popBackStack(backStackRecordName, 1);
                break;
            case 2: // FRAGMENT_FOOD_DETAILS
                ScheduledFood scheduledFood = (ScheduledFood) result.getSerializable("com.soldaria.caloriecounter.extra.BASE_FOOD");
                switch (resultCode) {
                    case 5: {
                        // contains stops a second copy of a food that is already in the meal, such
                        // as one that was only edited.
                        if (!mealFoods.contains(scheduledFood)) {
                            mealFoods.add(scheduledFood);
                            dayFoods.add(scheduledFood);
                        }
                        break;
                    }
                    case 6: {
                        // remove drops only the first equal entry from each list.
                        mealFoods.remove(scheduledFood);
                        dayFoods.remove(scheduledFood);
                        break;
                    }
                    default: break;
                }
                loadFoodsInfo();
                // 1: pop inclusive
                getActivity().getSupportFragmentManager().popBackStack(backStackRecordName, 1);
                break;
            default:
                break;
        }
    }

    private void loadFoodsInfo() {
        // Shown only when hidden, so overlapping loads don't show it twice.
        if (!spinner.isShowing()) {
            spinner.show();
        }
        List<FoodItemRequest> foodsRequests = convertToRequests(mealFoods);
        foodManager.foodItemsWithFoodId(foodsRequests, new OnFoodsLoadListener());
    }

    private List<FoodItemRequest> convertToRequests(List<ScheduledFood> scheduledFoods) {
        List<FoodItemRequest> result = new ArrayList<>();
        for (ScheduledFood food : scheduledFoods) {
            // Each request carries the same three fields that isEqualFoods later compares.
            result.add(new FoodItemRequest(food.foodId, food.isOwn, food.isRecipe));
        }
        return result;
    }

    /**
     * On both success and failure it dismisses the spinner, rebuilds foodMap and redraws the rows.
     */
    private class OnFoodsLoadListener extends OnLoadListener<FoodItem> {
        @Override
        public void onLoadItemsComplete(List<FoodItem> result) {
            spinner.dismiss();
            foodMap = createFoodMap(mealFoods, result);
            // invalidateViews redraws the rows; the row set is unchanged, so only the names need
            // refreshing.
            listView.invalidateViews();
        }

        @Override
        public void onLoadFailed() {
            spinner.dismiss();
            // The failure message depends on whether the network is available.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), getString(R.string.load_foods_failed), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.toast_network_is_not_available), Toast.LENGTH_SHORT).show();
            }
            // After a failed load, the meal keeps its foods, as the day does; their rows are
            // shown without a name.
            foodMap = createFoodMap(mealFoods, new ArrayList<FoodItem>());
            listView.invalidateViews();
        }
    }

    /**
     * Each scheduled food is given the first loaded item that matches it, so two scheduled foods
     * may share one item. The cost is foods times items.
     */
    private Map<ScheduledFood, FoodItem> createFoodMap(List<ScheduledFood> scheduledFoods, List<FoodItem> foodItems) {
        Map<ScheduledFood, FoodItem> result = new HashMap<>();

        // A scheduled food with no matching item gets no key; with foods [A, B] and items only for
        // A, row B shows blank.
        for (ScheduledFood scheduledFood : scheduledFoods) {
            for (FoodItem foodItem : foodItems) {
                if (isEqualFoods(scheduledFood, foodItem)) {
                    result.put(scheduledFood, foodItem);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Foods match when their own and recipe flags are equal and their ids are equal, where two
     * null ids also count as equal. If getFoodId throws, the error is logged and the pair does not
     * match.
     */
    private boolean isEqualFoods(ScheduledFood scheduledFood, FoodItem foodItem) {
        boolean result = false;

        try {
            if (scheduledFood.isOwn == foodItem.isOwn
                    && scheduledFood.isRecipe == foodItem.isRecipe
                    && ((scheduledFood.foodId == null && foodItem.getFoodId() == null)
                    || (scheduledFood.foodId != null && scheduledFood.foodId.equals(foodItem.getFoodId())))) {
                result = true;
            } else {
                result =  false;
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return result;
    }

    /**
     * Built on mealFoods itself, with list_item_text as the row view.
     */
    class ScheduledFoodAdapter extends ArrayAdapter<ScheduledFood> {
        ScheduledFoodAdapter() {
            super(getActivity(), R.layout.list_item_text, mealFoods);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            try {
                FoodItem foodItem = foodMap.get(getItem(position));
                if (foodItem != null) {
                    view.setText(foodItem.getName());
                } else {
                    // The text is set explicitly because ArrayAdapter has already filled the row
                    // with the item's toString.
                    view.setText("");
                }
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            return view;
        }
    }

}
