/*
 * Acts as the entry menu for adding food, sending each button to a search, list, photo or barcode
 * screen. Root food tree nodes are loaded once in onCreate. The category-style buttons are matched
 * to a root node by their label text and open a food or recipe tree. A barcode scan comes back
 * through onReceiveActivityResult. If the network is available, SearchFoodByCode looks the code up
 * off the UI thread, then opens a keyword search with the returned food name while the shared
 * progress dialog is shown.
 */
package com.soldaria.caloriecounter.ui.food;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.common.upcdata.UPCDataFacade;
import com.soldaria.caloriecounter.db.entities.FoodTreeNode;
import com.soldaria.caloriecounter.db.masterdata.PhotoType;
import com.soldaria.caloriecounter.ui.photo.ProfilePhotosFragment;
import com.soldaria.caloriecounter.util.BannerProcessor;
import com.soldaria.caloriecounter.util.NetworkUtils;
import com.soldaria.caloriecounter.util.ui.BundledTabFragment;

import java.sql.SQLException;
import java.util.List;

public class FoodSearchFragment extends BundledTabFragment {
    public static final String TAG = FoodSearchFragment.class.getSimpleName();
    /**
     * Every child screen opened for a result from this fragment uses this same request code.
     */
    public static final int FRAGMENT_FOOD_TREE = 1;
    /**
     * Root nodes used to resolve a tapped button's label to a tree node; null if the query in
     * onCreate failed.
     */
    private List<FoodTreeNode> foodTreeNodes;
    private FoodTreeNodeClickListener foodTreeNodeClickListener = new FoodTreeNodeClickListener();
    /**
     * One listener serves all non-recipe tree buttons; this second instance is flagged so the
     * recipes button opens the recipe tree instead.
     */
    private FoodTreeNodeClickListener recipeTreeNodeClickListener = new FoodTreeNodeClickListener(true);
    /**
     * Holds the value returned by the most recent replaceFragmentForResult call made from a button
     * or tree listener.
     */
    private String backStackRecordName;
    /**
     * Created in onCreateView and shown and dismissed by SearchFoodByCode around the lookup.
     */
    private ProgressDialog progressDialog;

    class FoodTreeNodeClickListener implements View.OnClickListener {
        boolean isRecipe = false;

        FoodTreeNodeClickListener(){
        }

        FoodTreeNodeClickListener(boolean isRecipe) {
            this.isRecipe = isRecipe;
        }

        @Override
        public void onClick(View view) {
            // The button's visible text is compared case-insensitively with each root node name.
            // The first match wins, and a label with no matching node does nothing.
            String name = ((TextView) view).getText().toString();
            FoodTreeNode foodTreeNode = null;
            for (FoodTreeNode ftn : foodTreeNodes) {
                if(ftn.name.equalsIgnoreCase(name)){
                    foodTreeNode = ftn;
                    break;
                }
            }

            if(foodTreeNode!=null){
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.soldaria.caloriecounter.extra.FOOD_TREE_NODE",foodTreeNode);
                if(isRecipe){
                    // Only the recipe tree is told not to use sectioning; the food tree gets the
                    // node alone.
                    bundle.putBoolean("com.soldaria.caloriecounter.extra.NEED_SECTIONING",false);
                    backStackRecordName = replaceFragmentForResult(RecipeTreeFragment.class,bundle,FRAGMENT_FOOD_TREE);
                }else{
                    backStackRecordName = replaceFragmentForResult(FoodTreeFragment.class,bundle,FRAGMENT_FOOD_TREE);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        try {
            // Loaded once per fragment instance rather than per view, so later changes to the
            // roots are not picked up until the fragment is recreated.
            this.foodTreeNodes = getHelper().getFoodTreeNodeDao().findRoots();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View rootView = inflateView(inflater, R.layout.fragment_food_search, container, false);

        // FOOD SEARCH
        final TextView searchButton = (TextView) rootView.findViewById(R.id.searchFoodButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the keyword search with no arguments under the shared request code.
                backStackRecordName = replaceFragmentForResult(FoodSearchInBaseFragment.class, Bundle.EMPTY, FRAGMENT_FOOD_TREE);
            }
        });

        // CUSTOM FOODS
        final TextView customFoodButton = (TextView) rootView.findViewById(R.id.customFoodButton);
        customFoodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backStackRecordName = replaceFragmentForResult(OwnFoodsFragment.class, Bundle.EMPTY, FRAGMENT_FOOD_TREE);
            }
        });

        // FAVORITES
        final TextView favoritesButton = (TextView) rootView.findViewById(R.id.favoritesButton);
        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backStackRecordName = replaceFragmentForResult(FavoriteFoodsFragment.class, Bundle.EMPTY, FRAGMENT_FOOD_TREE);
            }
        });



        // ALL OTHERS
        setupFoodTreeNodeButton(rootView, R.id.foodCategoriesButton);

        // Each tree button is wired through the helper, which picks the food or recipe listener by
        // button id.
        setupFoodTreeNodeButton(rootView, R.id.foodBrandsButton);

        setupFoodTreeNodeButton(rootView, R.id.restaurantsAndChainsButton);

        setupFoodTreeNodeButton(rootView, R.id.supermarketsButton);

        setupFoodTreeNodeButton(rootView, R.id.recipesButton);

        // PHOTO TREE
        final TextView photoButton = (TextView) rootView.findViewById(R.id.photosButton);
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle data = new Bundle();
                data.putSerializable("com.soldaria.caloriecounter.extra.PHOTO_TYPE", PhotoType.FOOD);
                // The photo screen is opened with the FOOD photo type under the named back stack
                // entry, without expecting a result.
                replaceFragment(ProfilePhotosFragment.class, data, "rootBackStack");
            }
        });

        // BARCODES SCANNER
        final TextView barcodeScannerButton =
                (TextView) rootView.findViewById(R.id.barcodeScannerButton);
        barcodeScannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the scanner; its result arrives in onReceiveActivityResult under
                // IntentIntegrator.REQUEST_CODE.
                IntentIntegrator.initiateScan(getActivity());
            }
        });

        // Indeterminate because the lookup reports no progress; the message comes from the loading
        // string.
        progressDialog= new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(true);

        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();

        BannerProcessor.showBanner(getActivity(), getView(), "food_search.html");
        BannerProcessor.hideProViews(getActivity(), getView());
    }

    private void setupFoodTreeNodeButton(final View rootView, int foodTreeButtonId){
        // Only the recipes button gets the recipe-flagged listener; every other id gets the food
        // tree listener.
        if(foodTreeButtonId!=R.id.recipesButton){
            final View foodTreeButton = rootView.findViewById(foodTreeButtonId);
            foodTreeButton.setOnClickListener(foodTreeNodeClickListener);
        }else {
            final View foodTreeButton = rootView.findViewById(foodTreeButtonId);
            foodTreeButton.setOnClickListener(recipeTreeNodeClickListener);
        }
    }

    @Override
    public void onReceiveActivityResult(int requestCode, int resultCode, Intent data){
        // Only the scanner request code is handled here; results for other codes fall through
        // unhandled.
        switch(requestCode){
            case IntentIntegrator.REQUEST_CODE:
                // A cancelled scan is ignored silently. A null parse result is skipped as well.
                if(resultCode!= Activity.RESULT_CANCELED){
                    IntentResult scanResult = IntentIntegrator
                            .parseActivityResult(requestCode, resultCode, data);
                    if(scanResult!=null){
                        String upc = scanResult.getContents();
                        // The lookup is only started with a network connection; otherwise a toast
                        // is shown and the scanned code is dropped.
                        if (NetworkUtils.isNetworkAvailable(getActivity())) {
                            new SearchFoodByCode(upc).execute();
                        } else {
                            Toast.makeText(getActivity(),
                                    R.string.toast_network_is_not_available,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }


    private class SearchFoodByCode extends AsyncTask<Void,Integer,String> {
        private String upc;
        private UPCDataFacade facade;

        public SearchFoodByCode(String upc){
            this.upc = upc;
            facade = new UPCDataFacade();
        }

        @Override
        protected void onPreExecute(){
            // Runs on the UI thread before the background lookup, so the dialog is visible while
            // the request is in progress.
            if(!progressDialog.isShowing()){
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(String food) {
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            // Both a null and an empty name count as not found. Any other name is used as the
            // search keyword, with the recipe flag set to false.
            if(food==null||food.length()==0){
                Toast.makeText(getActivity(),
                        R.string.msg_food_not_found, Toast.LENGTH_SHORT).show();
            }else{
                Bundle data = new Bundle();
                data.putSerializable("com.soldaria.caloriecounter.extra.KEYWORD", food);
                data.putSerializable("com.soldaria.caloriecounter.extra.IS_RECIPE",false);
                replaceFragmentForResult(FoodSearchResultFragment.class, data, FRAGMENT_FOOD_TREE);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs on a background thread; the returned name is handed to onPostExecute on the UI
            // thread.
            String food = facade.findFoodById(upc);
            return food;
        }
    }
}
