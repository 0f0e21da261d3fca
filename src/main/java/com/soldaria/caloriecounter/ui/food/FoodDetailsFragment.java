/*
 * Shows one food's servings, unit count and time, scales its nutrients by the chosen amount, and
 * reports the user's choices back through result bundles. onCreate takes the food from the
 * arguments, builds an editable baseFood from it and loads or prepares the favorite record.
 * onCreateView wires the views and starts an asynchronous load through FoodManager.
 * OnLoadFoodListener stores the loaded foodItem and calls showFoodItem, which fills the serving
 * choices and picks a serving. Editor callbacks then update baseFood and call refreshFields, which
 * needs foodItem and serving set first; the action buttons copy the edits into initialFood and
 * send it with a result code.
 */
package com.soldaria.caloriecounter.ui.food;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.common.ActionMode;
import com.soldaria.caloriecounter.dataprocessing.food.FoodItem;
import com.soldaria.caloriecounter.dataprocessing.food.FoodManager;
import com.soldaria.caloriecounter.dataprocessing.food.OnLoadListener;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSServing;
import com.soldaria.caloriecounter.db.dao.FavoriteFoodDao;
import com.soldaria.caloriecounter.db.entities.BaseFood;
import com.soldaria.caloriecounter.db.entities.FavoriteFood;
import com.soldaria.caloriecounter.util.FoodScoreCalculator;
import com.soldaria.caloriecounter.util.ui.BundledTabFragment;
import com.soldaria.caloriecounter.util.ui.ChoiceHolder;
import com.soldaria.caloriecounter.util.ui.EditorCallback;
import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Shows various food details
 */
public class FoodDetailsFragment extends BundledTabFragment {

    private static final String TAG = FoodDetailsFragment.class.getSimpleName();

    private FoodManager foodManager;
    private FoodItem foodItem;
    /**
     * The food passed in the arguments; it is the object sent back by the action buttons, and it
     * only receives edits through copyFoodFields.
     */
    private BaseFood initialFood;
    /**
     * The food being edited on screen; every editor callback writes here, so the fields of
     * initialFood stay as they were until a button copies them over.
     */
    private BaseFood baseFood;
    /**
     * Either the stored favorite row or an unsaved placeholder with isRemoved set; the favorite
     * checkbox flips isRemoved and persists it.
     */
    private FavoriteFood favoriteFood;
    private FavoriteFoodDao favoriteFoodDao;

    private ActionMode actionMode;
    private ProgressDialog spinner;

    /**
     * Only affects the label of the ate button.
     */
    private boolean detailsModeAdd;

    //
    // views
    //

    private TextView titleView;
    private TextView caloriesView;
    private TextView fatsView;
    private TextView proteinsView;
    private TextView carbohydratesView;
    private TextView foodScoreView;
    private TextView foodScoreLabelView;
    private TwoLinesListItem numberOfUnitsItem;
    private TwoLinesListItem servingItem;
    private TwoLinesListItem timeItem;
    private ImageView nutritionFactsButton;
    private Button ateButton;
    private Button saveButton;
    private Button deleteButton;
    private CheckBox favoriteButton;

    /**
     * Serving currently in use, set by showFoodItem or by the serving editor; refreshFields and
     * the nutrition facts link both read it.
     */
    private FSServing serving;
    /**
     * Name returned by replaceFragmentForResult, used in onReceiveResult to pop the edit screen's
     * back stack record.
     */
    private String backStackRecordName;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            initialFood = (BaseFood) args.getSerializable(
                    "com.soldaria.caloriecounter.extra.BASE_FOOD");
            // Built from initialFood with BaseFood.newInstance, so on-screen edits go to a
            // separate object.
            baseFood = BaseFood.newInstance(initialFood);

            actionMode = (ActionMode) args.getSerializable(
                    "com.soldaria.caloriecounter.extra.ACTION_MODE");
            detailsModeAdd = args.getBoolean(
                    "com.soldaria.caloriecounter.extra.DETAILS_MODE_ADD", false);
        }
        foodManager = FoodManager.newInstance(getActivity(), getHelper());

        try {
            favoriteFoodDao = getHelper().getFavoriteFoodDao();
            // Favorites are looked up by the foodId, isOwn and isRecipe triple; on SQLException
            // the error is logged and favoriteFood stays null, which leads to the placeholder
            // below.
            favoriteFood = favoriteFoodDao.find(baseFood.foodId, baseFood.isOwn, baseFood.isRecipe);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // The placeholder starts as removed so the checkbox shows unchecked, and it is only
        // written to the database when the checkbox is toggled (createOrUpdate).
        if (favoriteFood == null) {
            favoriteFood = new FavoriteFood();
            favoriteFood.setProfile(getHelper().getCurrentProfile());
            favoriteFood.foodId =baseFood.foodId;
            favoriteFood.isOwn = baseFood.isOwn;
            favoriteFood.isRecipe = baseFood.isRecipe;
            favoriteFood.isRemoved = true;

        }


        // Created once per fragment; shown while a load is pending and dismissed by the load
        // listener or in onDestroy.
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
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View root = inflateView(inflater, R.layout.fragment_food_details, container, false);
        titleView = (TextView) root.findViewById(R.id.title);
        ateButton = (Button) root.findViewById(R.id.ate_button);
        saveButton = (Button) root.findViewById(R.id.save_button);
        deleteButton = (Button) root.findViewById(R.id.delete_button);
        caloriesView = (TextView) root.findViewById(R.id.calories);
        fatsView = (TextView) root.findViewById(R.id.fats);
        proteinsView = (TextView) root.findViewById(R.id.proteins);
        carbohydratesView = (TextView) root.findViewById(R.id.carbohydrates);
        foodScoreView = (TextView) root.findViewById(R.id.food_score);
        foodScoreLabelView = (TextView) root.findViewById(R.id.food_score_label);

        numberOfUnitsItem = (TwoLinesListItem) root.findViewById(R.id.numberOfUnits);
        servingItem = (TwoLinesListItem) root.findViewById(R.id.serving);
        timeItem = (TwoLinesListItem) root.findViewById(R.id.time);
        nutritionFactsButton = (ImageView) root.findViewById(R.id.nutrition_facts_button);
        favoriteButton = (CheckBox) root.findViewById(R.id.favoriteButton);

        // Own foods have no score or nutrition facts; refreshFields likewise skips the score for
        // them.
        if (baseFood.isOwn) {
            foodScoreView.setVisibility(View.GONE);
            foodScoreLabelView.setVisibility(View.GONE);
            nutritionFactsButton.setVisibility(View.GONE);
        }
        // NEW leaves only the ate button, EDIT shows save and delete, VIEW hides all three buttons
        // and the time row.
        switch (actionMode) {
            case NEW:
                deleteButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                break;
            case EDIT:
                ateButton.setVisibility(View.GONE);
                break;
            case VIEW:
                deleteButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                ateButton.setVisibility(View.GONE);
                timeItem.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        numberOfUnitsItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(final TwoLinesListItem item, final Object value,
                                    final boolean modifiedByUser) {
                final String numberOfUnitsStr = value.toString();
                // An empty text keeps the previous numberOfUnits but still refreshes; "1.5" sets
                // 1.5 units.
                if (numberOfUnitsStr.length() > 0) {
                    baseFood.numberOfUnits = Float.parseFloat(numberOfUnitsStr);

                }
                try {
                    refreshFields();
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return 0;
            }
        });


        servingItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(final TwoLinesListItem item, final Object value,
                                    final boolean modifiedByUser) {
                // The value is one of the FSServing objects placed in the ChoiceHolder by
                // showFoodItem; its id is stored so showFoodItem can pick the same serving again
                // after a reload.
                serving = (FSServing) value;
                try {
                    baseFood.servingId = serving.getId();
                    refreshFields();
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return 0;
            }
        });

        timeItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(final TwoLinesListItem item, final Object value,
                                    final boolean modifiedByUser) {
                final Date date = (Date) value;
                baseFood.date = date;
                // %tR prints 24-hour hour and minute, for example 14:05.
                item.setSecondaryText(String.format("%tR", date));
                return 0;
            }
        });
        // Seeds the time row with the food's date before the food data has loaded.
        timeItem.setValue(baseFood.date);

        ateButton.setOnClickListener(new OnAteFoodListener());
        saveButton.setOnClickListener(new OnSaveFoodListener());
        deleteButton.setOnClickListener(new OnDeleteFoodListener());
        if (detailsModeAdd) {
            ateButton.setText(getString(R.string.button_add_food));
        }

        // The checked state is set before the listener is attached, so restoring it does not
        // trigger a database write or a result.
        favoriteButton.setChecked(!favoriteFood.isRemoved);
        favoriteButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Persists the new favorite state and reports baseFood with result code 3 when
                // checked and 4 when unchecked; on SQLException nothing is reported.
                favoriteFood.isRemoved = !isChecked;
                try {
                    favoriteFoodDao.createOrUpdate(favoriteFood);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("com.soldaria.caloriecounter.extra.BASE_FOOD", baseFood);
                    bundle.putInt("com.soldaria.caloriecounter.extra.RESULT_CODE", isChecked ? 3 : 4);
                    setResult(bundle);
                } catch (SQLException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });

        nutritionFactsButton.setOnClickListener(new OnNutritionFactsListener());

        // foodItem is null on first creation, so a load starts with the spinner; if the view is
        // rebuilt after a load, the kept foodItem is shown again without reloading.
        if (foodItem == null) {
            if (!spinner.isShowing()) {
                spinner.show();
            }
            foodManager.foodItemWithFoodId(baseFood.foodId, baseFood.isOwn, baseFood.isRecipe,
                    new OnLoadFoodListener());
        } else {
            try {
                showFoodItem();
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The options menu exists only for own foods; onCreateOptionsMenu checks isOwn again
        // before inflating.
        setHasOptionsMenu(baseFood.isOwn);
    }

    @Override
    public void onStop() {
        // Reports a bundle holding only result code 12, with no food attached.
        Bundle bundle = new Bundle();
        bundle.putInt("com.soldaria.caloriecounter.extra.RESULT_CODE", 12);
        setResult(bundle);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        if (baseFood.isOwn) {
            inflater.inflate(R.menu.menu_food_details, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = false;
        final int itemId = item.getItemId();
        // The edit screen receives the foodId parsed as an int, so own foods must have numeric ids
        // or Integer.parseInt throws.
        if (itemId == R.id.item_edit) {
            final Bundle args = new Bundle();
            args.putInt("com.soldaria.caloriecounter.extra.FOOD_ID",
                    Integer.parseInt(baseFood.foodId));
            // Request code 4 is the one handled in onReceiveResult.
            backStackRecordName = replaceFragmentForResult(EditOwnFoodFragment.class, args,
                    4);
            result = true;
        }
        return result;
    }

    @Override
    public void onReceiveResult(final int requestCode, final Bundle data) {
        switch (requestCode) {
            case 4:
                // pop inclusive of the edit fragment's back stack record
                getActivity().getSupportFragmentManager().popBackStack(backStackRecordName,
                        1);
                // Code 7 forwards the edit result and reloads the food so the screen shows the
                // edited values; code 8 only forwards it; other codes are ignored.
                final int resultCode = data.getInt("com.soldaria.caloriecounter.extra.RESULT_CODE");
                switch (resultCode) {
                    case 7:
                        setResult(data);
                        // This reload runs without the spinner; its listener runs showFoodItem
                        // again.
                        foodManager.foodItemWithFoodId(baseFood.foodId, baseFood.isOwn, baseFood.isRecipe,
                                new OnLoadFoodListener());
                        break;
                    case 8:
                        setResult(data);
                        // no break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void showFoodItem() throws JSONException {
        final List<FSServing> foodServings = foodItem.getFoodServings();
        // Pairs each serving with a label of amount and measurement; "#.##" drops trailing zeros
        // and rounds to two places, so 1.50 shows as "1.5", 2.0 as "2" and 0.333 as "0.33".
        ChoiceHolder<FSServing> ch = new ChoiceHolder<FSServing>();
        for (FSServing it: foodServings) {
            final DecimalFormat decimalFormat = new DecimalFormat("#.##");
            final String choiceText = decimalFormat.format(it.getNumberOfUnits())
                    + " "
                    + it.getMeasurementDescription();
            ch.addItem(it, choiceText);
        }

        servingItem.setChoiceHolder(ch);

        // Selects the serving whose id matches the saved servingId, the last match winning;
        // without a match the current serving is left as it is.
        for (final FSServing it: foodItem.getFoodServings()) {
            if (it.getId().equals(baseFood.servingId)) {
                serving = it;
            }
        }
        // With no serving yet, the first one is used and its id saved, so the serving editor and
        // later reloads agree.
        if (serving == null) {
            serving = foodItem.getFoodServings().get(0);
            baseFood.servingId = serving.getId();
        }
        // Zero units is treated as unset and becomes 1, so nutrient values are not all shown as
        // zero.
        if (baseFood.numberOfUnits == 0) {
            baseFood.numberOfUnits = 1;
        }

        numberOfUnitsItem.setValue(baseFood.numberOfUnits);
        servingItem.setValue(serving);
        timeItem.setValue(baseFood.date);
        refreshFields();
    }

    private void refreshFields() throws JSONException {
        titleView.setText(foodItem.getName());
        numberOfUnitsItem.setSecondaryText(String.valueOf(baseFood.numberOfUnits));
        final DecimalFormat decimalFormat = new DecimalFormat("#.##");
        final String servingText = decimalFormat.format(serving.getNumberOfUnits())
                + " "
                + serving.getMeasurementDescription();
        servingItem.setSecondaryText(servingText);
        timeItem.setSecondaryText(String.format("%tR", baseFood.date));

        // Each nutrient is the per-serving value times the unit count: 250 calories at 1.5 units
        // gives 375, and the int cast truncates, so 333 at 0.5 gives 166 rather than 166.5.
        final double numberOfUnits = baseFood.numberOfUnits;
        caloriesView.setText(String.valueOf((int) (serving.getCalories() * numberOfUnits)));
        fatsView
                .setText(String.format(getString(R.string.gram_format), serving.getFat() * numberOfUnits));
        proteinsView.setText(String.format(getString(R.string.gram_format), serving.getProtein()
                * numberOfUnits));
        carbohydratesView.setText(String.format(getString(R.string.gram_format), serving
                .getCarbohydrate() * numberOfUnits));
        if (!baseFood.isOwn) {
            // The score comes from FoodScoreCalculator for the current serving and amount, printed
            // with two decimals.
            foodScoreView.setText(String.format("%.2f",
                    FoodScoreCalculator.calculate(serving, baseFood.numberOfUnits)));
        }
    }

    /**
     * Only the serving, date and amount move to the target; all other fields of the target are
     * left unchanged.
     */
    private void copyFoodFields(final BaseFood source, final BaseFood target) {
        target.servingId = source.servingId;
        target.date = source.date;
        target.numberOfUnits = source.numberOfUnits;
    }

    /**
     * Receives the FoodManager load; both callbacks close the spinner.
     */
    private class OnLoadFoodListener extends OnLoadListener<FoodItem> {
        @Override
        public void onLoadComplete(final FoodItem data) {
            foodItem = data;
            spinner.dismiss();
            try {
                showFoodItem();
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        @Override
        public void onLoadFailed() {
            // On failure foodItem stays as it was and the fields are not filled.
            spinner.dismiss();
        }
    }

    private class OnAteFoodListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            // Ate writes the edits into initialFood and returns it with result code 11.
            copyFoodFields(baseFood, initialFood);

            final Bundle data = new Bundle();
            data.putSerializable("com.soldaria.caloriecounter.extra.BASE_FOOD", initialFood);
            data.putInt("com.soldaria.caloriecounter.extra.RESULT_CODE", 11);
            setResult(data);
        }
    }

    private class OnSaveFoodListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            // Save writes the edits into initialFood and returns it with result code 5.
            copyFoodFields(baseFood, initialFood);

            final Bundle data = new Bundle();
            data.putSerializable("com.soldaria.caloriecounter.extra.BASE_FOOD", initialFood);
            data.putInt("com.soldaria.caloriecounter.extra.RESULT_CODE", 5);
            setResult(data);
        }
    }

    private class OnDeleteFoodListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {

        // Deleting first asks for confirmation; only the positive button copies the edits and
        // returns initialFood with result code 6, and the negative button does nothing.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    copyFoodFields(baseFood, initialFood);

                    final Bundle data = new Bundle();
                    data.putSerializable("com.soldaria.caloriecounter.extra.BASE_FOOD", initialFood);
                    data.putInt("com.soldaria.caloriecounter.extra.RESULT_CODE", 6);
                    setResult(data);
                }
            });
        dialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // nothing
                }
        });
        dialogBuilder.setTitle(R.string.warning_delete_eaten_food);
        dialogBuilder.show();
        }
    }

    private class OnNutritionFactsListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            final Bundle args = new Bundle();
            // Passes the food id and the current serving id; if reading the serving id throws, the
            // error is logged and the screen still opens without it.
            args.putString("com.soldaria.caloriecounter.extra.FOOD_ID", baseFood.foodId);
            try {
                args.putString("com.soldaria.caloriecounter.extra.SERVING_ID", serving.getId());
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            replaceFragment(NutritionFactsFragment.class, args);
        }
    }
}
