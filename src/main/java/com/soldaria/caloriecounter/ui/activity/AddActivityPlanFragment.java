/*
 * Edits one activity plan, either a new one or the one passed in the arguments, and saves it
 * together with its days and their scheduled activities. onCreate builds an in-memory working set:
 * the days list and, for each day, a list of scheduled activities. The form listeners write into
 * the plan object, and the day screen receives these shared day objects. Save writes everything in
 * one transaction: stored days and activities no longer in the working set are deleted, and the
 * rest are created or updated. Delete asks for confirmation first.
 */
package com.soldaria.caloriecounter.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.misc.TransactionManager;
import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.dao.ActivityDao;
import com.soldaria.caloriecounter.db.dao.ActivityPlanDao;
import com.soldaria.caloriecounter.db.dao.ActivityPlanDayDao;
import com.soldaria.caloriecounter.db.dao.ScheduledActivityDao;
import com.soldaria.caloriecounter.db.entities.ActivityPlan;
import com.soldaria.caloriecounter.db.entities.ActivityPlanDay;
import com.soldaria.caloriecounter.db.entities.Entity;
import com.soldaria.caloriecounter.db.entities.ScheduledActivity;
import com.soldaria.caloriecounter.util.ui.EditorCallback;
import com.soldaria.caloriecounter.util.ui.LabeledCheckBoxItem;
import com.soldaria.caloriecounter.util.ui.TabFragment;
import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class AddActivityPlanFragment extends TabFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = AddActivityPlanFragment.class.getSimpleName();

    private TwoLinesListItem nameItem;
    private TwoLinesListItem startDateItem;

    private ActivityPlanDayDao activityPlanDayDao;
    private ActivityPlanDao activityPlanDao;
    private ActivityDao activityDao;
    private ScheduledActivityDao scheduledActivityDao;

    private LabeledCheckBoxItem activeItem;
    private LabeledCheckBoxItem repeatItem;
    private ListView listView;
    private DateFormat dateFormat;

    /**
     * The plan being edited; the form listeners write into it and save persists it.
     */
    private ActivityPlan plan;
    /**
     * True when no plan came in the arguments; it gives the plan default values and hides the
     * delete button.
     */
    private boolean createMode = false;

    /**
     * Working copy of the plan's days in display order; DayAdapter shows it and mergeDays saves
     * it.
     */
    private final ArrayList<ActivityPlanDay> days = new ArrayList<ActivityPlanDay>();
    /**
     * Per-day lists of scheduled activities, keyed by the same day objects held in days, so each
     * list can be looked up again on save.
     */
    private final Map<ActivityPlanDay, ArrayList<ScheduledActivity>> scheduledActivitiesMap =
            new HashMap<ActivityPlanDay, ArrayList<ScheduledActivity>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            activityDao = getHelper().getActivityDao();
            activityPlanDao = getHelper().getActivityPlanDao();
            activityPlanDayDao = getHelper().getActivityPlanDayDao();
            scheduledActivityDao = getHelper().getScheduledActivityDao();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        dateFormat = new SimpleDateFormat(getString(R.string.calendar_date_format));

        // plan and the day lists are set up only when arguments exist; onCreateView reads plan
        // without a null check, so the fragment relies on being given a bundle, as
        // ActivityPlansFragment does with Bundle.EMPTY or a plan.
        Bundle bundle = getArguments();
        if (bundle != null) {
            plan = (ActivityPlan) bundle.getSerializable("activityPlan");
            // A missing "activityPlan" entry means a new plan.
            createMode = (plan == null);

            if (createMode) {
                // Defaults for a new plan: activated, not repeating, starting today, and with no
                // name yet, so save refuses it until one is entered.
                plan = new ActivityPlan();
                plan.activated = true;
                plan.periodic = false;
                plan.name = null;
                plan.startDate = new Date();

                final ActivityPlanDay newDay = new ActivityPlanDay();
                // A new plan starts with one empty day.
                days.add(newDay);
            } else {
                days.addAll(plan.getDays());
            }

            for (ActivityPlanDay day : days) {
                Collection<ScheduledActivity> activities = day.getActivities();
                final ArrayList<ScheduledActivity> scheduledActivities;
                // A day without an activities collection gets an empty list, so later code can add
                // to it and iterate it.
                if (activities == null) {
                    scheduledActivities = new ArrayList<ScheduledActivity>();
                } else {
                    // Copies the elements into a separate list, so additions and removals made
                    // during editing leave the day's loaded collection as it was; mergeActivities
                    // later compares the two.
                    scheduledActivities = new ArrayList<ScheduledActivity>(activities);
                }
                try {
                    for (ScheduledActivity scheduledActivity : scheduledActivities) {
                        // Fills each referenced Activity from its row; if one refresh throws, the
                        // rest of that day's entries are skipped, but the list is still stored.
                        activityDao.refresh(scheduledActivity.activity);
                    }
                } catch (SQLException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                scheduledActivitiesMap.put(day, scheduledActivities);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflateView(inflater, R.layout.fragment_activity_plan, container, false);

        nameItem = (TwoLinesListItem) root.findViewById(R.id.planNameItem);
        nameItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem item, Object value, boolean userInput) {
                if (value != null) {
                    final String name = value.toString();
                    item.setSecondaryText(name);
                    plan.name = name;
                }
                return 0;
            }
        });
        // A new plan has no name yet, so the field is left empty.
        if (plan.name != null) {
            nameItem.setValue(plan.name);
        }

        startDateItem = (TwoLinesListItem) root.findViewById(R.id.startDateItem);
        startDateItem.setEditorCallback(new EditorCallback() {
            @Override
            public int valueChanged(TwoLinesListItem item, Object value, boolean userInput) {
                if (value != null) {
                    Date date = ((Date) value);
                    item.setSecondaryText(dateFormat.format(date));
                    plan.startDate = date;
                }
                return 0;
            }
        });

        // The date field is always filled, since a new plan gets today's date in onCreate.
        startDateItem.setValue(plan.startDate);

        activeItem = (LabeledCheckBoxItem) root.findViewById(R.id.activateItem);
        activeItem.setChecked(plan.activated);
        activeItem.setOnCheckedChangeListener(new LabeledCheckBoxItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckedTextView buttonView, boolean isChecked) {
                // Checkbox changes go straight into plan; nothing is stored until save.
                plan.activated = isChecked;
            }
        });

        repeatItem = (LabeledCheckBoxItem) root.findViewById(R.id.repeatItem);
        repeatItem.setChecked(plan.periodic);
        repeatItem.setOnCheckedChangeListener(new LabeledCheckBoxItem.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckedTextView buttonView, boolean isChecked) {
                plan.periodic = isChecked;
            }
        });

        TextView addButton = (TextView) inflater.inflate(R.layout.list_item_add, null);
        addButton.setText(R.string.button_add_day);

        listView = (ListView) root.findViewById(android.R.id.list);
        // The add-day footer follows the day rows, at position days.size().
        listView.addFooterView(addButton);
        listView.setAdapter(new DayAdapter());
        listView.setOnItemClickListener(this);

        Button saveButton = (Button) root.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new OnSaveListener());

        Button deleteButton = (Button) root.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new OnDeleteListener());
        // Delete is offered only for a plan that came in the arguments.
        deleteButton.setVisibility(createMode ? View.GONE : View.VISIBLE);

        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        final Bundle args = new Bundle();
        // Every tap sends the whole days list, along with the chosen day and its activity list.
        args.putSerializable("days", days);

        ActivityPlanDay day;
        // Position days.size() is the footer: a new empty day, with its own empty activity list,
        // is appended before navigating; for example, with 2 days a tap at position 2 creates a
        // third day.
        if (position == days.size()) {
            day = new ActivityPlanDay();
            days.add(day);
            scheduledActivitiesMap.put(day, new ArrayList<ScheduledActivity>());
        } else {
            day = (ActivityPlanDay) adapterView.getItemAtPosition(position);
        }

        args.putSerializable("day", day);
        args.putSerializable("scheduledActivities", scheduledActivitiesMap.get(day));

        replaceFragment(ActivityPlanDayFragment.class, args, null);
    }

    class DayAdapter extends ArrayAdapter<ActivityPlanDay> {

        DayAdapter() {
            super(getActivity(), R.layout.list_item_text, days);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            // Rows are labelled by position, not by any field of the day: position 0 is formatted
            // with 1, position 1 with 2.
            view.setText(getString(R.string.label_day_name_format, position + 1));
            return view;
        }
    }

    class OnDeleteListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Acts only in edit mode; the button is hidden in create mode as well.
            if (!createMode) {
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

                dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Pops back even when the delete failed; the error is only logged.
                            activityPlanDao.delete(plan);
                        } catch (SQLException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });

                // "No" just closes the dialog.
                dialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                dialogBuilder.setTitle(R.string.warning_delete_activity_plan);
                dialogBuilder.show();
            }
        }
    }

    class OnSaveListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // A blank name such as "   " trims to length 0 and only shows a toast; nothing is
            // saved.
            if (plan.name == null || plan.name.trim().length() == 0) {
                Toast.makeText(getActivity(), R.string.message_input_name,
                        Toast.LENGTH_SHORT).show();
            } else {
                try {
                    saveActivityPlanCascaded();
                    // The editor closes only after the whole transaction succeeded; on an
                    // SQLException the form stays open.
                    getActivity().getSupportFragmentManager().popBackStack();
                } catch (SQLException e) {
                    Log.e(TAG, "Unable to save ActivityPlan cascaded", e);
                }
            }
        }

        void saveActivityPlanCascaded() throws SQLException {
            // Runs inside one ORMLite transaction, so a failure in any step rolls back the plan,
            // its days and its activities together, and the error reaches onClick as an
            // SQLException.
            TransactionManager.callInTransaction(getHelper().getConnectionSource(), new Callable<TransactionManager>() {
                @Override
                public TransactionManager call() throws Exception {

                    // Before an activated plan is saved, the plan returned by findActive is
                    // switched off, unless its id equals this plan's id.
                    if (plan.activated) {
                        final ActivityPlan oldActive = activityPlanDao.findActive();
                        if (oldActive != null && oldActive.id != plan.id) {
                            oldActive.activated = false;
                            activityPlanDao.update(oldActive);
                        }
                    }

                    // The plan is written before its days, so they can reference the stored plan.
                    activityPlanDao.createOrUpdate(plan);

                    // A null days collection counts as no stored days, so mergeDays then deletes
                    // nothing.
                    final Collection<ActivityPlanDay> persistedDays =
                            (plan.getDays() == null) ? Collections.<ActivityPlanDay>emptyList() :
                                    plan.getDays();

                    mergeDays(persistedDays, days);
                    return null;
                }
            });
        }

        void mergeDays(Collection<ActivityPlanDay> persistedDays,
                Collection<ActivityPlanDay> formDays) throws SQLException {
            // Stored days whose id matches no working day are deleted. For example, with stored
            // ids 3 and 5 and working days 3 plus a new one, day 5 is deleted, day 3 is updated
            // and the new day is created.
            for (ActivityPlanDay day : persistedDays) {
                if (!containsById(formDays, day)) {
                    activityPlanDayDao.delete(day);
                }
            }

            for (ActivityPlanDay day : formDays) {
                // Each day is linked to plan and written before its activities, so they can point
                // at the stored day.
                day.activityPlan = plan;
                activityPlanDayDao.createOrUpdate(day);
                final Collection<ScheduledActivity> persistedActivities =
                        (day.getActivities() == null) ? Collections.<ScheduledActivity>emptyList() :
                                day.getActivities();

                // The day's working list comes from scheduledActivitiesMap, which onCreate or
                // onItemClick filled for every day in days.
                mergeActivities(persistedActivities, scheduledActivitiesMap.get(day), day);
            }
        }

        void mergeActivities(Collection<ScheduledActivity> persistedActivities,
                Collection<ScheduledActivity> formActivities, ActivityPlanDay day)
                throws SQLException {
            // Same pattern as mergeDays, one level down: stored activities missing from the
            // working list are deleted, and the rest are linked to day and then created or
            // updated.
            for (ScheduledActivity activity : persistedActivities) {
                if (!containsById(formActivities, activity)) {
                    scheduledActivityDao.delete(activity);
                }
            }

            for (ScheduledActivity activity : formActivities) {
                activity.activityPlanDay = day;
                scheduledActivityDao.createOrUpdate(activity);
            }
        }

        /**
         * Matches only by getId() compared with ==, not by equals; an empty collection gives
         * false.
         */
        boolean containsById(Collection<? extends Entity> collection, Entity o) {
            for (Entity entity : collection) {
                if (entity.getId() == o.getId()) {
                    return true;
                }
            }
            return false;
        }
    }
}
