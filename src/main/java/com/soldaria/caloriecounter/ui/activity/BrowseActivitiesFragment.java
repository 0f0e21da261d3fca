/*
 * Shows every activity, sorted and grouped into sections, and returns the one the user taps to
 * whichever screen opened this fragment for a result. Search, favorites and quick add open their
 * own screens under SELECT_ACTIVITY, and whatever result they send back is passed straight on. The
 * list is reloaded from the DAO each time the fragment starts.
 */
package com.soldaria.caloriecounter.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.dao.ActivityDao;
import com.soldaria.caloriecounter.db.entities.Activity;
import com.soldaria.caloriecounter.util.adapter.SectionedAdapter;
import com.soldaria.caloriecounter.util.ui.TabFragment;

import java.sql.SQLException;
import java.util.ArrayList;

public class BrowseActivitiesFragment extends TabFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "BrowseActivities";

    /**
     * Request code for every sub-screen opened from here; onReceiveResult forwards the results
     * that carry it.
     */
    public static final int SELECT_ACTIVITY = 1;

    /**
     * Shared with SectionedAdapter and handed to the search screen; refreshActivities refills it
     * in place.
     */
    private final ArrayList<Activity> allActivities = new ArrayList<Activity>();

    private ListView listView;
    private ActivityDao activityDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            activityDao = getHelper().getActivityDao();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateView, so listView already exists here; the list is reloaded
        // on every start, including when this fragment comes back to the foreground.
        refreshActivities();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflateView(inflater, R.layout.fragment_browse_activities,
                container, false);

        listView = (ListView) root.findViewById(android.R.id.list);
        listView.setFastScrollEnabled(true);
        listView.setAdapter(new SectionedAdapter(getActivity(), allActivities,
                R.layout.list_item_text, R.layout.list_item_activity_section_header));
        listView.setOnItemClickListener(this);

        View searchButton = root.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // Hands the list already loaded here to the search screen.
                args.putSerializable("allActivities", allActivities);
                replaceFragmentForResult(SearchActivitiesFragment.class, args, SELECT_ACTIVITY);
            }
        });

        View favoritesButton = root.findViewById(R.id.favoritesButton);
        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragmentForResult(FavoriteActivitiesFragment.class, Bundle.EMPTY,
                        SELECT_ACTIVITY);
            }
        });

        View quickAddButton = root.findViewById(R.id.quickAddButton);
        quickAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragmentForResult(QuickAddActivityFragment.class, Bundle.EMPTY,
                        SELECT_ACTIVITY);
            }
        });

        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        final Bundle args = new Bundle();
        SectionedAdapter.SectionedObject sectionedObject = (SectionedAdapter.SectionedObject) adapterView
                .getItemAtPosition(position);
        // Each list item is a SectionedObject wrapper; the Activity is unwrapped before it is
        // returned as the "activity" result.
        Activity activity = (Activity) sectionedObject.getObject();
        args.putSerializable("activity", activity);
        setResult(args);
    }

    @Override
    public void onReceiveResult(int requestCode, Bundle result) {
        // Only SELECT_ACTIVITY results are forwarded; other request codes are ignored.
        switch (requestCode) {
            case SELECT_ACTIVITY:
                setResult(result);
                break;
        }
    }

    /**
     * Reloads the sorted list of all activities and refreshes the view.
     */
    private void refreshActivities() {
        // Cleared first, so a failed query leaves an empty list rather than stale entries.
        allActivities.clear();
        try {
            allActivities.addAll(activityDao.findAllSorted());
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        // No header or footer is added to this list, so getAdapter returns the SectionedAdapter
        // itself for the notify call above; invalidateViews then redraws the visible rows.
        listView.invalidateViews();
    }
}
