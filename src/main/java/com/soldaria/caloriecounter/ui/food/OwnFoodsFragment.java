/*
 * Lists the user's own foods and opens the creation screen (request code 2) or the food details
 * screen (request code 1) through replaceFragmentForResult. When there are no own foods at
 * creation time, the first view opens the creation screen directly; otherwise each view reloads
 * the list from the DAO. Results for edit and delete update the list in place. A finished creation
 * pops the creation screen and opens details for the new food. backStackRecordName holds the
 * record of the last screen opened so it can be popped, and isManualStopping makes one following
 * cancel result be ignored.
 */
package com.soldaria.caloriecounter.ui.food;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.common.ActionMode;
import com.soldaria.caloriecounter.db.DatabaseHelper;
import com.soldaria.caloriecounter.db.dao.OwnFoodDao;
import com.soldaria.caloriecounter.db.entities.BaseFood;
import com.soldaria.caloriecounter.db.entities.OwnFood;
import com.soldaria.caloriecounter.util.ui.BundledTabFragment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OwnFoodsFragment extends BundledTabFragment implements
		AdapterView.OnItemClickListener {
	private ListView ownFoodsListView;
	/**
	 * The adapter wraps this list, so changes to it need invalidateViews to be drawn.
	 */
	private final List<OwnFood> ownFoods = new ArrayList<>();
	private OwnFoodDao ownFoodDao;
	private String backStackRecordName;
	/**
	 * Set in onCreate and cleared once the creation screen has been opened automatically, so later
	 * views load the list instead.
	 */
	private boolean initiallyFoodListIsEmpty = false;
	private boolean isManualStopping = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final DatabaseHelper helper = getHelper();

		try {
			ownFoodDao = helper.getOwnFoodDao();
            // Only emptiness is recorded here; the contents are loaded in onCreateView.
            initiallyFoodListIsEmpty = ownFoodDao.getAvailable().isEmpty();
		} catch (final SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        View root = inflateView(inflater, R.layout.fragment_own_foods,
                container, false);
		ownFoodsListView = (ListView) root.findViewById(android.R.id.list);
		ownFoodsListView.setAdapter(new OwnFoodAdapter());
        ownFoodsListView.setOnItemClickListener(this);

        Button addOwnFoodButton = (Button) root
                .findViewById(R.id.add_custom_food_button);

        addOwnFoodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // request code 2: create own food
                backStackRecordName = replaceFragmentForResult(
                        EditOwnFoodFragment.class, Bundle.EMPTY, 2);
            }
        });

        if (initiallyFoodListIsEmpty) {
            // Opens creation at once, since an empty list offers nothing to pick.
            backStackRecordName = replaceFragmentForResult(
                    EditOwnFoodFragment.class, Bundle.EMPTY, 2);
            initiallyFoodListIsEmpty = false;
        } else {
            try {
                // Replaces the whole list with the current available foods each time the view is
                // created.
                List<OwnFood> newOwnFoods = ownFoodDao.getAvailable();
                ownFoods.clear();
                ownFoods.addAll(newOwnFoods);
                ownFoodsListView.invalidateViews();
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

		return root;
	}

	@Override
	public void onItemClick(final AdapterView<?> listView, final View view,
			final int position, final long id) {
		final OwnFood ownFood = (OwnFood) listView.getItemAtPosition(position);
		showFoodDetails(ownFood);
	}

	@Override
	public void onReceiveResult(final int requestCode, final Bundle resultData) {
		super.onReceiveResult(requestCode, resultData);
		switch (requestCode) {
		// food details
		case 1:
			// getInt gives 0 when the key is missing, which matches no case below.
			final Integer resultCode = resultData
					.getInt("com.soldaria.caloriecounter.extra.RESULT_CODE");

			switch (resultCode) {
			// own food edited
			case 7:
				final OwnFood editedOwnFood = (OwnFood) resultData
						.getSerializable("com.soldaria.caloriecounter.extra.OWN_FOOD");
				// The entry with the same id is replaced by the edited copy; with no match the
				// list is unchanged.
				for (int i = 0; i < ownFoods.size(); i++) {
					if (ownFoods.get(i).id == editedOwnFood.id) {
						ownFoods.set(i, editedOwnFood);
						break;
					}
				}
				ownFoodsListView.invalidateViews();
				break;

			// own food deleted
			case 8:
				final OwnFood deletedOwnFood = (OwnFood) resultData
						.getSerializable("com.soldaria.caloriecounter.extra.OWN_FOOD");
				// 1: pop inclusive
				getActivity().getSupportFragmentManager().popBackStack(
						backStackRecordName, 1);
				// After the details screen and the screens above it are popped, the deleted food
				// is removed by id.
				for (int i = 0; i < ownFoods.size(); i++) {
					if (ownFoods.get(i).id == deletedOwnFood.id) {
						ownFoods.remove(i);
						break;
					}
				}
				ownFoodsListView.invalidateViews();
				// With the last food deleted, this screen is popped too.
				if (ownFoods.isEmpty()) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
				break;

			default:
				break;
			}
		break;
		// own food creation
		case 2:
			final Integer resultStatusCode = resultData
					.getInt("com.soldaria.caloriecounter.extra.RESULT_CODE");
			// 12: creation canceled
			if (resultStatusCode == 12) {
				// A cancel that arrives while the flag is set is used up once and leaves the back
				// stack alone.
				if (isManualStopping) {
					isManualStopping = false;
				} else if (ownFoods.isEmpty()) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			} else {
				final OwnFood createdOwnFood = (OwnFood) resultData
						.getSerializable("com.soldaria.caloriecounter.extra.OWN_FOOD");
				// The flag is set before the immediate pop, which removes the creation screen at
				// once, and the new food's details replace it.
				isManualStopping = true;
                getActivity().getSupportFragmentManager().popBackStackImmediate(
                        backStackRecordName, 1);
				showFoodDetails(createdOwnFood);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The own food is wrapped as a BaseFood and opened in NEW action mode with request code 1; the
	 * returned record name is kept for the pop on delete.
	 */
	private void showFoodDetails(final OwnFood ownFood) {
		final BaseFood baseFood = convertToBaseFood(ownFood);

		final Bundle args = new Bundle();
		args.putSerializable("com.soldaria.caloriecounter.extra.BASE_FOOD", baseFood);
		args.putSerializable("com.soldaria.caloriecounter.extra.ACTION_MODE", ActionMode.NEW);

		backStackRecordName = replaceFragmentForResult(
				FoodDetailsFragment.class, args, 1);
	}

	/**
	 * Defaults for a new entry: the id as a string, own and not a recipe, the current time, one
	 * unit and serving id "0".
	 */
	private BaseFood convertToBaseFood(final OwnFood ownFood) {
		final BaseFood baseFood = new BaseFood();
        baseFood.foodId = String.valueOf(ownFood.id);
		baseFood.isOwn = true;
		baseFood.isRecipe = false;
		baseFood.date = new Date();
		baseFood.numberOfUnits = 1f;
		baseFood.servingId = "0";

		return baseFood;
	}

	/**
	 * Shows each own food's name in the TextView that the list_item_text layout yields, reading
	 * from the shared ownFoods list.
	 */
	class OwnFoodAdapter extends ArrayAdapter<OwnFood> {
		OwnFoodAdapter() {
			super(getActivity(), R.layout.list_item_text, ownFoods);
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			final TextView retval = (TextView) super.getView(position,
					convertView, parent);
			final OwnFood ownFood = getItem(position);

			retval.setText(ownFood.name);

			return retval;
		}
	}
}
