/*
 * Creates or edits a diet with its days and the foods scheduled on each day. onCreate fills the
 * diet, the days list and scheduledFoodsMap, which holds a separate food list for each day. The
 * view's items write changes straight into diet, and the day list opens DietDayFragment with these
 * shared lists. Saving runs in one transaction that compares stored days and foods with the edited
 * ones by id, deleting missing rows and creating or updating the rest. Deleting asks for
 * confirmation first.
 */
package com.soldaria.caloriecounter.ui.food;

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
import com.soldaria.caloriecounter.db.dao.OwnDietDao;
import com.soldaria.caloriecounter.db.dao.OwnDietDayDao;
import com.soldaria.caloriecounter.db.dao.ScheduledFoodDao;
import com.soldaria.caloriecounter.db.entities.Entity;
import com.soldaria.caloriecounter.db.entities.OwnDiet;
import com.soldaria.caloriecounter.db.entities.OwnDietDay;
import com.soldaria.caloriecounter.db.entities.ScheduledFood;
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

public class AddDietFragment extends TabFragment implements AdapterView.OnItemClickListener {
	public static final String TAG = "AddDiet";

	private OwnDiet diet;
	private TwoLinesListItem nameItem;
	private TwoLinesListItem startDateItem;
	private LabeledCheckBoxItem activeItem;
	private LabeledCheckBoxItem repeatItem;
	private ListView listView;

	private OwnDietDao ownDietDao;
	private OwnDietDayDao ownDietDayDao;
	private ScheduledFoodDao scheduledFoodDao;

	private DateFormat dateFormat;
	/**
	 * True when the arguments carry no "ownDiet"; it hides the delete button and makes delete skip
	 * the database.
	 */
	private boolean createMode = false;
	/**
	 * Backing list of DayAdapter, so adding a day here shows up in the list; on save it is the
	 * edited set of days merged against the stored ones.
	 */
	private final ArrayList<OwnDietDay> days = new ArrayList<OwnDietDay>();
	/**
	 * Looked up with the same day objects held in days; onCreate and onItemClick put an entry for
	 * each day they add, so mergeDays can get the edited foods for every day.
	 */
	private final Map<OwnDietDay, ArrayList<ScheduledFood>> scheduledFoodsMap = new HashMap<OwnDietDay, ArrayList<ScheduledFood>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A failure here is only logged, and the fragment goes on creating itself.
		try {
			ownDietDao = getHelper().getOwnDietDao();
			ownDietDayDao = getHelper().getOwnDietDayDao();
			scheduledFoodDao = getHelper().getScheduledFoodDao();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}

		dateFormat = new SimpleDateFormat(getString(R.string.calendar_date_format));
		Bundle fragmentArguments = getArguments();
		if (fragmentArguments != null) {
			diet = (OwnDiet) fragmentArguments.getSerializable("ownDiet");
			createMode = (diet == null);
			// A new diet starts active, not repeating, without a name, starting now, with one
			// empty day.
			if (createMode) {
				diet = new OwnDiet();
				diet.activated = true;
				diet.periodic = false;
				diet.name = null;
				diet.startDate = new Date();

				days.add(new OwnDietDay());
			} else {
				days.addAll(diet.getDays());
			}

			// Each day's foods are copied into a new list, so adding or removing foods while
			// editing leaves the day's own collection alone until save; a null collection becomes
			// an empty list.
			for (final OwnDietDay day : days) {
				final Collection<ScheduledFood> foods = day.getFoods();
				final ArrayList<ScheduledFood> collection = foods == null ? new ArrayList<ScheduledFood>()
						: new ArrayList<ScheduledFood>(foods);
				scheduledFoodsMap.put(day, collection);
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflateView(inflater, R.layout.fragment_diet, container, false);

		nameItem = (TwoLinesListItem) rootView.findViewById(R.id.dietNameItem);
		// Non-null values go to both the displayed text and diet.name; a null value changes
		// nothing.
		nameItem.setEditorCallback(new EditorCallback() {

			@Override
			public int valueChanged(final TwoLinesListItem item, final Object value, final boolean withCheck) {
				if (value != null) {
					String name = value.toString();
					item.setSecondaryText(name);
					diet.name = name;
				}
				return 0;
			}
		});
		if (diet.name != null) {
			nameItem.setValue(diet.name);
		}

		startDateItem = (TwoLinesListItem) rootView.findViewById(R.id.startDateItem);
		// Same pattern as the name item, with the date shown through the calendar format loaded in
		// onCreate.
		startDateItem.setEditorCallback(new EditorCallback() {

			@Override
			public int valueChanged(final TwoLinesListItem item, final Object value, final boolean withCheck) {
				if (value != null) {
					Date date = (Date) value;
					item.setSecondaryText(dateFormat.format(date));
					diet.startDate = date;
				}
				return 0;
			}
		});
		startDateItem.setValue(diet.startDate);

		activeItem = (LabeledCheckBoxItem) rootView.findViewById(R.id.activateItem);
		activeItem.setChecked(diet.activated);
		activeItem.setOnCheckedChangeListener(new LabeledCheckBoxItem.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final CheckedTextView buttonView, final boolean checked) {
				diet.activated = checked;
			}
		});

		repeatItem = (LabeledCheckBoxItem) rootView.findViewById(R.id.repeatItem);
		repeatItem.setChecked(diet.periodic);
		repeatItem.setOnCheckedChangeListener(new LabeledCheckBoxItem.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final CheckedTextView buttonView, final boolean checked) {
				diet.periodic = checked;
			}
		});

		// Footer row placed after the days, so its position equals days.size(), which onItemClick
		// checks.
		final TextView addButton = (TextView) inflater.inflate(R.layout.list_item_add, null);
		addButton.setText(R.string.button_add_day);

		listView = (ListView) rootView.findViewById(android.R.id.list);
		// Older Android versions require the footer to be added before setAdapter.
		listView.addFooterView(addButton);
		listView.setAdapter(new DayAdapter());
		listView.setOnItemClickListener(this);

		final Button saveButton = (Button) rootView.findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new OnSaveListener());

		final Button deleteButton = (Button) rootView.findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(new OnDeleteListener());
		deleteButton.setVisibility(createMode ? View.GONE : View.VISIBLE);

		return rootView;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		Bundle additionArguments = new Bundle();
		additionArguments.putSerializable("days", days);

		OwnDietDay day;
		// The footer "add" item follows the last day
		if (position == days.size()) {
			day = new OwnDietDay();
			days.add(day);
			scheduledFoodsMap.put(day, new ArrayList<ScheduledFood>());
		} else {
			// getItemAtPosition accounts for the footer wrapper that ListView puts around the
			// adapter.
			day = (OwnDietDay) parent.getItemAtPosition(position);
		}

		additionArguments.putSerializable("day", day);
		// The editor gets the same food list object stored in scheduledFoodsMap for this day.
		additionArguments.putSerializable("scheduledFoods", scheduledFoodsMap.get(day));

		replaceFragment(DietDayFragment.class, additionArguments, null);
	}

	class DayAdapter extends ArrayAdapter<OwnDietDay> {

		DayAdapter() {
			super(getActivity(), R.layout.list_item_text, days);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) super.getView(position, convertView, parent);
			// Rows are labelled by 1-based position, so removing a day renumbers the ones after
			// it.
			view.setText(getString(R.string.label_day_name_format, position + 1));
			return view;
		}
	}

	class OnSaveListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A null, empty or whitespace-only name shows a toast and saves nothing.
			if (diet.name != null && diet.name.trim().length() != 0) {

				try {
					saveDietCascaded();
					// The screen is left only after the transaction succeeds; on SQLException the
					// error is logged and the user stays here.
					getActivity().getSupportFragmentManager().popBackStack();
				} catch (SQLException e) {
					Log.e(TAG, "Unable to save ActivityPlan cascaded", e);
				}
			} else {
				Toast.makeText(getActivity(), R.string.message_input_name, Toast.LENGTH_SHORT).show();
			}
		}

		void saveDietCascaded() throws SQLException {
			// Any exception thrown inside call rolls back every write below, including the
			// deactivation of the other diet.
			TransactionManager.callInTransaction(getHelper().getConnectionSource(), new Callable<TransactionManager>() {

				@Override
				public TransactionManager call() throws Exception {
					// Only one diet may be active at a time
					if (diet.activated) {
						final OwnDiet activeDiet = ownDietDao.findActive();
						// The id check keeps an already active diet that is being re-saved from
						// being switched off.
						if (activeDiet != null && (activeDiet.id != diet.id)) {
							activeDiet.activated = false;
							ownDietDao.update(activeDiet);
						}
					}

					// The diet is written before its days, so each day can point to the stored
					// diet.
					ownDietDao.createOrUpdate(diet);

					// diet.getDays() is the stored set of days; for a new diet it may be null,
					// which means there is nothing to delete.
					final Collection<OwnDietDay> oldDays = diet.getDays() == null ? Collections
							.<OwnDietDay> emptyList() : diet.getDays();
					mergeDays(oldDays, days);

					return null;
				}
			});
		}

		/**
		 * Merges old and new objects (remove deleted).
		 *
		 * @param old
		 *            persisted objects
		 * @param update
		 *            changed objects
		 */
		void mergeDays(final Collection<OwnDietDay> old, final Collection<OwnDietDay> update) throws SQLException {

			// Stored days whose id is missing from the edited list are deleted. For example,
			// stored ids {1,2,3} and edited ids {1,3} delete only day 2.
			for (OwnDietDay oldDay : old) {
				if (!containsById(update, oldDay)) {
					ownDietDayDao.delete(oldDay);
				}
			}

			// Every edited day is linked to this diet and saved before its foods, so the foods can
			// reference it.
			for (OwnDietDay newDay : update) {
				newDay.ownDiet = diet;
				ownDietDayDao.createOrUpdate(newDay);

				final Collection<ScheduledFood> oldFoods = newDay.getFoods() == null ? Collections
						.<ScheduledFood> emptyList() : newDay.getFoods();
				// The day's stored foods are compared with the edited copy kept in
				// scheduledFoodsMap.
				mergeFoods(oldFoods, scheduledFoodsMap.get(newDay), newDay);
			}
		}

		void mergeFoods(final Collection<ScheduledFood> olds, final Collection<ScheduledFood> updates, OwnDietDay day)
				throws SQLException {

			// Same id-based rule as mergeDays: stored foods that are missing from the edited list
			// are deleted.
			for (final ScheduledFood oldSchedFood : olds) {
				if (!containsById(updates, oldSchedFood)) {
					scheduledFoodDao.delete(oldSchedFood);
				}
			}

			for (final ScheduledFood newFood : updates) {
				// Each remaining food is linked to its day and then created or updated.
				newFood.ownDietDay = day;
				scheduledFoodDao.createOrUpdate(newFood);
			}

		}

		/**
		 * Linear scan that matches only on getId(), so object identity and other fields are
		 * ignored.
		 */
		boolean containsById(final Collection<? extends Entity> updates, Entity entity) {
			boolean found = false;
			for (final Entity update : updates) {
				if (update.getId() == entity.getId()) {
					found = true;
					break;
				}
			}
			return found;
		}
	}

	class OnDeleteListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.cfDeleteTitle);

			builder.setMessage(R.string.cfDeleteDietMessage);
			builder.setPositiveButton(R.string.cfDelete, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// In create mode nothing is stored yet, so confirming only leaves the
						// screen.
						if (!createMode) {
							ownDietDao.delete(diet);
						}
						getActivity().getSupportFragmentManager().popBackStack();
					} catch (SQLException e) {
						Log.e(TAG, e.getMessage(), e);
					}
				}
			});
			// A null listener means Cancel just dismisses the dialog.
			builder.setNegativeButton(R.string.cfCancel, null);
			final AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
}
