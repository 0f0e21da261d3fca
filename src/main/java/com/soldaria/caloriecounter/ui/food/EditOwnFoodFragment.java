/*
 * Lets the user create a custom food record, edit one, or mark one as removed. onCreate either
 * loads an OwnFood by the FOOD_ID argument or makes a new one tied to the current profile, then
 * wraps it in a FoodItem whose servings fill the unit chooser. onCreateView binds list items whose
 * editor callbacks write parsed input straight into the shared ownFood, weight and serving fields.
 * Add or Save validates those fields, scales the nutrients to per-100 values, writes the row with
 * createOrUpdate and sets a result with code 7. Delete, after a confirmation, sets code 8, and
 * every onStop sets code 12.
 */
package com.soldaria.caloriecounter.ui.food;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.dataprocessing.food.FoodItem;
import com.soldaria.caloriecounter.dataprocessing.food.FoodManager;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSServing;
import com.soldaria.caloriecounter.db.dao.OwnFoodDao;
import com.soldaria.caloriecounter.db.entities.OwnFood;
import com.soldaria.caloriecounter.util.ui.ChoiceHolder;
import com.soldaria.caloriecounter.util.ui.EditorCallback;
import com.soldaria.caloriecounter.util.ui.TabFragment;
import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;

/**
 * Holds one OwnFood for its whole life. createNew is fixed in onCreate and later picks the title
 * and which buttons are visible.
 */
public class EditOwnFoodFragment extends TabFragment {
    private static final String TAG = EditOwnFoodFragment.class.getSimpleName();

    /**
     * Keys that showDialog maps to error messages; the values only need to be distinct.
     */
    private static final int DIALOG_NAME_IS_EMPTY = 1;
    private static final int DIALOG_WEIGHT_IS_WRONG = 2;
    private static final int DIALOG_CALORIES_IS_WRONG = 3;
    private static final int DIALOG_FATS_IS_WRONG = 4;
    private static final int DIALOG_PROTEINS_IS_WRONG = 5;
    private static final int DIALOG_CARBOHYDRATES_IS_WRONG = 6;

    /**
     * Shared by every editor callback, the save and delete listeners, and refreshFields. Edits go
     * straight into this object before anything is saved.
     */
    private OwnFood ownFood;
    private FoodItem foodItem;
    private boolean createNew = true;

    private TwoLinesListItem foodNameItem;
    private TwoLinesListItem weightItem;
    private TwoLinesListItem servingUnitItem;
    private TwoLinesListItem caloriesItem;
    private TwoLinesListItem fatsItem;
    private TwoLinesListItem proteinsItem;
    private TwoLinesListItem carbohydratesItem;

    /**
     * Amount in units of the chosen serving as the user typed it. It is kept here, not on OwnFood,
     * and is the divisor when values are scaled to per-100 on save.
     */
    private float weight;
    /**
     * Chosen unit. It is read by the weight label and by the oz check in updateOwnFoodInDB.
     */
    private FSServing serving;

    private OwnFoodDao ownFoodDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ownFoodDao = getHelper().getOwnFoodDao();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // A missing argument comes back as -1, which means a new food. The new record is attached
        // to the current profile before any field is edited.
        int foodId = getArguments().getInt("com.soldaria.caloriecounter.extra.FOOD_ID", -1);
        if (foodId == -1) {
            ownFood = new OwnFood();
            ownFood.setProfile(getHelper().getCurrentProfile());
        } else {
            // Edit mode is chosen only by the argument being present; the title and buttons follow
            // this flag.
            createNew = false;
            try {
                ownFood = ownFoodDao.queryForId(foodId);
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        // The FoodItem gets this entity and its flags before reloadServings runs, so the servings
        // it loads are the ones read later by getFoodServings and getServings in onCreateView.
        foodItem = new FoodItem(FoodManager.newInstance(getActivity(), getHelper()));
        foodItem.object = ownFood;
        foodItem.isOwn = true;
        foodItem.isRecipe = false;
        try {
            foodItem.reloadServings();
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflateView(inflater, R.layout.fragment_edit_own_food, container, false);
        TextView titleView = (TextView) rootView.findViewById(R.id.title);
        Button addButton = (Button) rootView.findViewById(R.id.add_button);
        Button saveButton = (Button) rootView.findViewById(R.id.save_button);
        Button deleteButton = (Button) rootView.findViewById(R.id.delete_button);
        foodNameItem = (TwoLinesListItem) rootView.findViewById(R.id.food_name);
        weightItem = (TwoLinesListItem) rootView.findViewById(R.id.weight);
        servingUnitItem = (TwoLinesListItem) rootView.findViewById(R.id.serving);
        caloriesItem = (TwoLinesListItem) rootView.findViewById(R.id.calories);
        fatsItem = (TwoLinesListItem) rootView.findViewById(R.id.fats);
        proteinsItem = (TwoLinesListItem) rootView.findViewById(R.id.proteins);
        carbohydratesItem = (TwoLinesListItem) rootView.findViewById(R.id.carbohydrates);
        // Same layout for both modes; only the title string changes.
        int title = createNew ? R.string.title_add_own_food : R.string.title_edit_own_food;
        titleView.setText(title);
        // Add and Save share one listener, and only one of them is visible at a time, as set in
        // the createNew block below.
        addButton.setOnClickListener(new OnSaveFoodListener());
        saveButton.setOnClickListener(new OnSaveFoodListener());
        deleteButton.setOnClickListener(new OnDeleteFoodListener());
        // Null or blank input is ignored and the previous name stays, so once a name is set it
        // can't be cleared through this item. Each callback here returns 0.
        foodNameItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem item, Object value, boolean changedByUser) {
                if (value != null) {
                    String foodNameStr = value.toString().trim();
                    if (foodNameStr.length() > 0) {
                        ownFood.name = foodNameStr;
                        item.setSecondaryText(ownFood.name);
                    }
                }
                return 0;
            }
        });
        // Any non-blank text is parsed and stored. Only a user edit refreshes the labels and then
        // calls the serving item's onClick, so picking a unit comes right after typing a weight.
        // Set programmatically, the value is only stored.
        weightItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem item, Object value, boolean changedByUser) {
                String weightStr = value.toString().trim();
                if (weightStr.length() > 0) {
                    weight = Float.parseFloat(weightStr);
                    if (changedByUser) {
                        refreshFields();
                        servingUnitItem.onClick(servingUnitItem);
                    }
                }
                return 0;
            }
        });
        try {
            // Each serving is offered under its measurement description. If reading the servings
            // throws, the error is logged and no choice holder is set.
            List<FSServing> servings = foodItem.getFoodServings();
            ChoiceHolder<FSServing> holder = new ChoiceHolder<FSServing>();
            for (FSServing serving : servings) {
                holder.addItem(serving, serving.getMeasurementDescription());
            }
            servingUnitItem.setChoiceHolder(holder);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // The cast holds because the holder was filled only with FSServing values. Labels are
        // refreshed only for user changes, so the weight text shows the new unit.
        servingUnitItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem item, Object value, boolean changedByUser) {
                serving = (FSServing)value;
                if (changedByUser) {
                    refreshFields();
                }
                return 0;
            }
        });
        // Like the fat, protein and carbohydrate callbacks below: blank input keeps the previous
        // value, and any other text is parsed into ownFood and shown with a unit format string.
        caloriesItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem item, Object value, boolean changedByUser) {
                String caloriesStr = value.toString().trim();
                if (caloriesStr.length() > 0) {
                    ownFood.calories = Float.parseFloat(caloriesStr);
                    item.setSecondaryText(String.format(getString(R.string.kilocalorie_format),
                            ownFood.calories));
                }
                return 0;
            }
        });
        fatsItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem item, Object value, boolean changedByUser) {
                String fatsStr = value.toString().trim();
                if (fatsStr.length() > 0) {
                    ownFood.fat = Float.parseFloat(fatsStr);
                    item.setSecondaryText(String.format(getString(R.string.gram_format), ownFood.fat));
                }
                return 0;
            }
        });
        proteinsItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem item, Object value, boolean changedByUser) {
                String proteinsStr = value.toString().trim();
                if (proteinsStr.length() > 0) {
                    ownFood.protein = Float.parseFloat(proteinsStr);
                    item.setSecondaryText(String.format(getString(R.string.gram_format),
                            ownFood.protein));
                }
                return 0;
            }
        });
        carbohydratesItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem item, Object value, boolean changedByUser) {
                String carbohydratesStr = value.toString().trim();
                if (carbohydratesStr.length() > 0) {
                    ownFood.carbohydrate = Float.parseFloat(carbohydratesStr);
                    item.setSecondaryText(String.format(getString(R.string.gram_format),
                            ownFood.carbohydrate));
                }
                return 0;
            }
        });
        // New foods show only Add; existing foods show Save and Delete.
        if (createNew) {
            saveButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.GONE);
        }
        // Weight starts at 100 in both modes, which matches values stored per 100. A stored 250
        // kcal shows as 250 kcal for 100 units, and saving it unchanged uses factor 1.
        weight = 100.0f;
        try {
            // The first entry of getServings() is the starting unit, whatever unit was used at an
            // earlier save.
            serving = (FSServing) foodItem.getServings().get(0);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // The fields are loaded from ownFood. refreshFields then fills every label, whatever these
        // calls do.
        foodNameItem.setValue(ownFood.name);
        weightItem.setValue(weight);
        servingUnitItem.setValue(serving);
        caloriesItem.setValue(ownFood.calories);
        fatsItem.setValue(ownFood.fat);
        carbohydratesItem.setValue(ownFood.carbohydrate);
        proteinsItem.setValue(ownFood.protein);
        refreshFields();
        return rootView;
    }

    @Override
    public void onStop() {
        Bundle bundle = new Bundle();
        // Code 12 is set each time the fragment stops, with no food attached.
        bundle.putInt("com.soldaria.caloriecounter.extra.RESULT_CODE", 12);
        setResult(bundle);
        super.onStop();
    }

    /**
     * Rebuilds the secondary texts from weight, serving and ownFood. With weight 100 the label is
     * "100.0" plus a space and the serving's description. If the description can't be read, only
     * the weight label is skipped and the nutrient labels still update.
     */
    private void refreshFields() {
        try {
            weightItem.setSecondaryText(weight + " " + serving.getMeasurementDescription());
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        caloriesItem.setSecondaryText(String.format(getString(R.string.kilocalorie_format),
                ownFood.calories));
        fatsItem.setSecondaryText(String.format(getString(R.string.gram_format), ownFood.fat));
        proteinsItem.setSecondaryText(String.format(getString(R.string.gram_format), ownFood.protein));
        carbohydratesItem.setSecondaryText(String.format(getString(R.string.gram_format),
                ownFood.carbohydrate));
    }

    /**
     * Handles both Add and Save. Validation runs first, then the scaling save, then the result.
     */
    private class OnSaveFoodListener implements Button.OnClickListener {
        @Override
        public void onClick(View v) {
            // A failed check shows its dialog and leaves ownFood and the database untouched.
            if (isValidFields()) {
                updateOwnFoodInDB();
                Bundle bundle = new Bundle();
                // The result holds the entity as updateOwnFoodInDB left it, with nutrients already
                // scaled to per-100 values.
                bundle.putSerializable("com.soldaria.caloriecounter.extra.OWN_FOOD", ownFood);
                bundle.putInt("com.soldaria.caloriecounter.extra.RESULT_CODE", 7);
                setResult(bundle);
            }
        }
    }

    /**
     * Each ID gets its own message and a Close button that only dismisses. Any other ID gets a
     * builder with no message, which is still shown.
     */
    private void showDialog(int dialogId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        switch (dialogId) {
            case DIALOG_NAME_IS_EMPTY:
                builder.setMessage(getString(R.string.food_name_is_empty))
                        .setPositiveButton(getString(R.string.close), null);
                break;
            case DIALOG_WEIGHT_IS_WRONG:
                builder.setMessage(getString(R.string.weight_is_invalid))
                        .setPositiveButton(getString(R.string.close), null);
                break;
            case DIALOG_CALORIES_IS_WRONG:
                builder.setMessage(getString(R.string.calories_is_invalid))
                        .setPositiveButton(getString(R.string.close), null);
                break;
            case DIALOG_FATS_IS_WRONG:
                builder.setMessage(getString(R.string.fats_is_invalid))
                        .setPositiveButton(getString(R.string.close), null);
                break;
            case DIALOG_PROTEINS_IS_WRONG:
                builder.setMessage(getString(R.string.proteins_is_invalid))
                        .setPositiveButton(getString(R.string.close), null);
                break;
            case DIALOG_CARBOHYDRATES_IS_WRONG:
                builder.setMessage(getString(R.string.carbohydrates_is_invalid))
                        .setPositiveButton(getString(R.string.close), null);
                break;
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Checks run in a fixed order: name, weight, calories, fat, protein, carbohydrate. The first
     * failure shows its dialog and stops the rest, so at most one dialog appears. Weight must be
     * above zero because it divides in updateOwnFoodInDB. Nutrients may be zero but not negative.
     */
    private boolean isValidFields() {
        boolean valid = false;
        boolean isWrong = ownFood.name == null;
        if (isWrong) {
            showDialog(DIALOG_NAME_IS_EMPTY);
        } else {
            isWrong = weight <= 0;
            if (isWrong) {
                showDialog(DIALOG_WEIGHT_IS_WRONG);
            } else {
                isWrong = ownFood.calories < 0;
                if (isWrong) {
                    showDialog(DIALOG_CALORIES_IS_WRONG);
                } else {
                    isWrong = ownFood.fat < 0;
                    if (isWrong) {
                        showDialog(DIALOG_FATS_IS_WRONG);
                    } else {
                        isWrong = ownFood.protein < 0;
                        if (isWrong) {
                            showDialog(DIALOG_PROTEINS_IS_WRONG);
                        } else {
                            isWrong = ownFood.carbohydrate < 0;
                            if (isWrong) {
                                showDialog(DIALOG_CARBOHYDRATES_IS_WRONG);
                            } else {
                                valid = true;
                            }
                        }
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Runs only after isValidFields has passed, so weight is above zero here.
     */
    private void updateOwnFoodInDB() {
        // Nutrient values are stored relative to 100 units of weight
        float factor = 100.0f / weight;
        try {
            if (serving.getMeasurementDescription().equals("oz")) {
                // Each nutrient is scaled by 100 / weight, so 500 kcal entered for a weight of 250
                // gives a factor of 0.4 and stores 200. When the serving's description is exactly
                // "oz", the factor is also divided by 28.35. For 2 oz, 100 / 2 = 50 and 50 / 28.35 ≈
                // 1.764. If the description can't be read, the factor stays at 100 / weight.
                factor = (float) (factor / 28.35);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // The fields are changed in place, so after this ownFood holds the scaled values. The
        // weight is changed to match them, so a further call leaves them as they are.
        ownFood.calories *= factor;
        ownFood.fat *= factor;
        ownFood.protein *= factor;
        ownFood.carbohydrate *= factor;
        weight *= factor;
        // The labels now show the per-100 values that are about to be written.
        refreshFields();
        // Saving always clears the removed mark, so saving a food that was marked removed makes it
        // active again.
        ownFood.isRemoved = false;
        try {
            // Inserts a new row or updates the row with the same ID. A failure is shown as a toast
            // and logged, and the method still returns normally, so the save listener goes on to
            // set code 7.
            ownFoodDao.createOrUpdate(ownFood);
        } catch (SQLException e) {
            Toast.makeText(getActivity(), R.string.error_create_own_food, Toast.LENGTH_SHORT).show();
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Asks for confirmation before marking the food removed; only Yes acts.
     */
    private class OnDeleteFoodListener implements Button.OnClickListener {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deleting only sets isRemoved and updates the row; the row stays in the
                    // table. The result bundle with code 8 is sent only after a successful update.
                    ownFood.isRemoved = true;
                    try {
                        ownFoodDao.update(ownFood);
                    } catch (SQLException e) {
                        // After a failed update the flag is put back, so the in-memory entity
                        // matches the unchanged row.
                        ownFood.isRemoved = false;
                        Toast.makeText(getActivity(), R.string.error_delete_own_food, Toast.LENGTH_SHORT).show();
                        Log.e(TAG, e.getMessage(), e);
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("com.soldaria.caloriecounter.extra.OWN_FOOD", ownFood);
                    bundle.putInt("com.soldaria.caloriecounter.extra.RESULT_CODE", 8);
                    setResult(bundle);
                }
            });
            // No only closes the dialog; nothing changes.
            dialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialogBuilder.setTitle(R.string.warning_delete_own_food);
            dialogBuilder.show();
        }
    }
}
