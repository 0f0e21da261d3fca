/*
 * Loads in the background the list of one date's activities that ActivitiesFragment shows. It
 * queries that date's logs and that day's scheduled activities. For each log it removes the first
 * scheduled entry with the same activity id, then returns the logs followed by the remaining
 * schedules. The last delivered list is cached, so a restart of the loader delivers it again
 * without a query; a new date needs a new loader.
 */
package com.soldaria.caloriecounter.ui.activity;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.soldaria.caloriecounter.db.DatabaseHelper;
import com.soldaria.caloriecounter.db.dao.ActivityDao;
import com.soldaria.caloriecounter.db.dao.ActivityLogDao;
import com.soldaria.caloriecounter.db.dao.ScheduledActivityDao;
import com.soldaria.caloriecounter.db.entities.ActivityLog;
import com.soldaria.caloriecounter.db.entities.ScheduledActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ActivitiesLoader extends AsyncTaskLoader<List<ActivitiesFragment.WrappedActivity>> {

    public static final String TAG = ActivitiesLoader.class.getSimpleName();

    /**
     * Fixed for the loader's lifetime, so showing another date needs a new loader.
     */
    private final Date date;

    /**
     * Cache of the last delivered list; it is null until the first delivery.
     */
    private List<ActivitiesFragment.WrappedActivity> items;

    public ActivitiesLoader(Context context, Date date) {
        super(context);
        this.date = date;
    }

    @Override
    public List<ActivitiesFragment.WrappedActivity> loadInBackground() {
        DatabaseHelper helper = (DatabaseHelper) OpenHelperManager.getHelper(getContext());
        List<ActivitiesFragment.WrappedActivity> result = new ArrayList<ActivitiesFragment.WrappedActivity>();
        try {
            ActivityDao activityDao = helper.getActivityDao();
            ActivityLogDao activityLogDao = helper.getActivityLogDao();
            ScheduledActivityDao scheduledActivityDao = helper.getScheduledActivityDao();

            // For example, schedules running, swimming and running with one running log give the
            // running log, then swimming, then the second scheduled running.
            List<ActivityLog> logs = activityLogDao.findByDate(date, activityDao);
            List<ScheduledActivity> activities = scheduledActivityDao.findForDay(date, activityDao);

            // a logged activity replaces the first scheduled entry of the same activity
            for (ActivityLog log : logs) {
                for (Iterator<ScheduledActivity> iterator = activities.iterator(); iterator.hasNext(); ) {
                    ScheduledActivity activity = iterator.next();
                    if (log.activity.id == activity.activity.id) {
                        iterator.remove();
                        break;
                    }
                }
                result.add(new ActivitiesFragment.WrappedActivity(log));
            }
            for (ScheduledActivity activity : activities) {
                result.add(new ActivitiesFragment.WrappedActivity(activity));
            }
        }
        catch (SQLException e) {
            // Both queries run before anything is added, so a failure here returns an empty list.
            Log.e(TAG, "Unable to retrieve logs.", e);
        }
        finally {
            // Releases the helper obtained at the start of this method, even when a query fails.
            OpenHelperManager.releaseHelper();
        }
        return result;
    }

    @Override
    public void deliverResult(List<ActivitiesFragment.WrappedActivity> data) {
        items = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        // Re-delivers the cached list when there is one; otherwise it forces the first background
        // load.
        if (items != null) {
            deliverResult(items);
        }
        else {
            forceLoad();
        }
    }
}
