/*
 * Lists the user's own recipes with an add footer. Tapping a recipe opens its details screen, and
 * tapping the footer opens the recipe editor. When the database has no recipes at creation, the
 * editor opens at once. Results from the details screen (request 1) and the editor (request 3)
 * update the in-memory list or pop screens. A recipe is passed on as a BaseFood built from its id.
 */
package com.soldaria.caloriecounter.ui.food;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.common.ActionMode;
import com.soldaria.caloriecounter.db.dao.OwnRecipeDao;
import com.soldaria.caloriecounter.db.entities.BaseFood;
import com.soldaria.caloriecounter.db.entities.OwnRecipe;
import com.soldaria.caloriecounter.util.ui.BundledTabFragment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows list of users own recipes
 */
public class OwnRecipesFragment extends BundledTabFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = OwnRecipesFragment.class.getSimpleName();

    /**
     * Final list that the adapter wraps; it is only changed in place.
     */
    private final List<OwnRecipe> recipes = new ArrayList<OwnRecipe>();

    private OwnRecipeDao ownRecipeDao;

    private ListView listView;

    /**
     * Record name returned by the most recent replaceFragmentForResult; each navigation overwrites
     * it, and the result handlers use it to pop that screen.
     */
    private String backStackRecordName;

    /**
     * Read once in onCreate and left false if the DAO query fails.
     */
    private boolean initiallyRecipesListIsEmpty = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            ownRecipeDao = getHelper().getOwnRecipeDao();
            initiallyRecipesListIsEmpty = ownRecipeDao.isEmptyRecipes();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflateView(inflater, R.layout.fragment_food_own_recipes, container, false);

        TextView addButton = (TextView) inflater.inflate(R.layout.list_item_add, null);
        addButton.setText(R.string.button_add_own_recipe);

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.addFooterView(addButton);
        listView.setAdapter(new RecipeAdapter());
        listView.setOnItemClickListener(this);

        // If user doesn't have any recipes, then we show Create recipe fragment
        if (initiallyRecipesListIsEmpty) {
            // Request code 3 routes the editor's result to case 3 of onReceiveResult.
            backStackRecordName = replaceFragmentForResult(EditOwnRecipeFragment.class,
                    Bundle.EMPTY, 3);
            // Cleared so that recreating the view shows the list instead of opening the editor
            // again.
            initiallyRecipesListIsEmpty = false;

        } else {
            try {
                // The list is reloaded from the DAO on every view creation in the non-empty case.
                List<OwnRecipe> newRecipes = ownRecipeDao.findAvailiable();
                recipes.clear();
                recipes.addAll(newRecipes);
                listView.invalidateViews();
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer's position equals recipes.size(); every lower position is a recipe row.
        if (position == recipes.size()) {
            backStackRecordName = replaceFragmentForResult(EditOwnRecipeFragment.class,
                    Bundle.EMPTY, 3);
        } else {
            Bundle args = new Bundle();
            OwnRecipe ownRecipe = (OwnRecipe) parent.getItemAtPosition(position);
            BaseFood baseFood = convertToBaseFood(ownRecipe);
            args.putSerializable("com.soldaria.caloriecounter.extra.BASE_FOOD", baseFood);
            args.putSerializable("com.soldaria.caloriecounter.extra.ACTION_MODE", ActionMode.NEW);
            // Request code 1 routes the details screen's result to case 1.
            backStackRecordName = replaceFragmentForResult(RecipeDetailsFragment.class, args, 1);
        }
    }

    /**
     * Receives results from nested fragments
     */
    @Override
    public void onReceiveResult(int from, Bundle data) {
        super.onReceiveResult(from, data);
        switch (from) {
            case 1: {
                // getInt returns 0 for a missing key, which falls to the default branch.
                int resultCode = data.getInt("com.soldaria.caloriecounter.extra.RESULT_CODE");
                switch (resultCode) {
                    case 9: {
                        OwnRecipe ownRecipe = (OwnRecipe) data.getSerializable("com.soldaria.caloriecounter.extra.OWN_RECIPE");
                        for (int i = 0; i < recipes.size(); i++) {
                            // The returned recipe replaces the entry with the same id in place.
                            if (recipes.get(i).id == ownRecipe.id) {
                                recipes.set(i, ownRecipe);
                                break;
                            }
                        }
                        listView.invalidateViews();
                        break;
                    }
                    case 10: {
                        OwnRecipe ownRecipe = (OwnRecipe) data.getSerializable("com.soldaria.caloriecounter.extra.OWN_RECIPE");
                        // Flag 1 pops inclusively, so the details screen itself is removed; the
                        // pop is queued rather than immediate.
                        getActivity().getSupportFragmentManager().popBackStack(backStackRecordName, 1);
                        for (int i = 0; i < recipes.size(); i++) {
                            if (recipes.get(i).id == ownRecipe.id) {
                                recipes.remove(i);
                                break;
                            }
                        }
                        listView.invalidateViews();
                        // Once the last recipe is deleted, an empty result is sent and this list
                        // is popped as well.
                        if (recipes.isEmpty()) {
                            setResult(Bundle.EMPTY);
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }

            case 3: {
                int resultCode = data.getInt("com.soldaria.caloriecounter.extra.RESULT_CODE");
                switch (resultCode) {
                    case 9: {
                        OwnRecipe ownRecipe = (OwnRecipe) data.getSerializable("com.soldaria.caloriecounter.extra.OWN_RECIPE");
                        // The editor is popped immediately, before showRecipeDetails pushes the
                        // details screen and overwrites backStackRecordName.
                        getActivity().getSupportFragmentManager().
                                popBackStackImmediate(backStackRecordName, 1);
                        showRecipeDetails(ownRecipe);
                        break;
                    }
                    case 12: {
                        try {
                            // Checks the database, not the in-memory list, and leaves this screen
                            // only if still no recipe exists.
                            if (ownRecipeDao.isEmptyRecipes()) {
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        } catch (SQLException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows recipe details fragment ("recipe dashboard").
     * @param ownRecipe  Object, containing own recipe information
     */
    private void showRecipeDetails(OwnRecipe ownRecipe) {
        BaseFood baseFood = convertToBaseFood(ownRecipe);
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.soldaria.caloriecounter.extra.BASE_FOOD", baseFood);
        bundle.putSerializable("com.soldaria.caloriecounter.extra.ACTION_MODE", ActionMode.NEW);
        backStackRecordName = replaceFragmentForResult(RecipeDetailsFragment.class, bundle, 1);
    }

    /**
     * The recipe id becomes the string food id; the entry always has one unit, serving id "0" and
     * the current time as its date.
     */
    private BaseFood convertToBaseFood(OwnRecipe recipe) {
        BaseFood baseFood = new BaseFood();
        baseFood.foodId = String.valueOf(recipe.id);
        baseFood.isOwn = true;
        baseFood.isRecipe = true;
        baseFood.date = new Date();
        baseFood.numberOfUnits = 1;
        baseFood.servingId = "0";
        return baseFood;
    }

    class RecipeAdapter extends ArrayAdapter<OwnRecipe> {

        RecipeAdapter() {
            super(getActivity(), R.layout.list_item_text, recipes);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            OwnRecipe recipe = getItem(position);
            // Row text is the recipe name, replacing whatever the base adapter set.
            view.setText(recipe.name);
            return view;
        }
    }

}
