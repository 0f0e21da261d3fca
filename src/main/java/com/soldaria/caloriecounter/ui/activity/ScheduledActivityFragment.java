/*
 * Shows one scheduled activity. The user can set its start time and duration, see the calories it
 * burns, mark the underlying activity as a favorite, and save or delete the entry. Arguments may
 * carry an "activity" to schedule, a "scheduledActivity" to edit, or both; without a scheduled
 * entry a new one is built for the current time with a 60 minute duration. The editor callbacks
 * write straight into scheduledActivity. The save and delete buttons report back through setResult
 * with the entry and a RESULT_CODE of 1 for save or 2 for delete, while the favorite checkbox
 * writes at once, independent of saving.
 */
package com.soldaria.caloriecounter.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.dao.ActivityDao;
import com.soldaria.caloriecounter.db.dao.FavoriteActivityDao;
import com.soldaria.caloriecounter.db.dao.ScheduledActivityDao;
import com.soldaria.caloriecounter.db.entities.Activity;
import com.soldaria.caloriecounter.db.entities.ScheduledActivity;
import com.soldaria.caloriecounter.util.ui.EditorCallback;
import com.soldaria.caloriecounter.util.ui.TabFragment;
import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

public class ScheduledActivityFragment extends TabFragment {
    private ScheduledActivityDao scheduledActivityDao;
    private ActivityDao activityDao;
    private FavoriteActivityDao favoriteActivityDao;
    private TwoLinesListItem caloriesItem;
    /**
     * Set only when the arguments hold no "scheduledActivity". It shows the add button and hides
     * save and delete.
     */
    boolean createMode;
    private Activity activity;
    private ScheduledActivity scheduledActivity;
    private boolean isFavorite;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            activity = (Activity) bundle.getSerializable("activity");
            scheduledActivity = (ScheduledActivity) bundle.getSerializable("scheduledActivity");

            if (scheduledActivity == null) {
                createMode = true;
                scheduledActivity = new ScheduledActivity();
                scheduledActivity.activity = activity;

                Calendar now = Calendar.getInstance();
                scheduledActivity.timeHour = now.get(Calendar.HOUR_OF_DAY);
                scheduledActivity.timeMinute = now.get(Calendar.MINUTE);
                // A new entry starts at the current hour and minute, e.g. 14:37, and lasts 60
                // minutes.
                scheduledActivity.duration = 60;
            }
        }

        // When editing without a separate "activity" argument, the activity is taken from the
        // scheduled entry, so isFavorite below is checked against the right one.
        if (activity == null) {
            activity = scheduledActivity.activity;
        }

        try {
            activityDao = getHelper().getActivityDao();
            scheduledActivityDao = getHelper().getScheduledActivityDao();
            favoriteActivityDao = getHelper().getFavoriteActivityDao();
            // The favorite state is read once here and shown by the checkbox; later changes go
            // through the checkbox listener.
            isFavorite = favoriteActivityDao.isFavorite(activity);
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflateView(inflater, R.layout.fragment_activity_log, container, false);

        // Looked up before the duration row is wired, because refreshCalories writes to it from
        // the duration callback.
        caloriesItem = (TwoLinesListItem) view.findViewById(R.id.caloriesItem);

        TextView nameItem = (TextView) view.findViewById(R.id.nameItem);
        nameItem.setText(scheduledActivity.activity.name);

        TwoLinesListItem durationItem = (TwoLinesListItem) view.findViewById(R.id.durationItem);
        durationItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem view, Object value, boolean userValue) {
                // The duration is in minutes, so 75 shows as "01:15". Each change also recomputes
                // the calorie row.
                int duration = (Integer) value;
                int hour = duration / 60;
                int minute = duration % 60;
                view.setSecondaryText(String.format("%1$02d:%2$02d", hour, minute));
                scheduledActivity.duration = duration;
                refreshCalories();
                return 0;
            }
        });
        durationItem.setValue(scheduledActivity.duration);

        TwoLinesListItem timeItem = (TwoLinesListItem) view.findViewById(R.id.timeItem);
        timeItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem view, Object value, boolean userValue) {
                Date time = (Date) value;
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(time);
                // %tR formats as 24-hour HH:MM, e.g. "09:05". Only the hour and minute are kept;
                // the date part of the picked value is dropped.
                view.setSecondaryText(String.format("%tR", calendar));

                scheduledActivity.timeHour = calendar.get(Calendar.HOUR_OF_DAY);
                scheduledActivity.timeMinute = calendar.get(Calendar.MINUTE);
                return 0;
            }
        });
        // The stored time has only an hour and minute, so they are placed on today's calendar to
        // give the time row a Date.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, scheduledActivity.timeHour);
        calendar.set(Calendar.MINUTE, scheduledActivity.timeMinute);
        timeItem.setValue(calendar.getTime());

        View iDidThisButton = view.findViewById(R.id.iDidThisButton);
        // In create mode this is the visible button, and it shares the save listener with the save
        // button.
        iDidThisButton.setOnClickListener(saveClickListener);
        ((TextView) iDidThisButton).setText(R.string.button_add_activity);

        View saveButton = view.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(saveClickListener);

        View deleteButton = view.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // An id of zero means the entry was never stored, so nothing is deleted from
                    // the database, but the result with code 2 is still sent.
                    if (scheduledActivity.getId() != 0) {
                        scheduledActivityDao.delete(scheduledActivity);
                    }
                    Bundle result = new Bundle();
                    result.putSerializable("scheduledActivity", scheduledActivity);
                    result.putInt("com.soldaria.caloriecounter.extra.RESULT_CODE", 2);
                    setResult(result);
                } catch (SQLException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });

        saveButton.setVisibility(createMode ? View.GONE : View.VISIBLE);
        deleteButton.setVisibility(createMode ? View.GONE : View.VISIBLE);
        iDidThisButton.setVisibility(createMode ? View.VISIBLE : View.GONE);

        CheckBox favoriteButton = (CheckBox) view.findViewById(R.id.favoriteButton);
        // Set before the listener is attached, so loading the initial state does not write the
        // favorite flag.
        favoriteButton.setChecked(isFavorite);
        favoriteButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                isFavorite = checked;
                try {
                    // The flag is written at once, independent of save. A failure is only logged,
                    // and the checkbox keeps its new state.
                    favoriteActivityDao.setFavoriteFlag(scheduledActivity.activity, isFavorite);
                } catch (SQLException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });

        return view;
    }

    /**
     * Shared by the save and add buttons. A stored entry (non-zero id) is updated first, and a
     * failed update returns before any result is sent. A new entry is not written here; it is
     * passed on with code 1 as it stands.
     */
    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle result = new Bundle();
            result.putInt("com.soldaria.caloriecounter.extra.RESULT_CODE", 1);
            result.putSerializable("scheduledActivity", scheduledActivity);
            if (scheduledActivity.getId() != 0) {
                try {
                    scheduledActivityDao.update(scheduledActivity);
                } catch (SQLException e) {
                    Log.e(TAG, e.getMessage(), e);
                    return;
                }
            }
            setResult(result);
        }
    };

    private void refreshCalories() {
        // Calories are prorated from the hourly rate and truncated. For example, 90 minutes at 300
        // per hour gives 90 * 300 / 60 = 450, and 20 minutes at 250 gives 83.
        int calories = (int) (scheduledActivity.duration * scheduledActivity.activity.caloriesPerHour / 60f);
        caloriesItem.setSecondaryText(Integer.toString(calories));
    }
}
