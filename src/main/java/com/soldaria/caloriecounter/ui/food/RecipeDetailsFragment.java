/*
 * Shows one recipe and lets the user log it, save it, delete it or mark it as a favorite,
 * reporting each outcome to the caller through setResult with a numeric result code. onCreate
 * reads the food, action mode and add flag from the arguments, builds a working BaseFood from the
 * passed food with BaseFood.newInstance, and finds or prepares the matching FavoriteFood row.
 * onCreateView binds the views, hides buttons according to the action mode, and starts an
 * asynchronous load; OnLoadFoodListener stores the loaded FoodItem and fills the screen. The
 * serving and time editors change only the working object, and the buttons write serving, date and
 * units back into the passed object before returning it. Ingredient rows and the edit menu open
 * child screens, whose results arrive in onReceiveResult.
 */
package com.soldaria.caloriecounter.ui.food;

import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.common.ActionMode;
import com.soldaria.caloriecounter.dataprocessing.food.FoodItem;
import com.soldaria.caloriecounter.dataprocessing.food.FoodManager;
import com.soldaria.caloriecounter.dataprocessing.food.IngredientItem;
import com.soldaria.caloriecounter.dataprocessing.food.OnLoadListener;
import com.soldaria.caloriecounter.db.dao.FavoriteFoodDao;
import com.soldaria.caloriecounter.db.entities.BaseFood;
import com.soldaria.caloriecounter.db.entities.FavoriteFood;
import com.soldaria.caloriecounter.db.entities.OwnRecipe;
import com.soldaria.caloriecounter.util.imageloader.DisplayImageOptions;
import com.soldaria.caloriecounter.util.imageloader.ImageLoader;
import com.soldaria.caloriecounter.util.ui.BundledTabFragment;
import com.soldaria.caloriecounter.util.ui.EditorCallback;
import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class RecipeDetailsFragment extends BundledTabFragment {

    private static final String TAG = RecipeDetailsFragment.class.getSimpleName();
    private LayoutInflater inflater;
    private TextView name;
    private TextView mealTypeView;
    private TextView mealTypeLabelView;
    private TextView description;
    private TwoLinesListItem servingItem;
    private TwoLinesListItem timeItem;
    private CheckBox favoriteButton;
    private ImageView recipeImage;
    private TextView numberOfServingsView;
    private TextView caloriesView;
    private RatingBar ratingView;
    private Button saveButton;
    private Button deleteButton;
    private Button ateButton;
    private ImageView nutritionFactsButton;
    private LinearLayout ingredientsLayout;
    private TextView directionsView;
    private FavoriteFoodDao favoriteFoodDao;
    private TextView titleView;
    /**
     * Working object that the serving and time editors change; the passed food is updated from it
     * only when a button is pressed.
     */
    private BaseFood baseFood;
    private TextView ratingLabelView;
    private ActionMode actionMode;
    private boolean detailsModeAdd;
    /**
     * Object received under the BASE_FOOD argument; copyFoodFields writes into it, and it is the
     * object sent back by the ate, save and delete buttons.
     */
    private BaseFood initialFood;
    /**
     * Stays null until the load finishes; refreshFields and showFoodItem dereference it, so every
     * call to them waits for this to be set.
     */
    private FoodItem foodItem;
    private FoodManager foodManager;
    private ProgressDialog spinner;
    /**
     * isRemoved true means "not a favorite"; the checkbox state is its negation.
     */
    private FavoriteFood favoriteFood;
    /**
     * Name returned by replaceFragmentForResult for the edit screen, used by onReceiveResult to
     * pop that screen.
     */
    private String backStackRecordName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            initialFood = (BaseFood) args.getSerializable("com.soldaria.caloriecounter.extra.BASE_FOOD");
            baseFood = BaseFood.newInstance(initialFood);
            actionMode = (ActionMode) args.getSerializable("com.soldaria.caloriecounter.extra.ACTION_MODE");
            detailsModeAdd = args.getBoolean("com.soldaria.caloriecounter.extra.DETAILS_MODE_ADD", false);
        }
        foodManager = FoodManager.newInstance(getActivity(), getHelper());
        try {
            favoriteFoodDao = getHelper().getFavoriteFoodDao();
            // If the lookup throws, favoriteFood stays null and the block below creates a fresh
            // one.
            favoriteFood = favoriteFoodDao.find(baseFood.foodId, baseFood.isOwn, baseFood.isRecipe);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // A row that is not yet stored is marked removed, so the checkbox starts unchecked and
        // nothing is written until the user toggles it.
        if (favoriteFood == null) {
            favoriteFood = new FavoriteFood();
            favoriteFood.setProfile(getHelper().getCurrentProfile());
            favoriteFood.foodId = baseFood.foodId;
            favoriteFood.isOwn = baseFood.isOwn;
            favoriteFood.isRecipe = baseFood.isRecipe;
            favoriteFood.isRemoved = true;
        }
        spinner = new ProgressDialog(getActivity());
        // The window feature must be requested before the dialog is first shown.
        spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinner.setMessage(getActivity().getResources().getString(R.string.loading));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;
        final View root = inflateView(inflater, R.layout.fragment_recipe_details, container, false);

        titleView = (TextView) root.findViewById(R.id.title);

        name = (TextView) root.findViewById(R.id.recipe_name);
        description = (TextView) root.findViewById(R.id.recipe_description);
        servingItem = (TwoLinesListItem) root.findViewById(R.id.serving);
        timeItem = (TwoLinesListItem) root.findViewById(R.id.time);
        favoriteButton = (CheckBox) root.findViewById(R.id.favoriteButton);
        recipeImage = (ImageView) root.findViewById(R.id.recipe_image);
        numberOfServingsView = (TextView) root.findViewById(R.id.number_of_servings);
        mealTypeView = (TextView) root.findViewById(R.id.meal_type);
        mealTypeLabelView = (TextView) root.findViewById(R.id.meal_type_label);
        caloriesView = (TextView) root.findViewById(R.id.calories);
        ratingView = (RatingBar) root.findViewById(R.id.rating);
        ratingLabelView = (TextView) root.findViewById(R.id.rating_label);
        ateButton = (Button) root.findViewById(R.id.ate_button);
        saveButton = (Button) root.findViewById(R.id.save_button);
        deleteButton = (Button) root.findViewById(R.id.delete_button);
        nutritionFactsButton = (ImageView) root.findViewById(R.id.nutrition_facts_button);
        ingredientsLayout = (LinearLayout) root.findViewById(R.id.ingridients);
        directionsView = (TextView) root.findViewById(R.id.directions);


        // Own foods have no nutrition facts, meal type or rating; INVISIBLE keeps the space of
        // those views in the layout, while GONE drops the button entirely.
        if (baseFood.isOwn) {
            nutritionFactsButton.setVisibility(View.GONE);
            mealTypeView.setVisibility(View.INVISIBLE);
            mealTypeLabelView.setVisibility(View.INVISIBLE);
            ratingView.setVisibility(View.INVISIBLE);
            ratingLabelView.setVisibility(View.INVISIBLE);
        }

        // NEW leaves only the ate button, EDIT leaves save and delete, and VIEW hides all three.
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
                break;
        }

        servingItem.setEditorCallback(new EditorCallback() {

            @Override
            public int valueChanged(TwoLinesListItem view, Object value, boolean isChecked) {
                String numberOfUnitsStr = value.toString();
                // Empty input is ignored, so numberOfUnits and the shown text keep their old
                // values; non-numeric input is logged and also leaves them unchanged. For "2.5"
                // with 200 calories per serving, units become 2.5 and refreshFields shows 500.
                if (numberOfUnitsStr.length() > 0) {
                    try {
                        baseFood.numberOfUnits = Float.parseFloat(numberOfUnitsStr);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, e.getMessage(), e);
                        return 0;
                    }
                    view.setSecondaryText(numberOfUnitsStr);
                    // The calories shown follow the number of servings.
                    if (foodItem != null) {
                        try {
                            refreshFields();
                        } catch (JSONException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }
                return 0;
            }
        });

        timeItem.setEditorCallback(new EditorCallback() {

            @Override
            public int valueChanged(TwoLinesListItem view, Object value, boolean isChecked) {
                Date date = (Date) value;
                baseFood.date = date;
                // %tR gives 24-hour hour and minute, for example 14:05.
                view.setSecondaryText(String.format("%tR", date));
                return 0;
            }
        });
        timeItem.setValue(new Date());


        ateButton.setOnClickListener(new OnAteFoodListener());
        saveButton.setOnClickListener(new OnSaveFoodlistener());
        deleteButton.setOnClickListener(new OnDeleteFoodlistener());

        if (detailsModeAdd) {
            ateButton.setText(getString(R.string.button_add_food));
        }
        // The state is set before the listener is attached, so restoring it does not trigger a
        // database write or a result.
        favoriteButton.setChecked(!favoriteFood.isRemoved);
        favoriteButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the favorite row, then reports result code 3 when the food was added and
                // 4 when it was removed; if the write throws, no result is sent.
                favoriteFood.isRemoved = !isChecked;
                try {
                    favoriteFoodDao.createOrUpdate(favoriteFood);
                    Bundle args = new Bundle();
                    args.putSerializable("com.soldaria.caloriecounter.extra.BASE_FOOD", baseFood);
                    args.putInt("com.soldaria.caloriecounter.extra.RESULT_CODE", isChecked ? 3 : 4);
                    setResult(args);
                } catch (SQLException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });


        nutritionFactsButton.setOnClickListener(new OnNutritionFactsListener());

        // foodItem outlives the view, so when the view is rebuilt after a finished load the data
        // is shown straight away instead of being fetched again.
        if (foodItem == null) {
            if (!spinner.isShowing()) {
                spinner.show();
            }
            foodManager.foodItemWithFoodId(baseFood.foodId, baseFood.isOwn, baseFood.isRecipe, new OnLoadFoodListener());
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
        // Only own recipes have an options menu; onCreateOptionsMenu checks the same flag.
        setHasOptionsMenu(baseFood.isOwn);
    }

    @Override
    public void onStop() {
        Bundle args = new Bundle();
        // Every stop reports result code 12 to the caller, with no food attached.
        args.putInt("com.soldaria.caloriecounter.extra.RESULT_CODE", 12);
        setResult(args);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The dialog is tied to the activity window, so it is closed here rather than left open
        // after the view goes away.
        if (spinner.isShowing()) {
            spinner.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (baseFood.isOwn) {
            inflater.inflate(R.menu.menu_recipe_details, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.item_edit) {
            Bundle args = new Bundle();
            // The edit item exists only for own recipes, whose loaded object is cast to OwnRecipe;
            // request code 5 is matched in onReceiveResult.
            OwnRecipe ownRecipe = (OwnRecipe) foodItem.object;
            args.putSerializable("com.soldaria.caloriecounter.extra.OWN_RECIPE", ownRecipe);
            backStackRecordName = replaceFragmentForResult(EditOwnRecipeFragment.class, args, 5);
            handled = true;
        }
        return handled;
    }

    private void showFoodItem() throws JSONException {
        // Zero units count as one serving, so the calories line does not read 0.
        if (baseFood.numberOfUnits == 0) {
            baseFood.numberOfUnits = 1;
        }
        servingItem.setValue(baseFood.numberOfUnits);
        timeItem.setValue(baseFood.date);

        // Without an image URL the image view is removed from the layout.
        String recipeImageUrl = foodItem.getRecipeImage();
        if (recipeImageUrl != null) {
            ImageLoader.getInstance(getActivity()).displayImage(recipeImageUrl, recipeImage, new DisplayImageOptions(false, false, true), null);
        } else {
            recipeImage.setVisibility(View.GONE);
        }
        refreshFields();
        // The ingredients and directions are filled only here, while refreshFields, which also
        // runs on every serving change, updates the name, time, servings, calories, meal types and
        // rating.
        showIngredients();
        directionsView.setText(foodItem.getDirections());
    }

    private void refreshFields() throws JSONException {
        titleView.setText(foodItem.getName());
        name.setText(foodItem.getName());
        description.setText(foodItem.getDescription());
        timeItem.setSecondaryText(String.format("%tR", baseFood.date));
        numberOfServingsView.setText(String.valueOf(foodItem.numberOfServings()));
        caloriesView.setText(String.valueOf(foodItem.getRecipeCaloriesPerServing()));
        // Calories per serving times the number of servings, truncated to an int: 183.6 and 2 give
        // 367.2, shown as 367.
        caloriesView.setText(String.valueOf((int) (foodItem.getRecipeCaloriesPerServing() * baseFood.numberOfUnits)));

        // Meal types and rating are filled only for foods that are not own, matching the views
        // hidden in onCreateView.
        if (!baseFood.isOwn) {
            // For types ["Lunch", "Dinner"] the loop builds "Lunch, Dinner, ", and the trim below
            // leaves "Lunch, Dinner"; with no types the builder stays empty and is not trimmed.
            StringBuilder mealTypeBuilder = new StringBuilder();
            for (String type : foodItem.getRecipeTypes()) {
                mealTypeBuilder.append(type + ", ");
            }

            // strip the trailing ", "
            if (mealTypeBuilder.length() > 0) {
                mealTypeBuilder.delete(mealTypeBuilder.length() - 2, mealTypeBuilder.length());
            }
            mealTypeView.setText(mealTypeBuilder.toString());
            ratingView.setRating(foodItem.getRecipeRating());
        }
    }

    private void showIngredients() throws JSONException {
        // showFoodItem runs again after a reload, so old rows are cleared to avoid showing each
        // ingredient twice.
        ingredientsLayout.removeAllViews();
        List<IngredientItem> ingridients = foodItem.getIngredients();
        for (final IngredientItem ingredient : ingridients) {
            final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.list_item_recipe_ingridient,
                    ingredientsLayout, false);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This local BaseFood shadows the field and is built from the ingredient, so
                    // the recipe being shown is not changed.
                    BaseFood baseFood = new BaseFood();
                    baseFood.foodId = ingredient.foodId;
                    baseFood.isOwn = ingredient.isOwn;
                    baseFood.isRecipe = ingredient.isRecipe;
                    baseFood.servingId = ingredient.servingId;
                    baseFood.numberOfUnits = ingredient.numberOfUnits;
                    Bundle args = new Bundle();
                    args.putSerializable("com.soldaria.caloriecounter.extra.BASE_FOOD", baseFood);
                    // Ingredients open read-only in VIEW mode; recipes open in another
                    // RecipeDetailsFragment, other foods in FoodDetailsFragment, both with request
                    // code 6.
                    args.putSerializable("com.soldaria.caloriecounter.extra.ACTION_MODE", ActionMode.VIEW);
                    Class cls = baseFood.isRecipe ? RecipeDetailsFragment.class
                            : FoodDetailsFragment.class;
                    replaceFragmentForResult(cls, args, 6);
                }
            });
            TextView titleView = (TextView) view.findViewById(R.id.title);
            titleView.setText(ingredient.getShortDescription());
            ingredientsLayout.addView(view);
        }
    }

    @Override
    public void onReceiveResult(int requestCode, Bundle args) {
        // Request 6 comes from ingredient screens: favorite changes (3 and 4) are passed up
        // unchanged and other codes are dropped. Request 5 comes from the edit screen: 10 closes
        // it and passes the result up, while 9 also reloads the recipe because its data changed.
        int resultCode = args.getInt("com.soldaria.caloriecounter.extra.RESULT_CODE");
        switch (requestCode) {
            case 6:
                switch (resultCode) {
                    case 3:
                        setResult(args);
                        break;
                    case 4:
                        setResult(args);
                        break;
                }
                break;
            case 5:
                switch (args.getInt("com.soldaria.caloriecounter.extra.RESULT_CODE")) {
                    case 10:
                        // 1 pops the named record inclusively
                        getActivity().getSupportFragmentManager().popBackStack(backStackRecordName, 1);
                        setResult(args);
                        break;
                    case 9:
                        getActivity().getSupportFragmentManager().popBackStack(backStackRecordName, 1);
                        setResult(args);
                        foodManager.foodItemWithFoodId(baseFood.foodId, baseFood.isOwn, baseFood.isRecipe, new OnLoadFoodListener());
                        break;
                }
        }
    }

    private class OnLoadFoodListener extends OnLoadListener<FoodItem> {

        @Override
        public void onLoadComplete(FoodItem result) {
            // The result is stored before the view check, so if the view is gone, a later
            // onCreateView shows it through its else branch.
            foodItem = result;
            spinner.dismiss();
            if (getView() == null) {
                return;
            }
            try {
                showFoodItem();
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        @Override
        public void onLoadFailed() {
            // On failure foodItem stays null and the fields stay empty; a rebuilt view starts the
            // load again.
            spinner.dismiss();
        }
    }

    /**
     * Copies only the serving, date and units; the target's food id and own or recipe flags are
     * left as they are.
     */
    private void copyFoodFields(BaseFood source, BaseFood target) {
        target.servingId = source.servingId;
        target.date = source.date;
        target.numberOfUnits = source.numberOfUnits;
    }

    private class OnDeleteFoodlistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Sends the passed food with result code 6 for delete.
            copyFoodFields(baseFood, initialFood);
            Bundle args = new Bundle();
            args.putSerializable("com.soldaria.caloriecounter.extra.BASE_FOOD", initialFood);
            args.putInt("com.soldaria.caloriecounter.extra.RESULT_CODE", 6);
            setResult(args);
        }
    }

    private class OnSaveFoodlistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Sends the passed food, updated with the edited units, serving and time, with result
            // code 5 for save.
            copyFoodFields(baseFood, initialFood);
            Bundle args = new Bundle();
            args.putSerializable("com.soldaria.caloriecounter.extra.BASE_FOOD", initialFood);
            args.putInt("com.soldaria.caloriecounter.extra.RESULT_CODE", 5);
            setResult(args);
        }
    }

    private class OnAteFoodListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Sends the passed food with result code 11; the same code is used when the button
            // reads "add food" in add mode.
            copyFoodFields(baseFood, initialFood);
            Bundle args = new Bundle();
            args.putSerializable("com.soldaria.caloriecounter.extra.BASE_FOOD", initialFood);
            args.putInt("com.soldaria.caloriecounter.extra.RESULT_CODE", 11);
            setResult(args);
        }
    }

    private class OnNutritionFactsListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Bundle args = new Bundle();
            // Only the food id is passed, and the screen is opened without a request code, so no
            // result comes back.
            args.putString("com.soldaria.caloriecounter.extra.FOOD_ID", baseFood.foodId);
            replaceFragment(NutritionFactsFragment.class, args);
        }

    }

}
