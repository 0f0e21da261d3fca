/*
 * Lists the blood sugar values stored for the fragment's date. Tapping a row deletes that value,
 * and a footer row opens AddBloodSugarFragment. onCreate loads the values from BloodSugarDao into
 * an in-memory list, which the inner adapter renders. Values are kept in mmol and converted to mg
 * only for display under an imperial profile. The add screen is opened with request code 8.
 * onReceiveResult pops the record saved in backStackRecordName, stores the returned entity and
 * inserts it into the list by time.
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
import com.soldaria.caloriecounter.db.dao.BloodSugarDao;
import com.soldaria.caloriecounter.db.entities.BloodSugar;
import com.soldaria.caloriecounter.db.masterdata.MeasurementSystem;
import com.soldaria.caloriecounter.util.MeasuresConverter;
import com.soldaria.caloriecounter.util.ui.TabFragment;
import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BloodSugarsFragment extends TabFragment implements AdapterView.OnItemClickListener {

	private final static String TAG = BloodSugarsFragment.class.getSimpleName();

	private ListView bloodSugarsListView;
	/**
	 * Backing list for the adapter: list index i is row i, and the footer row sits at position
	 * size().
	 */
	private List<BloodSugar> bloodSugars;
	private BloodSugarDao bloodSugarDao;
	/**
	 * Name returned by replaceFragmentForResult; onReceiveResult later uses it to pop the add
	 * screen.
	 */
	private String backStackRecordName;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			bloodSugarDao = getHelper().getBloodSugarDao();
			bloodSugars = bloodSugarDao.findByDate(getDate());
		} catch (final SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		// Falls back to an empty list when the query threw or returned null, so the adapter and
		// click handler never see null.
		if (bloodSugars == null) {
			bloodSugars = new ArrayList<>();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		final View rootView = inflateView(inflater, R.layout.fragment_blood_sugars, container, false);

		final TextView addButton = (TextView) inflater.inflate(R.layout.list_item_add, null);
		addButton.setText(R.string.button_add_dimension_values);
		bloodSugarsListView = (ListView) rootView.findViewById(android.R.id.list);
		// The footer is added before setAdapter and comes after every item, so tapping it gives a
		// position equal to bloodSugars.size().
		bloodSugarsListView.addFooterView(addButton);
		bloodSugarsListView.setAdapter(new BloodSugarAdapter());
		bloodSugarsListView.setOnItemClickListener(this);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows whenever the fragment resumes. getView reads the profile's measurement
		// system at draw time, so the rows follow the current unit.
		bloodSugarsListView.invalidateViews();
	}

	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
		if(position == bloodSugars.size()) {
			// footer "add" item: request code 8 identifies the add-blood-sugar result
			backStackRecordName = replaceFragmentForResult(AddBloodSugarFragment.class, Bundle.EMPTY, 8);
		} else {
			try {
				// Any row other than the footer deletes that value from the database and from the
				// list.
				bloodSugarDao.delete(bloodSugars.get(position));
			} catch (final SQLException e) {
				Log.e(TAG, e.getMessage(), e);
			}
			bloodSugars.remove(position);
			bloodSugarsListView.invalidateViews();
		}
	}

	@Override
	public void onReceiveResult(final int requestCode, final Bundle result) {
		if(requestCode == 8) {
			final BloodSugar bloodSugar = (BloodSugar) result.getSerializable("com.soldaria.caloriecounter.extra.BLOOD_SUGAR");
			try {
				// 1 = pop inclusive of the named record
				getActivity().getSupportFragmentManager().popBackStack(backStackRecordName, 1);
				bloodSugarDao.createOrUpdate(bloodSugar);
				// Inserts the value before the first one with a later date. For example, 10:00
				// into [08:00, 12:00] stops at index 1. Equal times go after existing ones,
				// because before is false for them.
				int index = 0;
				for (final BloodSugar curSugar : bloodSugars) {
					if(bloodSugar.date.before(curSugar.date)) {
						bloodSugars.add(index, bloodSugar);
						break;
					}
					++index;
				}
				// After an insert, index is below the grown size. So this appends only when the
				// loop found no later date, e.g. 13:00 into [08:00, 12:00] ends at index 2.
				if(index == bloodSugars.size()) {
					bloodSugars.add(bloodSugar);
				}
				bloodSugarsListView.invalidateViews();
			} catch (final SQLException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}


	private class BloodSugarAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bloodSugars.size();
		}

		@Override
		public Object getItem(final int position) {
			return bloodSugars.get(position);
		}

		@Override
		public long getItemId(final int position) {
			// Row ids are the entities' database ids.
			return bloodSugars.get(position).id;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			TwoLinesListItem view = (TwoLinesListItem) convertView;
			if (view == null) {
				view = (TwoLinesListItem) LayoutInflater.from(getActivity())
						.inflate(R.layout.list_item_two_lines, parent, false);
			}
			final BloodSugar item = (BloodSugar) getItem(position);
			// Stored mmol values are shown as is, or through MeasuresConverter.mgFromMmol for
			// imperial profiles, formatted with one decimal place.
			view.setPrimaryText(
					String.format("%.1f", getHelper().getCurrentProfile().measurementSystem == MeasurementSystem.IMPERIAL ? MeasuresConverter.mgFromMmol(item.sugar) : item.sugar)
			);
			view.setSecondaryText(String.format(getString(R.string.time_format), item.date));
			view.setImage(R.drawable.ic_del);
			return view;
		}
	}
}
