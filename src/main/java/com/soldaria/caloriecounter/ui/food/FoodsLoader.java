/*
 * Loads the foods for one date and meal type off the main thread, covering both those logged as
 * eaten and those scheduled. loadInBackground borrows the database helper and filters each set by
 * meal type. It then drops one scheduled entry per matching logged one and returns the logged
 * foods followed by the remaining scheduled ones, wrapped for DayMealFragment. deliverResult
 * caches the list so that onStartLoading can hand it back without querying again.
 */
package com.soldaria.caloriecounter.ui.food;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.soldaria.caloriecounter.db.DatabaseHelper;
import com.soldaria.caloriecounter.db.dao.DayFoodLogDao;
import com.soldaria.caloriecounter.db.dao.ScheduledFoodDao;
import com.soldaria.caloriecounter.db.entities.ActiveFood;
import com.soldaria.caloriecounter.db.entities.DayFoodLog;
import com.soldaria.caloriecounter.db.entities.ScheduledFood;
import com.soldaria.caloriecounter.db.masterdata.MealType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FoodsLoader extends AsyncTaskLoader<List<DayMealFragment.WrappedFood>> {
    public static final String TAG = FoodsLoader.class.getSimpleName();

    private final Date date;
    private final MealType mealType;

    /**
     * Holds the last delivered list and stays null until the first load finishes.
     */
    private List<DayMealFragment.WrappedFood> items;

    public FoodsLoader(Context context, Date date, MealType mealType) {
        super(context);
        this.date = date;
        this.mealType = mealType;
    }

    @Override
    public List<DayMealFragment.WrappedFood> loadInBackground() {
        // Paired with releaseHelper in the finally block, so each load returns the helper it
        // borrowed.
        DatabaseHelper databaseHelper = (DatabaseHelper) OpenHelperManager.getHelper(getContext());
        List<DayMealFragment.WrappedFood> result = new ArrayList<DayMealFragment.WrappedFood>();
        try {
            DayFoodLogDao dayFoodLogDao = databaseHelper.getDayFoodLogDao();
            ScheduledFoodDao scheduledFoodDao = databaseHelper.getScheduledFoodDao();
            DayFoodLog dayLog = dayFoodLogDao.findByDate(date, databaseHelper.getActiveFoodDao());
            // A date with no log is treated as having no logged foods.
            if (dayLog == null) {
                dayLog = new DayFoodLog();
            }
            List<ActiveFood> activeFoods = new ArrayList<ActiveFood>();
            Collection<ActiveFood> activeFoodForDay = dayLog.getActiveFoods();
            if (activeFoodForDay != null) {
                for (ActiveFood activeFood : (activeFoodForDay)) {
                    if (activeFood.mealType == mealType) {
                        activeFoods.add(activeFood);
                    }
                }
            }

            List<ScheduledFood> scheduledFoods = new ArrayList<ScheduledFood>();
            Collection<ScheduledFood> dayScheduledFood = scheduledFoodDao.findForDate(date);
            if (dayScheduledFood != null) {
                for (ScheduledFood scheduledFood : dayScheduledFood) {
                    if (scheduledFood.mealType == mealType) {
                        scheduledFoods.add(scheduledFood);
                    }
                }
            }

            // A scheduled food already logged as active is shown only once
            for (ActiveFood activeFood : activeFoods) {
                for (Iterator<ScheduledFood> iterator1 = scheduledFoods.iterator(); iterator1.hasNext(); ) {
                    ScheduledFood scheduledFood = iterator1.next();
                    // For logged [A, B] and scheduled [A2, C] where A equals A2, A2 is removed and
                    // the result is [A, B, C]. The break means each logged entry removes at most
                    // one equal scheduled entry.
                    if (activeFood.equals(scheduledFood)) {
                        iterator1.remove();
                        break;
                    }
                }
                result.add(new DayMealFragment.WrappedFood(activeFood));
            }
            for (final ScheduledFood scheduledFood : scheduledFoods) {
                result.add(new DayMealFragment.WrappedFood(scheduledFood));
            }
        } catch (SQLException e) {
            // On a database error the partly built list is returned, so callers get fewer foods
            // rather than an exception.
            Log.e(TAG, "Unable to retrieve foods.", e);
        } finally {
            OpenHelperManager.releaseHelper();
        }
        return result;
    }

    @Override
    public void deliverResult(List<DayMealFragment.WrappedFood> data) {
        items = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        // A restart reuses the cached list, and forceLoad runs the query only when nothing has
        // been delivered yet.
        if (items != null) {
            deliverResult(items);
        } else {
            forceLoad();
        }
    }
}
