/*
 * Shows the daily food summary for the date held by the base tab fragment: calorie progress, water
 * glasses and a table of nutrient totals. Each value is read from the plan, day food log and
 * activity log DAOs. dateChanged and onResume refresh the views. Water taps go straight back into
 * the day food log through the WaterView callback. The three calorie fields are cached by
 * showCalorieProgress and later read by the Facebook and Twitter share buttons. Post-result
 * listeners are registered in onStart and removed in onStop, so share outcomes produce toasts only
 * while the fragment is started.
 */
package com.soldaria.caloriecounter.ui.food;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.entities.DayFoodLog;
import com.soldaria.caloriecounter.db.entities.Plan;
import com.soldaria.caloriecounter.db.masterdata.MealType;
import com.soldaria.caloriecounter.purchase.AppVersion;
import com.soldaria.caloriecounter.share.PostListener;
import com.soldaria.caloriecounter.share.facebook.FacebookEvents;
import com.soldaria.caloriecounter.share.twitter.TwitterEvents;
import com.soldaria.caloriecounter.ui.myplan.MyPlanActivity;
import com.soldaria.caloriecounter.util.ActivityStarter;
import com.soldaria.caloriecounter.util.BannerProcessor;
import com.soldaria.caloriecounter.util.ui.ProgressOutline;
import com.soldaria.caloriecounter.util.ui.TabFragment;
import com.soldaria.caloriecounter.util.ui.WaterCallback;
import com.soldaria.caloriecounter.util.ui.WaterView;

import java.sql.SQLException;
import java.util.Date;

public class FoodFragment extends TabFragment {

    /** Tag string for logging. */
    public static final String TAG = FoodFragment.class.getSimpleName();

    /** Id of day meal screen request. */
    public static final int DAY_MEAL_REQUEST = 0;

    /** Capacity of one glass. */
    public static final float GLASS_CAPACITY = 0.25f;

    /** Table view with daily information about consumed nutritions. */
    private TableLayout nutritionTable;

    /** Progress view of daily calories. */
    private ProgressOutline calorieProgress;

    /**
     * Shows the recommended and filled glass counts; a change made by the user comes back through
     * its WaterCallback and is saved at once.
     */
    private WaterView waterView;

    /**
     * This field and the next two are written only by showCalorieProgress and read by both share
     * buttons, so a share message uses the last computed values, all 0 before the first refresh.
     */
    private float dailyGoalCalories;

    private float consumedCalories;

    private float burnedCalories;

    /**
     * Returns new food screen fragment instance.
     */
    public FoodFragment() {
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // nutritionTable, calorieProgress and waterView are looked up from this view. The show
        // methods reached from dateChanged and onResume dereference them, so the lookups must
        // happen before any refresh.
        final View rootView = inflateView(inflater, R.layout.fragment_food, container, false);

        nutritionTable = (TableLayout) rootView.findViewById(R.id.nutritionTable);

        calorieProgress = (ProgressOutline) rootView.findViewById(R.id.calorieProgress);

        waterView = (WaterView) rootView.findViewById(R.id.waterView);
        // Every change to the glass count is persisted for the current date immediately; nothing
        // is batched or saved on leaving the screen.
        waterView.setWaterCallback(new WaterCallback() {
            @Override
            public void waterChaged(int filledGlasses) {
                setFilledWaterForCurrentDate(filledGlasses);
            }
        });

        setupCurrentDate();

        Button nutritionInfoButton = (Button) rootView.findViewById(R.id.nutrition_info_button);
        nutritionInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start nutrition information screen
                Bundle bundle = new Bundle();
                // The nutrition screen receives the currently selected date under the "date" key,
                // the same key the meal listener uses.
                bundle.putSerializable("date", getDate());
                ActivityStarter.startNutritionInfoActivity(FoodFragment.this.getActivity(), bundle);
            }
        });

        Button sendReportButton = (Button) rootView.findViewById(R.id.sendReportButton);
        sendReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start report screen
                Bundle bundle = new Bundle();
                // Opens the report screen with an empty bundle and a null back stack name, without
                // waiting for a result.
                replaceFragment(SendReportFragment.class, bundle, null);
            }
        });

        TextView breakfastButton = (TextView) rootView.findViewById(R.id.breakfastButton);
        // The four meal labels share one listener class; only the MealType passed in differs, and
        // it picks which meal the day meal screen opens with.
        breakfastButton.setOnClickListener(new MealTypeClickListener(MealType.BREAKFAST));

        TextView lunchButton = (TextView) rootView.findViewById(R.id.lunchButton);
        lunchButton.setOnClickListener(new MealTypeClickListener(MealType.LUNCH));

        TextView dinnerButton = (TextView) rootView.findViewById(R.id.dinnerButton);
        dinnerButton.setOnClickListener(new MealTypeClickListener(MealType.DINNER));

        TextView snacksButton = (TextView) rootView.findViewById(R.id.snacksButton);
        snacksButton.setOnClickListener(new MealTypeClickListener(MealType.SNACKS));

        ImageButton facebookButton = (ImageButton) rootView.findViewById(R.id.facebookButton);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String msgTempl = getString(R.string.share_food_facebook_message);
                // The template is filled with three float arguments in the order goal, consumed,
                // burned, so its format specifiers must accept floats in that order. Link, link
                // name and description come from string resources, not from the computed values.
                String message = String.format(msgTempl, dailyGoalCalories, consumedCalories,
                        burnedCalories);

                String link = getString(R.string.share_link);
                String linkName = getString(R.string.share_link_name);
                String linkDescription = getString(R.string.share_link_description);
                ActivityStarter.startFacebookActivity(getActivity(), message, link, linkName,
                        linkDescription);
            }
        });

        ImageButton twitterButton = (ImageButton) rootView.findViewById(R.id.twitterButton);
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same argument order as the Facebook message: goal, consumed, burned.
                String msgTempl = getString(R.string.share_food_twitter_message);
                String message = String.format(msgTempl, dailyGoalCalories, consumedCalories,
                        burnedCalories);

                // Unlike the Facebook share, only the formatted message is passed, with no link
                // fields.
                ActivityStarter.starTwitterActivity(getActivity(), message);
            }
        });

        return rootView;
    }

    @Override
    protected void dateChanged(Date oldDate, Date newDate) {
        // showCalorieProgress runs first and refreshes the cached calorie fields. The recommended
        // water count does not depend on the date and is read from the plan alone. The filled
        // glasses and nutrient table are then loaded for the new date.
        showCalorieProgress(newDate);
        showRecommendedWaterCount();
        showFilledWaterForDate(newDate);
        showNutritionTable(newDate);
    }

    /** {@inheritDoc} */
    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removals in onStop so a share result only shows a toast while this
        // fragment is started.
        FacebookEvents.addPostListener(facebookPostListener);
        TwitterEvents.addPostListener(twitterPostListener);
    }

    /** {@inheritDoc} */
    @Override
    public void onStop() {
        super.onStop();
        FacebookEvents.removePostListener(facebookPostListener);
        TwitterEvents.removePostListener(twitterPostListener);
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tells the host to call onCreateOptionsMenu and onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the currently selected date and also renews the goal, consumed and burned fields
        // that the share messages read.
        showCalorieProgress(getDate()); // update burned calories

        BannerProcessor.showBanner(getActivity(), getView(), "food.html");
        BannerProcessor.hideProViews(getActivity(), getView());
    }

    /** {@inheritDoc} */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_foods, menu);
    }

    /** {@inheritDoc} */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem items = menu.findItem(R.id.item_diets);
        // The diets entry is hidden whenever AppVersion.isFree() returns true and shown otherwise.
        items.setVisible(!AppVersion.isFree());
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown item ids return false, which lets Android's normal menu handling continue
        // elsewhere.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.item_diets:
                // shows new diet fragment screen
                replaceFragment(DietsFragment.class, Bundle.EMPTY, null);
                break;
            case R.id.item_my_plan:
                // shows my plan screen
                Intent intent = new Intent(getActivity(), MyPlanActivity.class);
                startActivity(intent);
                break;
            default:
                handled = false;
        }
        return handled;
    }

    /**
     * Shows daily calorie goal, consumed and burned calories for the given date.
     */
    private void showCalorieProgress(Date date) {
        try {
            Plan myPlan = getHelper().getPlanDao().getPlan();
            // With no saved plan the goal is 0, so the remaining value is just the burned
            // calories.
            dailyGoalCalories = (myPlan == null) ? 0.0f : myPlan.myCalories;

            final DayFoodLog dayFoodLog = getHelper().getDayFoodLogDao()
                    .findByDate(date, getHelper().getActiveFoodDao());
            consumedCalories = (dayFoodLog == null) ? 0.0f : dayFoodLog.calories;

            burnedCalories = getHelper().getActivityLogDao().getCaloriesByDate(date,
                    getHelper().getActivityDao());

            // daily value is taken from "My plan" screen,
            // daily food value is taken from "Day Food" screen
            calorieProgress.setRemainingValue(dailyGoalCalories + burnedCalories);
            // The remaining value was set to goal plus burned calories. For example, goal 2000 and
            // burned 300 give 2300 against 1800 consumed.
            calorieProgress.setConsumedValue(consumedCalories);
        } catch (SQLException e) {
            // On a database error the fields keep whatever was assigned before the failing query,
            // and the progress view is not updated.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void showRecommendedWaterCount() {
        try {
            Plan myPlan = getHelper().getPlanDao().getPlan();
            float dailyWater = (myPlan == null) ? 0.0f : myPlan.water;

            // Partial glasses round up. For example, 2.0 / 0.25 gives 8 glasses and 2.1 / 0.25 =
            // 8.4 gives 9. A missing plan gives 0.
            int minWaterGlasses = (int) Math.ceil(dailyWater / GLASS_CAPACITY);
            waterView.setMinGlassCount(minWaterGlasses);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void setFilledWaterForCurrentDate(int filledWaterGlasses) {
        try {
            DayFoodLog dayFoodLog = getHelper().getDayFoodLogDao()
                    .findByDate(getDate(), getHelper().getActiveFoodDao());

            // When the date has no log yet, a new one carrying only the date is created; only
            // water is then set on it.
            if (dayFoodLog == null) {
                // create new entry for day food log
                dayFoodLog = new DayFoodLog();
                dayFoodLog.date = getDate();
            }

            // The glass count is stored as an amount. For example, 5 glasses become 1.25.
            dayFoodLog.water = filledWaterGlasses * GLASS_CAPACITY;

            // Inserts the new entry or updates the existing one, depending on which branch
            // produced dayFoodLog.
            getHelper().getDayFoodLogDao().createOrUpdate(dayFoodLog);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void showFilledWaterForDate(Date date) {
        try {
            DayFoodLog dayFoodLog = getHelper().getDayFoodLogDao()
                    .findByDate(date, getHelper().getActiveFoodDao());

            // set to 0 if there is no food information for current date
            // so user can enter new information for empty date otherwise
            // set calculated filled glasses
            int filledGllassesCount = 0;
            if (dayFoodLog != null) {
                // Rounding up means a stored amount that is not a whole number of glasses shows
                // one extra filled glass. For example, 0.6 / 0.25 = 2.4 shows 3.
                filledGllassesCount = (int) Math.ceil(dayFoodLog.water / GLASS_CAPACITY);
            }

            waterView.setFilledGlassCount(filledGllassesCount);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void showNutritionTable(Date date) {
        try {
            DayFoodLog dayFoodLog = getHelper().getDayFoodLogDao()
                    .findByDate(date, getHelper().getActiveFoodDao());
            if (dayFoodLog == null) {
                // A blank log keeps the code below uniform, so every cell is rewritten for the new
                // date instead of keeping the previous date's text.
                dayFoodLog = new DayFoodLog();
            }

            // Each row's unit is chosen only by which of these four format strings is applied to
            // its value. Changing a nutrient's unit means swapping the format used on its row.
            String gram_format = getResources().getString(R.string.gram_format);
            String milligram_format = getResources().getString(R.string.milligram_format);
            String iu_format = getResources().getString(R.string.iu_format);
            String kilocalorie_format = getResources().getString(R.string.kilocalorie_format);

            TextView view
                    = (TextView) nutritionTable.findViewById(R.id.carbohydratesText);
            view.setText(String.format(gram_format, dayFoodLog.carbohydrate));

            view = (TextView) nutritionTable.findViewById(R.id.proteinText);
            view.setText(String.format(gram_format, dayFoodLog.protein));

            view = (TextView) nutritionTable.findViewById(R.id.fatText);
            view.setText(String.format(gram_format, dayFoodLog.fat));

            view = (TextView) nutritionTable.findViewById(R.id.cholesterolText);
            view.setText(String.format(milligram_format, dayFoodLog.cholesterol));

            view = (TextView) nutritionTable.findViewById(R.id.saturatedFatText);
            view.setText(String.format(gram_format, dayFoodLog.saturated_fat));

            view = (TextView) nutritionTable.findViewById(R.id.fiberText);
            view.setText(String.format(gram_format, dayFoodLog.fiber));

            view = (TextView) nutritionTable.findViewById(R.id.polyunsaturatedFatText);
            view.setText(String.format(gram_format, dayFoodLog.polyunsaturated_fat));

            view = (TextView) nutritionTable.findViewById(R.id.monounsaturatedFatText);
            view.setText(String.format(gram_format, dayFoodLog.monounsaturated_fat));

            view = (TextView) nutritionTable.findViewById(R.id.transFatText);
            view.setText(String.format(gram_format, dayFoodLog.trans_fat));

            view = (TextView) nutritionTable.findViewById(R.id.sodiumText);
            view.setText(String.format(milligram_format, dayFoodLog.sodium));

            view = (TextView) nutritionTable.findViewById(R.id.potassiumText);
            view.setText(String.format(milligram_format, dayFoodLog.potassium));

            view = (TextView) nutritionTable.findViewById(R.id.sugarText);
            view.setText(String.format(gram_format, dayFoodLog.sugar));

            // vitamin_a is measured in IU
            view = (TextView) nutritionTable.findViewById(R.id.vitaminAText);
            view.setText(String.format(iu_format, dayFoodLog.vitamin_a));

            view = (TextView) nutritionTable.findViewById(R.id.vitaminCText);
            view.setText(String.format(milligram_format, dayFoodLog.vitamin_c));

            view = (TextView) nutritionTable.findViewById(R.id.calciumText);
            view.setText(String.format(milligram_format, dayFoodLog.calcium));

            view = (TextView) nutritionTable.findViewById(R.id.ironText);
            view.setText(String.format(milligram_format, dayFoodLog.iron));

            view = (TextView) nutritionTable.findViewById(R.id.caloriesText);
            view.setText(String.format(kilocalorie_format, dayFoodLog.calories));
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Both callbacks route their toast through runOnUiThread so it is shown on the UI thread
     * whatever thread reports the outcome. They depend on getActivity(), which is why registration
     * is limited to the onStart to onStop window.
     */
    private PostListener facebookPostListener = new PostListener() {
        @Override
        public void onPostPublishingFailed() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), R.string.facebook_post_publishing_failed,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onPostPublished() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), R.string.facebook_post_published,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    /**
     * Same pattern as the Facebook listener, with the Twitter success and failure strings.
     */
    private PostListener twitterPostListener = new PostListener() {
        @Override
        public void onPostPublishingFailed() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), R.string.twitter_post_publishing_failed,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onPostPublished() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), R.string.twitter_post_published,
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    /**
     * Opens the day meal screen for the specified meal type.
     */
    class MealTypeClickListener implements View.OnClickListener {
        /**
         * Fixed at construction; each meal label gets its own instance.
         */
        private MealType mealType;

        MealTypeClickListener(MealType mealType) {
            this.mealType = mealType;
        }

        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            // The meal type goes under its extra key and the selected date under "date", which
            // DayMealFragment reads from the bundle.
            bundle.putSerializable("com.soldaria.caloriecounter.extra.MEAL_TYPE", mealType);
            bundle.putSerializable("date", getDate());
            // Opened for a result under DAY_MEAL_REQUEST; handling of that result is not done in
            // this class.
            replaceFragmentForResult(DayMealFragment.class, bundle, DAY_MEAL_REQUEST);
        }
    }
}
