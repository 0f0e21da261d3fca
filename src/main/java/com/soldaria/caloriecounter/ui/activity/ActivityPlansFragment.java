/*
 * Lists the stored activity plans with an add row after them, and opens AddActivityPlanFragment to
 * create a plan or to edit the tapped one. onCreate asks the DAO whether any plan exists.
 * onCreateView then either opens the editor at once, when there are none, or reloads every plan
 * into the shared plans list that PlanAdapter displays. Taps on a plan are told apart from taps on
 * the add footer by position, because the footer sits right after the last plan.
 */
package com.soldaria.caloriecounter.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.dao.ActivityPlanDao;
import com.soldaria.caloriecounter.db.entities.ActivityPlan;
import com.soldaria.caloriecounter.util.ui.TabFragment;
import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ActivityPlansFragment extends TabFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "ActivityPlans";

    /**
     * Backing list handed to PlanAdapter and read by ActivityPlanAdapter; it is refilled in place
     * so the adapters see new contents without being replaced.
     */
    private final List<ActivityPlan> plans = new ArrayList<>();
    private ActivityPlanDao activityPlanDao;

    private ListView listView;
    /**
     * Set once in onCreate and cleared after the first redirect, so coming back to this fragment
     * shows the list instead of opening the editor again.
     */
    private boolean initiallyPlansListIsEmpty = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            activityPlanDao = getHelper().getActivityPlanDao();
            // If this query throws, the flag stays false and the list is loaded instead.
            initiallyPlansListIsEmpty = activityPlanDao.isEmptyPlans();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflateView(inflater, R.layout.fragment_activity_plans, container, false);
        TextView addButton = (TextView) inflater.inflate(R.layout.list_item_add, null);
        addButton.setText(R.string.button_add_activity_plan);

        listView = (ListView) root.findViewById(android.R.id.list);
        // The add row follows the plan rows, so with N plans it sits at position N.
        listView.addFooterView(addButton);
        listView.setAdapter(new PlanAdapter());
        listView.setOnItemClickListener(this);

        if (initiallyPlansListIsEmpty) {
            // An empty bundle has no "activityPlan" entry, which AddActivityPlanFragment.onCreate
            // treats as creating a new plan, so a user without plans lands straight in the editor.
            replaceFragment(AddActivityPlanFragment.class, Bundle.EMPTY,
                    "rootBackStack");
            initiallyPlansListIsEmpty = false;
        } else {
            try {
                List<ActivityPlan> newPlans = activityPlanDao.findAll();
                // Cleared and refilled rather than reassigned because PlanAdapter holds this same
                // list object.
                plans.clear();
                plans.addAll(newPlans);
                listView.invalidateViews();
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // With N plans, rows 0 to N-1 are plans and position N is the add footer; for example,
        // with 3 plans a tap at position 3 opens an empty editor.
        if (position == plans.size()) {
            replaceFragment(AddActivityPlanFragment.class, Bundle.EMPTY,
                    "rootBackStack");
        } else {
            Bundle args = new Bundle();
            ActivityPlan plan = (ActivityPlan) adapterView.getItemAtPosition(position);
            // Passing the tapped plan under "activityPlan" puts the editor in edit mode, which
            // also shows its delete button.
            args.putSerializable("activityPlan", plan);
            replaceFragment(AddActivityPlanFragment.class, args,
                    "rootBackStack");
        }
    }

    class PlanAdapter extends ArrayAdapter<ActivityPlan> {

        PlanAdapter() {
            super(getActivity(), R.layout.list_item_text, plans);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            final ActivityPlan plan = getItem(position);
            view.setText(plan.name);
            // Only activated plans get the right-hand icon; passing 0 clears an icon left over on
            // a recycled row.
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, plan.activated ?
                    R.drawable.ic_activated : 0, 0);
            return view;
        }
    }

    /**
     * Two-line variant of the plan row: the name on top, and below it the activated or deactivated
     * label and the start date joined as "label | date".
     */
    class ActivityPlanAdapter extends BaseAdapter {

        private final DateFormat dateFormat = new SimpleDateFormat(
                getString(R.string.calendar_date_format));

        @Override
        public int getCount() {
            return plans.size();
        }

        @Override
        public Object getItem(int position) {
            return plans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The plan's id serves as the row id.
            return plans.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TwoLinesListItem view = (TwoLinesListItem) convertView;
            // Reuses a recycled row when one is given and inflates a new one otherwise.
            if (view == null) {
                view = (TwoLinesListItem) LayoutInflater.from(getActivity())
                        .inflate(R.layout.list_item_two_lines, parent, false);
            }

            ActivityPlan plan = (ActivityPlan) getItem(position);
            view.setPrimaryText(plan.name);

            int labelResId = plan.activated ? R.string.label_activated : R.string.label_deactivated;
            view.setSecondaryText(String.format("%1$s | %2$s",
                    getActivity().getString(labelResId),
                    dateFormat.format(plan.startDate)));

            return view;
        }
    }

}
