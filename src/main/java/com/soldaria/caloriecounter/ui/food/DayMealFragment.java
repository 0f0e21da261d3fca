/*
 * Shows one meal of the selected day as a list of logged (active) and planned (scheduled) foods,
 * with a footer row that opens food search. A loader fetches the rows for the day and meal. Their
 * food details are then fetched asynchronously through FoodManager, matched back to the rows in
 * foodMap, and only then drawn. Taps and results from the search and details screens write
 * ActiveFood rows and restart the loader. The pending change is kept in actionMode,
 * processedActiveFoodId and the old snapshots, so the day log totals are adjusted once the next
 * details load completes. On the first load of an empty meal, food search opens by itself.
 */
package com.soldaria.caloriecounter.ui.food;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.common.ActionMode;
import com.soldaria.caloriecounter.dataprocessing.food.DayFoodLogProc;
import com.soldaria.caloriecounter.dataprocessing.food.FoodItem;
import com.soldaria.caloriecounter.dataprocessing.food.FoodItemRequest;
import com.soldaria.caloriecounter.dataprocessing.food.FoodManager;
import com.soldaria.caloriecounter.dataprocessing.food.OnLoadListener;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSBaseServing;
import com.soldaria.caloriecounter.db.dao.DayFoodLogDao;
import com.soldaria.caloriecounter.db.entities.ActiveFood;
import com.soldaria.caloriecounter.db.entities.BaseFood;
import com.soldaria.caloriecounter.db.entities.DayFoodLog;
import com.soldaria.caloriecounter.db.entities.ScheduledFood;
import com.soldaria.caloriecounter.db.masterdata.MealType;
import com.soldaria.caloriecounter.util.NetworkUtils;
import com.soldaria.caloriecounter.util.ui.BundledTabFragment;
import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class DayMealFragment extends BundledTabFragment implements AdapterView.OnItemClickListener,
		LoaderManager.LoaderCallbacks<List<DayMealFragment.WrappedFood>> {

	private static final int MINUTES_PER_HOUR = 60;
	public static final String TAG = DayMealFragment.class.getSimpleName();

	public static final int FRAGMENT_BROWSE_FOODS = 1;
	public static final int FRAGMENT_FOOD_DETAILS = 2;

	private MealType mealType;

	private String backStackRecordName;

	private ListView listView;

	/**
	 * Rows backing the adapter, replaced as a whole by each loader result. Row positions match
	 * list positions, and the add footer sits at index items.size().
	 */
	private final List<WrappedFood> items = new ArrayList<WrappedFood>();
	/**
	 * Keyed by the WrappedFood instances themselves. WrappedFood does not override equals or
	 * hashCode, so lookups only succeed for objects from the current items list, which is why the
	 * map is rebuilt after every details load.
	 */
	private Map<WrappedFood, FoodItem> foodMap = new HashMap<WrappedFood, FoodItem>();
	/**
	 * Snapshot of the tapped active food and its details, taken before the details screen opens,
	 * so its old values can be subtracted from the day log after an edit or delete.
	 */
	private FoodItem oldFoodItem;
	private BaseFood oldBaseFood;
	private FoodManager foodManager;
	private ProgressDialog spinner;
	/**
	 * The change still to be applied to the day log totals. It is null until the first change and
	 * goes back to VIEW once the change is applied.
	 */
	private ActionMode actionMode;
	/**
	 * Id of the active food just created, edited or deleted. After the reload it is used to find
	 * the row whose new values are added to the totals.
	 */
	private int processedActiveFoodId;
	/**true until the first load with the loader has finished*/
	private boolean firstStart = false;
	/**
	 * Set after a delete or update closes the details screen. The next result code 12 from that
	 * screen is then swallowed instead of resetting actionMode to VIEW before the reload has
	 * applied the change.
	 */
	private boolean isManualStopping = false;	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<List<WrappedFood>> onCreateLoader(int i, Bundle bundle) {
		if(!spinner.isShowing()){
			spinner.show();
		}
		// The spinner stays up until the details load succeeds or fails, or until an empty first
		// load dismisses it.
		return new FoodsLoader(getActivity(), getDate(), mealType);
	}

	@Override
	public void onLoadFinished(Loader<List<WrappedFood>> listLoader,
			List<WrappedFood> wrappedFoods) {
		items.clear();
		items.addAll(wrappedFoods);
		notifyItemsChanged();
		if(items.isEmpty()){
			spinner.dismiss();
			// Only the first load of an empty meal jumps straight to food search. A later empty
			// load still runs the details load with no requests, so a pending delete still reaches
			// the totals.
			if (firstStart) {
				// Posting defers the fragment replacement until this loader callback has returned,
				// because fragment transactions are not allowed inside onLoadFinished.
				new Handler().post(new Runnable() {			
					@Override
					public void run() {
						backStackRecordName = replaceFragmentForResult(FoodSearchFragment.class, Bundle.EMPTY, FRAGMENT_BROWSE_FOODS);
					}
				});	
				firstStart = false;
			} else {
				loadFoodsInfo();
				firstStart = false;	
			}
		} else {
			loadFoodsInfo();
			firstStart = false;
		}
	}

	@Override
	public void onLoaderReset(Loader<List<WrappedFood>> listLoader) {
		items.clear();
		listView.invalidateViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle bundle = getArguments();
		if (bundle != null) {
			mealType = (MealType) bundle.getSerializable("com.soldaria.caloriecounter.extra.MEAL_TYPE");
		}
		foodManager  = FoodManager.newInstance(getActivity(), getHelper());
		spinner = new ProgressDialog(getActivity());
		spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		spinner.setMessage(getActivity().getResources().getString(R.string.loading));
		firstStart = true;
	}

	@Override
	public void onDestroy() {
		// Dismissed here so the dialog window does not outlive the fragment's activity.
		spinner.dismiss();
		super.onDestroy();
	}

	private void notifyItemsChanged() {
		// The list has a footer, so ListView wraps the real adapter in a HeaderViewListAdapter.
		// The inner adapter must be unwrapped to be notified.
		final HeaderViewListAdapter adapter = (HeaderViewListAdapter) listView.getAdapter();
		((BaseAdapter) adapter.getWrappedAdapter()).notifyDataSetChanged();
	}

	private void loadFoodsInfo() {
		// Builds one request per row, in row order, carrying the id and the own and recipe flags
		// that isEqualFoods later matches on.
		List<FoodItemRequest> foodsRequests = convertToRequests(items);
		foodManager.foodItemsWithFoodId(foodsRequests, new OnFoodsLoadListener());
	}

	private List<FoodItemRequest> convertToRequests(List<WrappedFood> wrappedFoods) {
		List<FoodItemRequest> result = new ArrayList<FoodItemRequest>();
		for (WrappedFood food : wrappedFoods) {
			result.add(new FoodItemRequest(food.getFoodId(), food.isOwn(), food.isRecipe()));
		}
		return result;
	}
	
	/** Get day food log for current date. If no current day food log in database create it.*/
	private DayFoodLog getCurrentDayFoodLog(){
		DayFoodLog dayFoodLog = null;
		try {
			final DayFoodLogDao dfldao = getHelper().getDayFoodLogDao();
			// Returns null when a database call fails, and every caller checks for null and stops.
			dayFoodLog = dfldao.findByDate(getDate(), getHelper().getActiveFoodDao());
			if (dayFoodLog == null) {
				dayFoodLog = new DayFoodLog();
				dayFoodLog.date = getDate();
				dayFoodLog.setProfile(getHelper().getCurrentProfile());
				dfldao.create(dayFoodLog);
			}
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return dayFoodLog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflateView(inflater, R.layout.fragment_diet_day_meal, container, false);

		final TextView title = (TextView) rootView.findViewById(R.id.title);
		title.setText(getString(mealType.getNameResId()));

		final TextView addButton = (TextView) inflater.inflate(R.layout.list_item_add, null);
		addButton.setText(R.string.button_add_food);

		listView = (ListView) rootView.findViewById(android.R.id.list);
		// The footer is added before setAdapter, which is what creates the HeaderViewListAdapter
		// wrapper that notifyItemsChanged expects.
		listView.addFooterView(addButton);
		listView.setAdapter(new ActiveFoodAdapter());
		listView.setOnItemClickListener(this);

		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Positions from 0 to items.size() - 1 are food rows. The position after them is the add
		// footer.
		if (position < items.size()) {
			final WrappedFood wrappedFood = (WrappedFood) adapterView.getItemAtPosition(position);
			// A tapped scheduled row becomes a new active food, logged at once at its planned hour
			// and minute on the shown date. For example, a food planned for 08:30 is logged at
			// 08:30 of this fragment's date.
			if (wrappedFood.activeFood == null) {
				//scheduled food
				final ActiveFood activeFood = new ActiveFood();
				activeFood.isRecipe = wrappedFood.isRecipe();
				activeFood.isOwn = wrappedFood.isOwn();
				activeFood.servingId = wrappedFood.getServingId();
				activeFood.foodId = wrappedFood.getFoodId();
				activeFood.numberOfUnits = wrappedFood.getNumberOfUnits();
				activeFood.mealType = wrappedFood.getMealType();
				final Calendar calendar = Calendar.getInstance();
				calendar.setTime(getDate());
				calendar.set(Calendar.HOUR_OF_DAY, wrappedFood.getDateCalendar().get(Calendar.HOUR_OF_DAY));
				calendar.set(Calendar.MINUTE, wrappedFood.getDateCalendar().get(Calendar.MINUTE));
				activeFood.date = calendar.getTime();
				activeFood.dayFoodLog = getCurrentDayFoodLog();			
				if (activeFood.dayFoodLog == null) {
					return;
				}
				try {
					final DayFoodLogProc dayFoodLogProc = new DayFoodLogProc(getHelper().getDayFoodLogDao());
					final FoodItem foodItem = foodMap.get(wrappedFood);
					// The totals are added here directly and not through actionMode, so the update
					// pass after the reload does not add them again.
					dayFoodLogProc.addFoodToLog(activeFood.dayFoodLog, activeFood, foodItem);
					getHelper().getActiveFoodDao().create(activeFood);
					getLoaderManager().restartLoader(0, null, this);
				} catch (SQLException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			} else {
				//active food
				oldFoodItem = foodMap.get(wrappedFood);	
				oldBaseFood = BaseFood.newInstance(wrappedFood.activeFood);
				final Bundle bundle = new Bundle();
				bundle.putSerializable("com.soldaria.caloriecounter.extra.BASE_FOOD", wrappedFood.activeFood);
				bundle.putSerializable("com.soldaria.caloriecounter.extra.ACTION_MODE", ActionMode.EDIT);
				backStackRecordName = replaceFragmentForResult(wrappedFood.activeFood.isRecipe ? RecipeDetailsFragment.class
						: FoodDetailsFragment.class, bundle, FRAGMENT_FOOD_DETAILS);
			}
		} else {
			backStackRecordName = replaceFragmentForResult(FoodSearchFragment.class, Bundle.EMPTY, FRAGMENT_BROWSE_FOODS);
		}
	}

	@Override
	public void onReceiveResult(int requestCode, Bundle bundle) {
		super.onReceiveResult(requestCode, bundle);
		final int resultCode = bundle.getInt("com.soldaria.caloriecounter.extra.RESULT_CODE");
		final BaseFood baseFood = (BaseFood) bundle.getSerializable("com.soldaria.caloriecounter.extra.BASE_FOOD");
		switch (requestCode) {
		//request browse foods results
		case FRAGMENT_BROWSE_FOODS:
			switch (resultCode) {
			// Result code 11 turns the returned food into an active food for this meal. The food
			// is moved onto the shown date, keeping its own hour and minute, then saved and marked
			// as a NEW change for the next totals update.
			case 11:
				if (baseFood != null) {
					final ActiveFood activeFood = new ActiveFood(baseFood);
					activeFood.mealType = mealType;
					final Calendar activeFoodCalendar = Calendar.getInstance();
					activeFoodCalendar.setTime(activeFood.date);				
					final Calendar calendar = Calendar.getInstance();
					calendar.setTime(getDate());
					calendar.set(Calendar.HOUR_OF_DAY, activeFoodCalendar.get(Calendar.HOUR_OF_DAY));
					calendar.set(Calendar.MINUTE, activeFoodCalendar.get(Calendar.MINUTE));
					activeFood.date = calendar.getTime();
					activeFood.dayFoodLog = getCurrentDayFoodLog();

					try {
						if (activeFood.dayFoodLog != null) {
							getHelper().getActiveFoodDao().create(activeFood);
							processedActiveFoodId = activeFood.getId();
							actionMode = ActionMode.NEW;
						}
					} catch (SQLException e) {
						Log.e(TAG, e.getMessage(), e);
					}
				}
				// update list
				getLoaderManager().restartLoader(0, null, this); 
				//close browse foods fragment
				getActivity().getSupportFragmentManager().popBackStack(backStackRecordName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				break;
			default:
				break;
			}
			break;
		case FRAGMENT_FOOD_DETAILS:
			try {
				switch (resultCode) {
				case 12:
					if (isManualStopping) {
						isManualStopping = false; //stop canceled because it will be called during delete/update action
					} else {
						actionMode = ActionMode.VIEW;
					}					
					break;
				case 6:
					final ActiveFood activeFoodMutable = (ActiveFood) bundle.getSerializable("com.soldaria.caloriecounter.extra.BASE_FOOD");
					actionMode = ActionMode.DELETE;
					processedActiveFoodId = activeFoodMutable.getId();
					// The row is deleted first. Subtracting its old values waits for the reload
					// and uses the snapshot taken when the row was tapped.
					getHelper().getActiveFoodDao().delete(activeFoodMutable);
					// update list
					getLoaderManager().restartLoader(0, null, this); 
					//close details fragment
					getActivity().getSupportFragmentManager().popBackStack(backStackRecordName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					isManualStopping = true;
					break;
				case 5:
					final ActiveFood activeFood = (ActiveFood) bundle.getSerializable("com.soldaria.caloriecounter.extra.BASE_FOOD");
					actionMode = ActionMode.EDIT;
					// Like a delete, the old values are subtracted after the reload. Then the
					// reloaded row with this id has its new values added.
					getHelper().getActiveFoodDao().update(activeFood);
					processedActiveFoodId = activeFood.getId();	
					getLoaderManager().restartLoader(0, null, this); 
					//close details fragment
					getActivity().getSupportFragmentManager().popBackStack(backStackRecordName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					isManualStopping = true;
					break;
				}
			} catch (SQLException e) {
				Log.e(TAG, e.getMessage(), e);
			}
			break;
		} 
	}

	/**
	 * Runs after every details load and keeps the day log totals in step with the last change.
	 * DELETE and EDIT subtract the old snapshot, and EDIT and NEW add the reloaded row whose id is
	 * processedActiveFoodId. VIEW does neither. Afterwards actionMode is VIEW again.
	 */
	private void updateDayFoodLogData() {
		try {
			final DayFoodLogDao dayFoodLogDao = getHelper().getDayFoodLogDao(); 
			final DayFoodLog dayFoodLog = getCurrentDayFoodLog(); 
			if (dayFoodLog == null) {
				return;
			}
			WrappedFood processedWrappedFood = null;
			FoodItem processedFoodItem = null;
			if (actionMode == ActionMode.DELETE || actionMode == ActionMode.EDIT) {
				//remove food which is edited or deleted
				final DayFoodLogProc dayFoodLogProc = new DayFoodLogProc(dayFoodLogDao);
				dayFoodLogProc.removeFoodFromLog(dayFoodLog, oldBaseFood, oldFoodItem);
				//reset log when no active foods remain
				final boolean isLogEmpty = dayFoodLog.getActiveFoods() == null || dayFoodLog.getActiveFoods().isEmpty();
				if (isLogEmpty) {
					new DayFoodLogProc(dayFoodLogDao).resetLog(dayFoodLog);
				}
			}
			if (actionMode == ActionMode.EDIT || actionMode == ActionMode.NEW) {
				//update FoodItem and DayFoodLog for modified active food
				for (WrappedFood wFood : items) {
					// Only the reloaded row with the processed id is added. If no row matches, or
					// its details did not load, nothing is added, which is the DELETE case.
					if (wFood.activeFood != null && wFood.activeFood.getId() == processedActiveFoodId) {
						processedWrappedFood = wFood;
						processedFoodItem = foodMap.get(processedWrappedFood);
						break;
					}
				}
			}
			if (processedWrappedFood != null && processedFoodItem != null) {
				new DayFoodLogProc(dayFoodLogDao).addFoodToLog(dayFoodLog, processedWrappedFood.getFood(), processedFoodItem);				
			}
			// The change is applied once; a later reload must not apply it again.
			actionMode = ActionMode.VIEW;
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	class ActiveFoodAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// A recycled row view is reused when the list supplies one. Otherwise a new one is
			// inflated.
			TwoLinesListItem item = (TwoLinesListItem) view;
			if (item == null) {
				item = (TwoLinesListItem) LayoutInflater.from(getActivity())
						.inflate(R.layout.list_item_two_lines, viewGroup, false);
			}

			final WrappedFood wrappedFood = (WrappedFood) getItem(i);
			try {
				final FoodItem currentFoodItem = foodMap.get(wrappedFood); 
				// Rows whose details have not loaded get no text set here.
				if (currentFoodItem != null) {
					item.setPrimaryText(currentFoodItem.getName());
					final FSBaseServing serving = currentFoodItem.findServingByIdentifier(wrappedFood.getServingId());					
					final double servingNumber = wrappedFood.getNumberOfUnits();
					// Calories are the serving's calories times the number of units, truncated.
					// For example, 95 × 1.5 = 142.5 shows as 142.
					final int caloriesBurnt = (int) (serving.getCalories() * servingNumber);
					item.setSecondaryText(String.format(getString(R.string.kilocalorie_time_format), 
							caloriesBurnt,
							wrappedFood.getDateCalendar()));
				}
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
			}
			// Scheduled rows use the secondary text color, so they read as planned rather than
			// logged.
			item.getPrimaryTextView().setTextColor(getResources().getColor(wrappedFood.activeFood == null ?
					R.color.list_text_color_secondary : R.color.list_text_color_primary));
			return item;
		}		
	}

	/**
	 * Each row gets the first FoodItem that matches it. Rows with no match get no entry, and
	 * several rows with the same food share one FoodItem.
	 */
	private Map<WrappedFood, FoodItem> createFoodMap(List<WrappedFood> wrappedFoods, List<FoodItem> foods) {
		final Map<WrappedFood, FoodItem> map = new HashMap<WrappedFood, FoodItem>();
		for (WrappedFood wFood : wrappedFoods) {
			for (FoodItem fItem : foods) {
				if (isEqualFoods(wFood, fItem)) {
					map.put(wFood, fItem);
					break;
				}
			}
		}
		return map;
	}

	private boolean isEqualFoods(WrappedFood wrappedFood, FoodItem foodItem) {
		try {
			// Matches when the own and recipe flags are equal and the food ids are both null or
			// equal. A JSONException from reading the id counts as no match.
			return (wrappedFood.isOwn() == foodItem.isOwn 
					&& wrappedFood.isRecipe() == foodItem.isRecipe)
					&&((wrappedFood.getFoodId() == null && foodItem.getFoodId() == null) 
							|| (wrappedFood.getFoodId() != null && wrappedFood.getFoodId().equals(foodItem.getFoodId()))); 
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Holds either an active or a scheduled food, never both. Each getter reads the fields common
	 * to both through getFood.
	 */
	static class WrappedFood {
		public final ActiveFood activeFood;
		public final ScheduledFood scheduledFood;

		WrappedFood(ActiveFood activeFood) {
			this.activeFood = activeFood;
			this.scheduledFood = null;
		}

		WrappedFood(ScheduledFood scheduledFood) {
			this.scheduledFood = scheduledFood;
			this.activeFood = null;
		}

		public BaseFood getFood() {
			return activeFood == null ? scheduledFood : activeFood;
		}

		public Date getDate() {
			return getFood().date;
		}

		public String getFoodId() {
			return getFood().foodId;
		}

		public String getServingId() {
			return getFood().servingId;
		}

		public boolean isOwn() {
			return getFood().isOwn;		
		}

		public boolean isRecipe() {
			return getFood().isRecipe;
		}

		public MealType getMealType() {
			return getFood().mealType;
		}

		public float getNumberOfUnits() {
			return getFood().numberOfUnits;
		}

		public Calendar getDateCalendar() {
			// Returns a fresh Calendar on each call, so callers may change it freely.
			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(getDate());
			return calendar;
		}
	}
	
	private class OnFoodsLoadListener extends OnLoadListener<FoodItem> {

		@Override
		public void onLoadItemsComplete(List<FoodItem> foods) {
			spinner.dismiss();
			// The map is rebuilt before updateDayFoodLogData, which needs the new rows' details to
			// find the processed food.
			foodMap = createFoodMap(items, foods);
			updateDayFoodLogData();
			listView.invalidateViews();
		}
		
		@Override
		public void onLoadFailed() {
			spinner.dismiss();
			if(NetworkUtils.isNetworkAvailable(getActivity()) ){
				Toast.makeText(getActivity(), getString(R.string.load_foods_failed),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), getString(R.string.toast_network_is_not_available), Toast.LENGTH_SHORT).show();
			}
			// On failure the list is emptied, leaving only the add footer.
			items.clear();
			foodMap = createFoodMap(items, new ArrayList<FoodItem>());
			notifyItemsChanged();
		}
		
	}

}
