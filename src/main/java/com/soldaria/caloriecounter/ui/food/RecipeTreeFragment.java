/*
 * Recipe version of the food tree screen: it marks the inherited tree as showing recipes, shows
 * the own-recipes panel, and adds a keyword search and an own-recipes button. Both controls
 * replace this screen with a child screen and use request code 1.
 */
package com.soldaria.caloriecounter.ui.food;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.dataprocessing.food.FoodManager;

public class RecipeTreeFragment extends FoodTreeFragment {
    FoodManager foodManager;
    ProgressDialog progressDialog;

    private EditText searchTextview;
    private ImageButton searchButton;
    private TextView ownRecipesButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        foodManager = FoodManager.newInstance(getActivity(), getHelper());
        // Set in onCreate, before the base onCreateView runs, and later sent with each search.
        isRecipe = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // initialization
        view.findViewById(R.id.ownRecipesPanel).setVisibility(View.VISIBLE);
        searchButton = (ImageButton) view.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the screen is replaced, so it does not stay open
                // over the results.
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchTextview.getWindowToken(), 0);
                Bundle args = new Bundle();
                // searchTextview is assigned below, but it is read only on click, after
                // onCreateView has returned.
                args.putSerializable("com.soldaria.caloriecounter.extra.KEYWORD", searchTextview.getText().toString());
                args.putSerializable("com.soldaria.caloriecounter.extra.IS_RECIPE", isRecipe);
                replaceFragmentForResult(FoodSearchResultFragment.class, args, 1);

            }
        });
        searchTextview = (EditText) view.findViewById(R.id.searchText);
        ownRecipesButton = (TextView) view.findViewById(R.id.ownRecipesButton);
        ownRecipesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No arguments are passed; this uses the same request code as the search.
                replaceFragmentForResult(OwnRecipesFragment.class,Bundle.EMPTY, 1);

            }
        });
        return view;
    }


}
