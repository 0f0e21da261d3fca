/*
 * Edits one day of an activity plan in place. The arguments carry the plan's day list, this day
 * and the day's scheduled-activity list, and the list view's adapter wraps that same list. Tapping
 * a row or the footer pushes a child fragment for a result and remembers its back stack record.
 * When an entry screen answers, onReceiveResult adds or removes the entry and pops that record
 * inclusively to come back here. Delete removes the day from the day list and pops one back stack
 * entry.
 */
package com.soldaria.caloriecounter.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.entities.ActivityPlanDay;
import com.soldaria.caloriecounter.db.entities.ScheduledActivity;
import com.soldaria.caloriecounter.util.ui.TabFragment;
import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows one day of an activity plan with its scheduled activities. The footer browses for an
 * activity and opens ScheduledActivityFragment for it; a row opens its entry. Only the lists handed
 * in by AddActivityPlanFragment are changed, and the plan's Save writes them.
 */
public class ActivityPlanDayFragment extends TabFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = ActivityPlanDayFragment.class.getSimpleName();

    /**
     * These request codes tell onReceiveResult which child answered.
     */
    public static final int FRAGMENT_BROWSE_ACTIVITIES = 1;

    public static final int FRAGMENT_SCHEDULED_ACTIVITY = 2;

    private ActivityPlanDay day;
    private ArrayList<ActivityPlanDay> days;
    private ArrayList<ScheduledActivity> scheduledActivities;

    private ListView listView;

    /**
     * Back stack name of the first fragment pushed from this day. Popping it inclusively returns
     * here from both browse and browse-then-entry.
     */
    private String backStackRecordName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // All three are the plan editor's own objects, so changes here show up there.
            days = (ArrayList<ActivityPlanDay>) args.getSerializable("days");
            day = (ActivityPlanDay) args.getSerializable("day");
            scheduledActivities = (ArrayList<ScheduledActivity>) args.getSerializable("scheduledActivities");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflateView(inflater, R.layout.fragment_activity_plan_day, container, false);

        TextView title = (TextView) root.findViewById(R.id.title);
        // The title number is the day's 1-based position in days, so the third day shows 3; a day
        // missing from days gets -1 from indexOf and shows 0.
        title.setText(getString(R.string.label_day_name_format, days.indexOf(day) + 1));

        TextView addButton = (TextView) inflater.inflate(R.layout.list_item_add, null);
        addButton.setText(R.string.button_add_activity);

        listView = (ListView) root.findViewById(android.R.id.list);
        // The footer sits after the adapter's rows, at position scheduledActivities.size(), which
        // onItemClick relies on.
        listView.addFooterView(addButton);
        // The adapter wraps scheduledActivities itself, and the list is rebuilt from it whenever
        // this view is created again after the back stack pops.
        listView.setAdapter(new ScheduledActivityAdapter());
        listView.setOnItemClickListener(this);

        Button deleteButton = (Button) root.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.cfDeleteTitle);
                builder.setMessage(R.string.cfDeleteDayMessage);
                builder.setPositiveButton(R.string.cfDelete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the day from the shared plan list and pops one entry to leave
                        // this screen.
                        days.remove(day);
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
                builder.setNegativeButton(R.string.cfCancel, null);
                builder.create().show();
            }
        });

        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The "add" footer is the row just after the last entry.
        if (position < scheduledActivities.size()) {
            Bundle args = new Bundle();
            // The existing entry object is passed, so its result can be matched in the list by
            // contains and remove.
            args.putSerializable("scheduledActivity", scheduledActivities.get(position));
            backStackRecordName = replaceFragmentForResult(ScheduledActivityFragment.class, args,
                    FRAGMENT_SCHEDULED_ACTIVITY);
        }
        else {
            backStackRecordName = replaceFragmentForResult(BrowseActivitiesFragment.class, Bundle.EMPTY,
                    FRAGMENT_BROWSE_ACTIVITIES);
        }
    }

    @Override
    public void onReceiveResult(int requestCode, Bundle result) {
        if (requestCode == FRAGMENT_BROWSE_ACTIVITIES) {
            // The picked activity opens a new entry; backStackRecordName stays the browse record,
            // so one inclusive pop later removes both.
            Bundle args = new Bundle();
            // The activity chosen in the browser is handed on; no entry object exists yet.
            args.putSerializable("activity", result.getSerializable("activity"));
            replaceFragmentForResult(ScheduledActivityFragment.class, args, FRAGMENT_SCHEDULED_ACTIVITY);
        }
        else if (requestCode == FRAGMENT_SCHEDULED_ACTIVITY) {
            ScheduledActivity scheduledActivity = (ScheduledActivity) result.getSerializable("scheduledActivity");
            // Code 1 keeps the entry and adds it only if the list does not already contain it, so
            // an edited entry is not added twice; code 2 removes it; any other code leaves the
            // list unchanged. In each case the stack then pops back to this day.
            switch (result.getInt("com.soldaria.caloriecounter.extra.RESULT_CODE")) {
                case 1:
                    if (!scheduledActivities.contains(scheduledActivity)) {
                        scheduledActivities.add(scheduledActivity);
                    }
                    break;
                case 2:
                    scheduledActivities.remove(scheduledActivity);
                    break;
                default:
                    break;
            }
            getActivity().getSupportFragmentManager().popBackStack(backStackRecordName,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Row: activity name, then start time and duration as hh:mm.
     */
    class ScheduledActivityAdapter extends ArrayAdapter<ScheduledActivity> {

        ScheduledActivityAdapter() {
            super(getActivity(), R.layout.list_item_two_lines, scheduledActivities);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when given; otherwise a new one is inflated.
            TwoLinesListItem view = (TwoLinesListItem) convertView;
            if (view == null) {
                view = (TwoLinesListItem) LayoutInflater.from(getActivity())
                        .inflate(R.layout.list_item_two_lines, parent, false);
            }
            ScheduledActivity item = getItem(position);
            view.setPrimaryText(item.activity.name);

            // Only the hour and minute are set, for %tR, which prints HH:mm. Duration is in
            // minutes, so a 7:05 start lasting 95 minutes reads "07:05, 01:35".
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, item.timeHour);
            time.set(Calendar.MINUTE, item.timeMinute);
            view.setSecondaryText(String.format("%1$tR, %2$02d:%3$02d", time,
                    item.duration / 60, item.duration % 60));
            return view;
        }
    }
}
