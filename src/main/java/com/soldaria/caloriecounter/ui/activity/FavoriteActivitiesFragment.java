/*
 * Shows the favorite activities in a list and hands the tapped one back as a result. The DAOs are
 * fetched in onCreate, and the list view and its adapter are built in onCreateView. onStart
 * reloads the shared activities list, which the adapter reads directly, so each return to the
 * fragment shows fresh data. A tap puts the chosen Activity under the key "activity" in a Bundle
 * passed to setResult.
 */
package com.soldaria.caloriecounter.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.dao.ActivityDao;
import com.soldaria.caloriecounter.db.dao.FavoriteActivityDao;
import com.soldaria.caloriecounter.db.entities.Activity;
import com.soldaria.caloriecounter.util.ui.TabFragment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FavoriteActivitiesFragment extends TabFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "FavoriteActivities";
    private ActivityDao activityDao;
    private FavoriteActivityDao favoriteActivityDao;
    /**
     * Backing list shared with ActivitiesAdapter. It is cleared and refilled in place rather than
     * replaced, because the adapter holds this same instance.
     */
    private final List<Activity> activities = new ArrayList<Activity>();
    private ListView listView;
    private Activity currentActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            activityDao = getHelper().getActivityDao();
            favoriteActivityDao = getHelper().getFavoriteActivityDao();
        } catch (SQLException e) {
            // A failed lookup is only logged, and both DAO fields stay null.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // In the fragment lifecycle this runs after onCreateView, so listView and its adapter
        // already exist when refreshActivities casts the adapter and notifies it.
        refreshActivities();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflateView(inflater, R.layout.fragment_favorite_activities, container, false);

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(new ActivitiesAdapter());
        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The item comes from the adapter, which reads the activities list, so the position maps
        // to the entry last loaded by refreshActivities.
        currentActivity = (Activity) adapterView.getItemAtPosition(position);
        Bundle result = new Bundle();
        result.putSerializable("activity", currentActivity);
        setResult(result);
    }

    private void refreshActivities() {
        activities.clear();
        try {
            // If the query fails, the list stays empty after the clear above, and the adapter is
            // still notified so old rows disappear.
            activities.addAll(activityDao.findAllFavorites(favoriteActivityDao));
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
    }

    class ActivitiesAdapter extends ArrayAdapter<Activity> {
        ActivitiesAdapter() {
            super(getActivity(), R.layout.list_item_text, activities);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView inflates or reuses a list_item_text row and fills it with the item's
            // toString; that text is then replaced by the activity name.
            TextView view = (TextView) super.getView(position, convertView, parent);
            Activity item = getItem(position);
            view.setText(item.name);
            return view;
        }
    }
}
