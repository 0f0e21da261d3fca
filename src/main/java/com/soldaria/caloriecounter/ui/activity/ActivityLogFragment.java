/*
 * Detail screen for one activity log entry. It is in create mode when only an activity is passed,
 * with defaults of the current date, 60 minutes and the current profile, and in edit mode when an
 * existing log is passed. The duration and time editors write straight into activityLog, and
 * changes to the duration recompute the calorie line. Saving calls createOrUpdate and deleting
 * calls delete; each then sends an empty result that ActivitiesFragment uses to pop back to its
 * list. The favorite checkbox is written to the database at once, independent of saving.
 */
package com.soldaria.caloriecounter.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.dao.ActivityDao;
import com.soldaria.caloriecounter.db.dao.ActivityLogDao;
import com.soldaria.caloriecounter.db.dao.FavoriteActivityDao;
import com.soldaria.caloriecounter.db.entities.Activity;
import com.soldaria.caloriecounter.db.entities.ActivityLog;
import com.soldaria.caloriecounter.util.ui.EditorCallback;
import com.soldaria.caloriecounter.util.ui.TabFragment;
import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

public class ActivityLogFragment extends TabFragment {

    public static final String TAG = "ActivityDetails";

    private Activity activity;

    private ActivityLog activityLog;

    private boolean isFavorite;

    /**
     * True when no log was passed; it decides which buttons are shown.
     */
    private boolean createMode;

    private ActivityDao activityDao;

    private ActivityLogDao activityLogDao;

    private FavoriteActivityDao favoriteActivityDao;

    private TwoLinesListItem caloriesItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            activity = (Activity) args.getSerializable("activity");
            activityLog = (ActivityLog) args.getSerializable("activityLog");

            // No log means a new entry for the passed activity, defaulting to the current date, 60
            // minutes and the current profile.
            if (activityLog == null) {
                createMode = true;

                activityLog = new ActivityLog();
                activityLog.activity = activity;
                activityLog.date = getDate();
                activityLog.duration = 60;
                activityLog.setProfile(getHelper().getCurrentProfile());
            }
        }

        if (activity == null) {
            // In edit mode the activity comes from the existing log.
            activity = activityLog.activity;
        }

        try {
            activityDao = getHelper().getActivityDao();
            activityLogDao = getHelper().getActivityLogDao();
            favoriteActivityDao = getHelper().getFavoriteActivityDao();

            // Read before the view is built so the checkbox starts in the stored state.
            isFavorite =  favoriteActivityDao.isFavorite(activity);
        }
        catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflateView(inflater, R.layout.fragment_activity_log, container, false);

        // Looked up before the editors are wired because the duration callback calls
        // refreshCalories, which writes to this item.
        caloriesItem = (TwoLinesListItem) view.findViewById(R.id.caloriesItem);

        TextView nameItem = (TextView) view.findViewById(R.id.nameItem);
        nameItem.setText(activityLog.activity.name);

        TwoLinesListItem durationItem = (TwoLinesListItem) view.findViewById(R.id.durationItem);
        durationItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem item, Object value, boolean changedByUser) {
                int duration = (Integer) value;
                // Shows minutes as hours and minutes; for example 75 becomes "01:15".
                item.setSecondaryText(String.format("%1$02d:%2$02d", duration / 60, duration % 60));
                activityLog.duration = duration;
                refreshCalories();
                return 0;
            }
        });
        durationItem.setValue(activityLog.duration);

        TwoLinesListItem timeItem = (TwoLinesListItem) view.findViewById(R.id.timeItem);
        timeItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem item, Object value, boolean changedByUser) {
                Date date = (Date) value;

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                item.setSecondaryText(String.format("%tR", calendar));

                // Replaces the log's whole date with the editor's value.
                activityLog.date = date;
                return 0;
            }
        });
        timeItem.setValue(activityLog.date);

        View iDidThisButton = view.findViewById(R.id.iDidThisButton);
        iDidThisButton.setOnClickListener(saveClickListener);

        View saveButton = view.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(saveClickListener);

        View deleteButton = view.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activityLogDao.delete(activityLog);
                    // The empty bundle carries nothing; ActivitiesFragment only checks the request
                    // code and pops back.
                    setResult(Bundle.EMPTY);
                }
                catch (SQLException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });

        saveButton.setVisibility(createMode ? View.GONE : View.VISIBLE);
        deleteButton.setVisibility(createMode ? View.GONE : View.VISIBLE);
        iDidThisButton.setVisibility((!createMode) ? View.GONE : View.VISIBLE);

        CheckBox favoriteButton = (CheckBox) view.findViewById(R.id.favoriteButton);
        favoriteButton.setChecked(isFavorite);
        favoriteButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                try {
                    isFavorite = value;
                    // Stored immediately, even if the entry itself is never saved.
                    favoriteActivityDao.setFavoriteFlag(activityLog.activity, isFavorite);
                }
                catch (SQLException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The edit menu appears only for an activity that has a profile with a nonzero id and is
        // not removed.
        if (activity == null || (activity.getProfile() == null || activity.removed || activity.getProfile().id == 0)) {
            setHasOptionsMenu(false);
        }
        else {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_activity_log, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.item_edit:
                Bundle args = new Bundle();
                args.putSerializable("activity", activity);
                replaceFragment(QuickAddActivityFragment.class, args, null);
                result = true;
                break;
        }
        // Any other item falls through to the base class.
        return result || super.onOptionsItemSelected(item);
    }

    private void refreshCalories() {
        // For example, 30 minutes at 500 kcal/h gives 250.0; the value stays a float and is not
        // rounded here.
        float calories = activityLog.duration * activityLog.activity.caloriesPerHour / 60.0F;
        caloriesItem.setSecondaryText(String.format(getString(R.string.kilocalorie_format), calories));
    }

    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // One handler serves both buttons: in create mode it inserts the new log, and in
                // edit mode it updates the existing one.
                activityLogDao.createOrUpdate(activityLog);
                setResult(Bundle.EMPTY);
            }
            catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    };

}
