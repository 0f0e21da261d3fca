/*
 * Shows one day's activities in a list, combining entries already logged with scheduled ones not
 * yet logged, and shares the day's totals. An ActivitiesLoader for the current date fills the
 * shared items list in onLoadFinished; the inner adapter, the click handler and both share-message
 * builders all read from that list. The loader is restarted whenever the date changes or a
 * scheduled entry is logged. A footer row opens BrowseActivitiesFragment, whose result opens
 * ActivityLogFragment; that fragment's result pops the back stack to the record saved in
 * backStackRecordName. Share post listeners are registered only between onStart and onStop.
 */
package com.soldaria.caloriecounter.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.entities.Activity;
import com.soldaria.caloriecounter.db.entities.ActivityLog;
import com.soldaria.caloriecounter.db.entities.ScheduledActivity;
import com.soldaria.caloriecounter.purchase.AppVersion;
import com.soldaria.caloriecounter.share.PostListener;
import com.soldaria.caloriecounter.share.facebook.FacebookEvents;
import com.soldaria.caloriecounter.share.twitter.TwitterEvents;
import com.soldaria.caloriecounter.util.ActivityStarter;
import com.soldaria.caloriecounter.util.ui.TabFragment;
import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ActivitiesFragment extends TabFragment implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<List<ActivitiesFragment.WrappedActivity>> {

    /**
     * Used to turn durations in minutes into hours for calorie math and into an hours-and-minutes
     * split for the Facebook message.
     */
    private static final int MINUTES_PER_HOUR = 60;

    public static final String TAG = ActivitiesFragment.class.getSimpleName();

    /**
     * Request codes passed to replaceFragmentForResult and matched in onReceiveResult to tell
     * which screen answered.
     */
    public static final int FRAGMENT_BROWSE_ACTIVITIES = 1;

    public static final int FRAGMENT_ACTIVITY_LOG = 2;

    /**
     * Backing list shared by the adapter, onItemClick and the share messages; it is replaced
     * wholesale on each load and holds logged entries first, then scheduled ones.
     */
    private final List<WrappedActivity> items = new ArrayList<WrappedActivity>();

    private ListView listView;

    private ImageButton facebookButton;

    private ImageButton twitterButton;

    /**
     * Record name returned by the last stored replaceFragmentForResult call; onReceiveResult pops
     * back through it inclusively.
     */
    private String backStackRecordName;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // Loader id 0 is also used by every restartLoader call in this class, so each restart
        // replaces this same loader.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<WrappedActivity>> onCreateLoader(int id, Bundle args) {
        // The loader keeps the date it was built with, which is why a date change restarts the
        // loader rather than only reloading it.
        return new ActivitiesLoader(getActivity(), getDate());
    }

    @Override
    public void onLoadFinished(Loader<List<WrappedActivity>> listLoader, List<WrappedActivity> wrappedActivities) {
        items.clear();
        items.addAll(wrappedActivities);
        ((BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();

        // Sharing is enabled whenever any row is listed, including scheduled-only rows, which add
        // nothing to the shared totals.
        boolean enabled = !items.isEmpty();
        facebookButton.setEnabled(enabled);
        twitterButton.setEnabled(enabled);
    }

    @Override
    public void onLoaderReset(Loader<List<WrappedActivity>> listLoader) {
        items.clear();
        ((BaseAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflateView(inflater, R.layout.fragment_activity, container, false);

        TextView addButton = (TextView) inflater.inflate(R.layout.list_item_add, null);
        addButton.setText(R.string.button_add_activity);

        listView = (ListView) view.findViewById(android.R.id.list);
        // Adding the footer before setAdapter makes the ListView wrap the adapter, which the casts
        // in onLoadFinished and onLoaderReset depend on.
        listView.addFooterView(addButton);

        ActivityLogAdapter adapter = new ActivityLogAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        setupCurrentDate();

        // On a first creation items is still empty, so both buttons start disabled until the
        // loader delivers data.
        boolean enabled = !items.isEmpty();

        facebookButton = (ImageButton) view.findViewById(R.id.facebookButton);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = getFacebookMessage();
                String link = getString(R.string.share_link);
                String linkName = getString(R.string.share_link_name);
                String linkDescription = getString(R.string.share_link_description);
                ActivityStarter.startFacebookActivity(getActivity(),
                                                        message, link, linkName, linkDescription);
            }
        });
        facebookButton.setEnabled(enabled);

        twitterButton = (ImageButton) view.findViewById(R.id.twitterButton);
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStarter.starTwitterActivity(getActivity(), getTwitterMessage());
            }
        });
        twitterButton.setEnabled(enabled);

        return view;
    }

    @Override
    protected void dateChanged(Date oldDate, Date newDate) {
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();

        FacebookEvents.addPostListener(facebookPostListener);
        TwitterEvents.addPostListener(twitterPostListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        FacebookEvents.removePostListener(facebookPostListener);
        TwitterEvents.removePostListener(twitterPostListener);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The footer sits at position items.size(), so every smaller position is a listed entry
        // and anything else is the add row.
        if (position < items.size()) {
            WrappedActivity wrappedActivity = (WrappedActivity) adapterView.getItemAtPosition(position);
            // Tapping a scheduled entry logs it at once, with no editor, then reloads so the row
            // shows as logged.
            if (wrappedActivity.activityLog == null) {
                ActivityLog log = new ActivityLog();
                log.setProfile(getHelper().getCurrentProfile());
                log.activity = wrappedActivity.getActivity();
                // date should contain time
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(getDate());
                // Keeps the selected day from getDate but takes the hour and minute from the
                // entry; for example a 07:30 schedule on the shown day produces a log dated that
                // day at 07:30.
                calendar.set(Calendar.HOUR_OF_DAY, wrappedActivity.getTime().get(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, wrappedActivity.getTime().get(Calendar.MINUTE));
                log.date = calendar.getTime();
                log.duration = wrappedActivity.getDuration();

                try {
                    getHelper().getActivityLogDao().create(log);
                    getLoaderManager().restartLoader(0, null, this);
                }
                catch (SQLException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            else {
                Bundle args = new Bundle();
                // Passing an existing log under this key makes ActivityLogFragment open in edit
                // mode.
                args.putSerializable("activityLog", wrappedActivity.activityLog);
                backStackRecordName = replaceFragmentForResult(ActivityLogFragment.class, args, FRAGMENT_ACTIVITY_LOG);
            }
        }
        else {
            backStackRecordName = replaceFragmentForResult(BrowseActivitiesFragment.class, Bundle.EMPTY, FRAGMENT_BROWSE_ACTIVITIES);
        }
    }

    @Override
    public void onReceiveResult(int requestCode, Bundle result) {
        // The browse screen returns the chosen activity, which opens ActivityLogFragment in create
        // mode. That call's record name is not stored, so backStackRecordName still names the
        // browse record, and the later pop clears both screens.
        if (requestCode == FRAGMENT_BROWSE_ACTIVITIES) {
            Bundle args = new Bundle();
            args.putSerializable("activity", result.getSerializable("activity"));
            replaceFragmentForResult(ActivityLogFragment.class, args, FRAGMENT_ACTIVITY_LOG);
        }
        else if (requestCode == FRAGMENT_ACTIVITY_LOG) {
            // Any result from the log screen, whether a save or a delete, returns to this list by
            // popping inclusively through the stored record.
            getActivity().getSupportFragmentManager().popBackStack(backStackRecordName,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_activities, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The activity-plan item is shown only when the app is not the free version.
        menu.findItem(R.id.item_activity_plan).setVisible(!AppVersion.isFree());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.item_activity_plan:
                replaceFragment(ActivityPlansFragment.class, Bundle.EMPTY, null);
                result = true;
                break;
        }
        return result;
    }

    /**
     * Builds the Facebook text from logged entries only: names joined by commas, total minutes
     * split into hours and minutes, and calories rounded per entry before summing. For example,
     * one 90-minute log at 400 kcal/h gives 1 h 30 min and 600 kcal.
     */
    private String getFacebookMessage() {
        String template = getString(R.string.share_activities_facebook_message);

        StringBuilder activities = new StringBuilder();
        int summaryDuration = 0;
        int calories = 0;
        for (WrappedActivity wrappedActivity : items) {
            if (wrappedActivity.activityLog != null) {
                ActivityLog activityLog = wrappedActivity.activityLog;
                activities.append(activityLog.activity.name).append(", ");
                summaryDuration += activityLog.duration;
                // The float cast matters: integer division would turn 90 / 60 into 1 and
                // undercount the calories.
                float activityCalories = activityLog.activity.caloriesPerHour * ((float) activityLog.duration / MINUTES_PER_HOUR);
                calories += Math.round(activityCalories);
            }
        }
        if (activities.length() > 0) {
            // drop the trailing ", " separator
            activities.delete(activities.length() - 2, activities.length());
        }

        int hours = summaryDuration / MINUTES_PER_HOUR;
        int minutes = summaryDuration % MINUTES_PER_HOUR;
        return String.format(template, activities, hours, minutes, calories);
    }

    /**
     * Uses the same per-entry rounding as the Facebook message but fills in only the calorie
     * total.
     */
    private String getTwitterMessage() {
        String template = getResources().getString(R.string.share_activities_twitter_message);
        int calories = 0;
        for (WrappedActivity wrappedActivity : items) {
            if (wrappedActivity.activityLog != null) {
                ActivityLog activityLog = wrappedActivity.activityLog;
                float activityCalories = activityLog.activity.caloriesPerHour * ((float) activityLog.duration / MINUTES_PER_HOUR);
                calories += Math.round(activityCalories);
            }
        }
        return String.format(template, calories);
    }


    /**
     * The callbacks may arrive off the UI thread, so each toast is posted through runOnUiThread.
     */
    private PostListener facebookPostListener = new PostListener() {
        @Override
        public void onPostPublishingFailed() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), R.string.facebook_post_publishing_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onPostPublished() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), R.string.facebook_post_published, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    private PostListener twitterPostListener = new PostListener() {
        @Override
        public void onPostPublishingFailed() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), R.string.twitter_post_publishing_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onPostPublished() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), R.string.twitter_post_published, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    /**
     * Reads items directly; the count leaves out the footer, which the ListView wrapper adds.
     */
    class ActivityLogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TwoLinesListItem view = (TwoLinesListItem) convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                view = (TwoLinesListItem) inflater.inflate(R.layout.list_item_two_lines, parent, false);
            }
            WrappedActivity item = (WrappedActivity) getItem(position);
            view.setPrimaryText(item.getActivity().name);
            // The calories are truncated by the int cast, while the share messages round them; for
            // example 50 min at 250 kcal/h gives 208.33, shown as 208.
            int caloriesBurnt = (int) (item.getDuration() * item.getActivity().caloriesPerHour / 60.0F);
            view.setSecondaryText(String.format(getString(R.string.kilocalorie_time_format), caloriesBurnt, item.getTime()));
            view.getPrimaryTextView().setTextColor(getResources().getColor(
                    (item.activityLog == null ? R.color.list_text_color_secondary : R.color.list_text_color_primary)));
            return view;
        }
    }

    /**
     * Each instance holds exactly one of a log or a scheduled activity, and the accessors choose
     * based on whether activityLog is null.
     */
    static class WrappedActivity {

        public final ActivityLog activityLog;

        public final ScheduledActivity scheduledActivity;

        WrappedActivity(ActivityLog activityLog) {
            this.activityLog = activityLog;
            this.scheduledActivity = null;
        }

        WrappedActivity(ScheduledActivity scheduledActivity) {
            this.scheduledActivity = scheduledActivity;
            this.activityLog = null;
        }

        public Activity getActivity() {
            return activityLog == null ? this.scheduledActivity.activity : this.activityLog.activity;
        }

        public int getDuration() {
            return activityLog == null ? scheduledActivity.duration : this.activityLog.duration;
        }

        /**
         * For a scheduled entry the result is the current date and time with only the hour and
         * minute replaced, so seconds keep their current value; for a log it is the log's full
         * date.
         */
        public Calendar getTime() {
            Calendar calendar = Calendar.getInstance();
            if (activityLog == null) {
                calendar.set(Calendar.HOUR_OF_DAY, this.scheduledActivity.timeHour);
                calendar.set(Calendar.MINUTE, this.scheduledActivity.timeMinute);
            }
            else {
                calendar.setTime(this.activityLog.date);
            }
            return calendar;
        }

    }

}
