/*
 * Shows one day of a custom diet plan, with a button per meal and a delete button. The day, the
 * full list of plan days and the day's scheduled foods arrive in the arguments. onCreate sorts the
 * foods into one list per meal type. Each meal button passes its list and meal type on to
 * DietDayMealFragment, and deleting removes the day from the list of days and leaves the screen.
 */
package com.soldaria.caloriecounter.ui.food;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.entities.OwnDietDay;
import com.soldaria.caloriecounter.db.entities.ScheduledFood;
import com.soldaria.caloriecounter.db.masterdata.MealType;
import com.soldaria.caloriecounter.util.ui.BundledTabFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DietDayFragment extends BundledTabFragment {

    private static final int DAY_MEAL_REQUEST = 0;
    private OwnDietDay day;
    private List<OwnDietDay> days;
    /**
     * Holds a list for every MealType, empty when the day has no food for that meal, so each meal
     * button always passes a list.
     */
    private final Map<MealType, ArrayList<ScheduledFood>> mealFoodsMap = new HashMap<MealType, ArrayList<ScheduledFood>>();
    private List<ScheduledFood> dayFoods;
    private String backStackRecordName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            day = (OwnDietDay) bundle.getSerializable("day");
            days = (ArrayList<OwnDietDay>) bundle.getSerializable("days");
            dayFoods = (ArrayList) bundle.getSerializable("scheduledFoods");
        }
        // Each meal type scans all the day's foods and keeps those whose mealType matches, so
        // every food lands in exactly one list.
        for (MealType mealType : MealType.values()) {
            ArrayList<ScheduledFood> mealFoodlist = new ArrayList<ScheduledFood>();
            for (ScheduledFood food : dayFoods) {
                if (food.mealType == mealType) {
                    mealFoodlist.add(food);
                }
            }
            mealFoodsMap.put(mealType, mealFoodlist);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflateView(inflater, R.layout.fragment_diet_day, container, false);

        final TextView title = (TextView) rootView.findViewById(R.id.title);
        // The day's number is its position in days plus one. For example, the day at index 2 is
        // shown as day 3.
        title.setText(getString(R.string.label_day_name_format, days.indexOf(day) + 1));

        final TextView breakfastButton = (TextView) rootView.findViewById(R.id.breakfastButton);
        breakfastButton.setOnClickListener(new MealTypeClickListener(MealType.BREAKFAST));

        final TextView lunchButton = (TextView) rootView.findViewById(R.id.lunchButton);
        lunchButton.setOnClickListener(new MealTypeClickListener(MealType.LUNCH));

        final TextView dinnerButton = (TextView) rootView.findViewById(R.id.dinnerButton);
        dinnerButton.setOnClickListener(new MealTypeClickListener(MealType.DINNER));

        final TextView snacksButton = (TextView) rootView.findViewById(R.id.snacksButton);
        snacksButton.setOnClickListener(new MealTypeClickListener(MealType.SNACKS));

        final Button deleteButton = (Button) rootView.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.cfDeleteTitle);
                builder.setMessage(R.string.cfDeleteDayMessage);
                builder.setPositiveButton(R.string.cfDelete,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface interface1, int which) {
                                // Removes this day from the days list taken from the arguments,
                                // then leaves the screen.
                                days.remove(day);
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        });
                builder.setNegativeButton(R.string.cfCancel, null);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        return rootView;
    }

    /**
     * Results from the meal screens are ignored.
     */
    @Override
    public void onReceiveResult(int requestCode, Bundle bundle) {

    }

    class MealTypeClickListener implements View.OnClickListener {

        private MealType mealType;

        MealTypeClickListener(MealType mealType) {
            this.mealType = mealType;
        }
        
        @Override
        public void onClick(View view) {
            final Bundle bundle = new Bundle();
            bundle.putSerializable("com.soldaria.caloriecounter.extra.MEAL_TYPE", mealType);
            // Passes the list already grouped in onCreate for this meal, under the mealFoods key.
            bundle.putSerializable("mealFoods", mealFoodsMap.get(mealType));
            replaceFragmentForResult(DietDayMealFragment.class, bundle,
                    DAY_MEAL_REQUEST);
        }
    }
}
