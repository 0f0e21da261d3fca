/*
 * Lists the blood pressure readings stored for the fragment's date. Tapping a row deletes that
 * reading, and a footer row opens AddBloodPressureFragment. onCreate loads the readings from
 * BloodPressureDao into an in-memory list, which the inner adapter renders. Deletions and
 * additions change both the DAO and that list, then invalidate the ListView so the rows redraw.
 * The add screen is opened with request code 7. Its result arrives in onReceiveResult, which pops
 * the back stack record saved in backStackRecordName before storing the reading.
 */
package com.soldaria.caloriecounter.ui.diary;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.dao.BloodPressureDao;
import com.soldaria.caloriecounter.db.entities.BloodPressure;
import com.soldaria.caloriecounter.util.ui.TabFragment;
import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BloodPressuresFragment extends TabFragment
		implements AdapterView.OnItemClickListener {

	private final static String TAG = BloodPressuresFragment.class.getSimpleName();

	private ListView bloodPressuresListView;
	/**
	 * Backing list for the adapter: list index i is row i, and the footer row sits at position
	 * size().
	 */
	private List<BloodPressure> bloodPressures;
	private BloodPressureDao bloodPressureDao;
	/**
	 * Name returned by replaceFragmentForResult; onReceiveResult later uses it to pop the add
	 * screen.
	 */
	private String backStackRecordName;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			bloodPressureDao = getHelper().getBloodPressureDao();
			bloodPressures = bloodPressureDao.findByDate(getDate());
		} catch (final SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		// Falls back to an empty list when the query threw or returned null, so the adapter and
		// click handler never see null.
		if (bloodPressures == null) {
			bloodPressures = new ArrayList<>();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		final View rootView = inflateView(inflater, R.layout.fragment_blood_pressures, container, false);

		final TextView addButton = (TextView) inflater.inflate(R.layout.list_item_add, null);
		addButton.setText(R.string.button_add_dimension_values);
		bloodPressuresListView = (ListView) rootView.findViewById(android.R.id.list);
		// The footer is added before setAdapter, as older ListView versions require, and it comes
		// after every item.
		bloodPressuresListView.addFooterView(addButton);
		bloodPressuresListView.setAdapter(new BloodPressureAdapter());
		bloodPressuresListView.setOnItemClickListener(this);

		return rootView;
	}


	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
		if(position == bloodPressures.size()) {
			// footer "add" item: request code 7 identifies the add-blood-pressure result
			backStackRecordName = replaceFragmentForResult(AddBloodPressureFragment.class, Bundle.EMPTY, 7);
		} else {
			try {
				// Any row other than the footer deletes that reading from the database and from
				// the list.
				bloodPressureDao.delete(bloodPressures.get(position));
			} catch (final SQLException e) {
				Log.e(TAG, e.getMessage(), e);
			}
			bloodPressures.remove(position);
			bloodPressuresListView.invalidateViews();
		}
	}

	@Override
	public void onReceiveResult(final int requestCode, final Bundle result) {
		if(requestCode == 7) {
			final BloodPressure bloodPressure = (BloodPressure) result.getSerializable("com.soldaria.caloriecounter.extra.BLOOD_PRESSURE");
			try {
				// 1 = pop inclusive of the named record
				getActivity().getSupportFragmentManager().popBackStack(backStackRecordName, 1);
				bloodPressureDao.createOrUpdate(bloodPressure);
				// Inserts the reading before the first one with a later date. For example, 10:00
				// into [08:00, 12:00] stops at index 1. An equal time is not before, so the new
				// entry goes after existing ones at the same time.
				int index = 0;
				for (final BloodPressure curPressure : bloodPressures) {
					if(bloodPressure.date.before(curPressure.date)) {
						bloodPressures.add(index, bloodPressure);
						break;
					}
					++index;
				}
				// After an insert, index is always below the grown size. So this appends only when
				// no later date was found: 13:00 into [08:00, 12:00] ends with index 2 and is
				// appended.
				if(index == bloodPressures.size()) {
					bloodPressures.add(bloodPressure);
				}
				bloodPressuresListView.invalidateViews();
			} catch (final SQLException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}


	private class BloodPressureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bloodPressures.size();
		}

		@Override
		public Object getItem(final int position) {
			return bloodPressures.get(position);
		}

		@Override
		public long getItemId(final int position) {
			// Row ids are the entities' database ids.
			return bloodPressures.get(position).id;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			TwoLinesListItem view = (TwoLinesListItem) convertView;
			if (view == null) {
				view = (TwoLinesListItem) LayoutInflater.from(getActivity())
						.inflate(R.layout.list_item_two_lines, parent, false);
			}
			final BloodPressure item = (BloodPressure) getItem(position);
			view.setPrimaryText(item.high + " / " + item.low);
			view.setSecondaryText(String.format(getString(R.string.time_format), item.date));
			view.setImage(R.drawable.ic_del);
			return view;
		}
	}
}
