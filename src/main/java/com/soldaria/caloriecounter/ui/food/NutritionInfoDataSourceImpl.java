/*
 * Builds the nutrition table for one day: four summary rows (goal, consumed, burned, remaining)
 * and four meal sections of logged foods, with columns for amount, calories, time, food score and
 * the visible nutrient columns. The constructor reads the plan, the burned calories and the day's
 * food log from the database, creating the log when none exists for the date. It then sorts the
 * log's active foods into per-meal lists and asks the food manager for their details. The load
 * callback fills the food map by id and calls the activity's init, or loadFailed on failure. The
 * cell getters read the plan, the log totals, and the meal lists joined with the servings of the
 * loaded foods.
 */
package com.soldaria.caloriecounter.ui.food;

import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.soldaria.caloriecounter.Constants;
import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.dataprocessing.food.FoodItem;
import com.soldaria.caloriecounter.dataprocessing.food.FoodItemRequest;
import com.soldaria.caloriecounter.dataprocessing.food.FoodManager;
import com.soldaria.caloriecounter.dataprocessing.food.OnLoadListener;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSBaseServing;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSServing;
import com.soldaria.caloriecounter.dataprocessing.nutrition.Column;
import com.soldaria.caloriecounter.dataprocessing.nutrition.ColumnConfig;
import com.soldaria.caloriecounter.db.DatabaseHelper;
import com.soldaria.caloriecounter.db.dao.ActiveFoodDao;
import com.soldaria.caloriecounter.db.dao.DayFoodLogDao;
import com.soldaria.caloriecounter.db.entities.ActiveFood;
import com.soldaria.caloriecounter.db.entities.DayFoodLog;
import com.soldaria.caloriecounter.db.entities.Plan;
import com.soldaria.caloriecounter.db.masterdata.MealType;
import com.soldaria.caloriecounter.util.FoodScoreCalculator;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class NutritionInfoDataSourceImpl implements NutritionInfoDataSource {
	private static final String TAG = NutritionInfoDataSourceImpl.class.getSimpleName();
	/**
	 * Number of summary rows that getFixedRowName and getFixedCellValue answer for.
	 */
	private static final int FIXED_ROW_COUNT = 4;
	/**
	 * Columns 0 to 3 (amount, calories, time, score) come before the nutrient columns, so a column
	 * index minus this value indexes ColumnConfig.visibleColumns(); column 5, for example, maps to
	 * visible column 1.
	 */
	private static final int FIXED_COLUMN_COUNT = 4;
	
	/**
	 * Food details keyed by food id, filled only by the load callback; until then every lookup
	 * returns null, and the cell getters skip such foods or return null for them.
	 */
	private Map<String, FoodItem> loadedFood = new HashMap<String, FoodItem>();
	/**
	 * The four meal lists are built once in the constructor, in the order of the log's active
	 * foods; item indexes given to getSectionItemName and getCellValue are positions in these
	 * lists.
	 */
	private List<ActiveFood> breakfastItems = new ArrayList<ActiveFood>();
	private List<ActiveFood> lunchItems = new ArrayList<ActiveFood>();
	private List<ActiveFood> dinnerItems = new ArrayList<ActiveFood>();
	private List<ActiveFood> snacksItems = new ArrayList<ActiveFood>();
	private ActiveFoodDao activeFoodDao;
	private DayFoodLogDao dayFoodDao;
	private DatabaseHelper helper;
	/**
	 * Calories burned by activities on the activity's date; shown in summary row 2 and added back
	 * in the remaining row.
	 */
	private float burnedCalories;
	private NutritionInfoActivity context;
	private DayFoodLog dayFood;
	private DecimalFormat format;
	private Plan plan;
	
	public NutritionInfoDataSourceImpl(final NutritionInfoActivity context) {
		this.context = context;
		// Keeps at most one decimal place and drops a trailing zero, so 12.34 becomes "12.3" and
		// 5.0 becomes "5".
		format = new DecimalFormat("#.#");
		// The ORMLite helper is taken from OpenHelperManager for this activity, and every DAO
		// below comes from it.
		helper = (DatabaseHelper) OpenHelperManager.getHelper(context);
		try {
			dayFoodDao = helper.getDayFoodLogDao();
			activeFoodDao = helper.getActiveFoodDao();
			burnedCalories = helper.getActivityLogDao().getCaloriesByDate(context.getDate(), helper.getActivityDao());
			plan = helper.getPlanDao().getPlan();

			// Looks up the log for the activity's date, passing the active food DAO for its food
			// entries.
			DayFoodLog result = dayFoodDao.findByDate(context.getDate(), activeFoodDao);
			// With no log for the date, an empty one is stored for it, and refresh reloads the
			// stored row into the object before it is used.
			if (result == null) {
				result = new DayFoodLog();
				result.date = context.getDate();
				dayFoodDao.createOrUpdate(result);
				dayFoodDao.refresh(result);
			}
			
			dayFood = result;
			
			FoodManager foodManager = FoodManager.newInstance(context, helper);
			final List<FoodItemRequest> foodItems = new ArrayList<FoodItemRequest>();
			// One load request is built per logged food, keeping its own and recipe flags.
			for (final ActiveFood activeFood : dayFood.getActiveFoods()) {
				foodItems.add(new FoodItemRequest(activeFood.foodId, 
						activeFood.isOwn, activeFood.isRecipe));
				// A food with no meal type goes to breakfast; getSectionItemCount uses the same
				// rule, so its counts agree with these lists.
				MealType mealType = activeFood.mealType != null ? activeFood.mealType : MealType.BREAKFAST;
				
				switch (mealType) {
					case BREAKFAST:
						breakfastItems.add(activeFood);
						break;
						
					case LUNCH:
						lunchItems.add(activeFood);
						break;
						
					case DINNER:
						dinnerItems.add(activeFood);
						break;
					
					case SNACKS:
						snacksItems.add(activeFood);
						break;
				}
			}
			
			// The listener is the only place that fills loadedFood and tells the activity that the
			// table can be built.
			foodManager.foodItemsWithFoodId(foodItems, new OnLoadListener<FoodItem>() {
				@Override
				public void onLoadItemsComplete(List<FoodItem> items) {
					for (final FoodItem item : items) {
						// getFoodId can throw JSONException; that item is logged and left out
						// while the rest are still stored.
						try {
							loadedFood.put(item.getFoodId(), item);
						} catch (final JSONException e) {
							Log.e(TAG, e.getMessage(), e);
						}
					}
					
					NutritionInfoDataSourceImpl.this.context.init(); 
				}

				@Override
				public void onLoadFailed() {
					NutritionInfoDataSourceImpl.this.context.loadFailed();
				}
			});
		} catch (final SQLException e) {
			// The failure is only logged; the steps after the failing call do not run, and the
			// fields they would set keep their defaults.
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	@Override
	public String getTableName() {
		return context.getResources().getString(R.string.cell_table_name);
	}
	
	@Override
	public int getFixedRowCount() {
		return FIXED_ROW_COUNT;
	}

	@Override
	public String getFixedRowName(int rowIndex) {
		String result = null;
		
		switch (rowIndex) {
			case 0:
				result = context.getResources().getString(R.string.cell_daily_goal); 
				break;
				
			case 1:
				result = context.getResources().getString(R.string.cell_consumed);
				break;
				
			case 2:
				result = context.getResources().getString(R.string.cell_activities_calories_burned);
				break;
				
			case 3:
				result = context.getResources().getString(R.string.cell_remaining);
				break;
		
			default:
				throw new IndexOutOfBoundsException("Wrong fixed row index");
		}
		
		return result;
	}
	
	@Override
	public int getColumnCount() {
		// Fixed columns plus visible nutrient columns; with 3 visible nutrients this gives 7.
		return ColumnConfig.visibleColumns().size() + FIXED_COLUMN_COUNT;
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		String result;
		switch (columnIndex) {
			case 0:
				result = "Amount";
				break;

			case 1:
				result = "Calorie";
				break;

			case 2:
				result = "Time";
				break;

			case 3:
				result = "Food\nScore";
				break;

			default:
				// Nutrient columns take their header from the string resource of the matching
				// visible column.
				result = context.getResources().getString(ColumnConfig.visibleColumns().get(columnIndex - FIXED_COLUMN_COUNT).getNameRes());
				break;
		}

		return result;
	}

	@Override
	public String getFixedCellValue(int fixedRowIndex, int columnIndex) {
		String result = null;
		
		switch (fixedRowIndex) {
			case 0:
				switch (columnIndex) {
					case 1:
						result = format.format(plan.myCalories);
						break;

					case 0:
					case 2:
					case 3:
						break;

					default:
						// The plan gives no goal for monounsaturated or polyunsaturated fat, so
						// those cells stay null; a column not listed here gets an empty string.
						Column column = ColumnConfig.visibleColumns().get(columnIndex - FIXED_COLUMN_COUNT);
						switch (column) {
							case Fat:
								result = format.format(plan.fats);
								break;

							case Carbohydrate:
								result = format.format(plan.carbs);
								break;

							case Protein:
								result = format.format(plan.proteins);
								break;

							case SaturatedFat:
								result = format.format(plan.mySaturatedFat);
								break;

							case Cholesterol:
								result = format.format(plan.myCholesterol);
								break;

							case Sodium:
								result = format.format(plan.mySodium);
								break;

							case Potassium:
								result = format.format(plan.myPotassium);
								break;

							case Fiber:
								result = format.format(plan.myFiber);
								break;

							case Sugar:
								result = format.format(plan.mySugar);
								break;

							case VitaminA:
								result = format.format(plan.myVitaminA);
								break;

							case VitaminC:
								result = format.format(plan.myVitaminC);
								break;

							case Calcium:
								result = format.format(plan.myCalcium);
								break;

							case Iron:
								result = format.format(plan.myIron);
								break;

							case MonosaturatedFat:
							case PlyunsaturatedFat:
								break;

							case TransFat:
								result = format.format(plan.myTransFat);
								break;

							default:
								result = "";
								break;
						}
						break;
				}
				break;

			case 1:
				switch (columnIndex) {
					case 1:
						result = format.format(dayFood.calories);
						break;

					case 0:
					case 2:
					case 3:
						break;
					default:
						// Unlike the goal row, the consumed row has a total for every listed
						// nutrient, monounsaturated and polyunsaturated fat included.
						Column column = ColumnConfig.visibleColumns().get(columnIndex - FIXED_COLUMN_COUNT);
						switch (column) {
							case Fat:
								result = format.format(dayFood.fat);
								break;
								
							case Carbohydrate:
								result = format.format(dayFood.carbohydrate);
								break;
								
							case Protein:
								result = format.format(dayFood.protein);
								break;
							
							case SaturatedFat:
								result = format.format(dayFood.saturated_fat);
								break;
								
							case PlyunsaturatedFat:
								result = format.format(dayFood.polyunsaturated_fat);
								break;
								
							case MonosaturatedFat:
								result = format.format(dayFood.monounsaturated_fat);
								break;
							
							case TransFat:
								result = format.format(dayFood.trans_fat);
								break;
							
							case Cholesterol:
								result = format.format(dayFood.cholesterol);
								break;
	
							case Sodium:
								result = format.format(dayFood.sodium);
								break;
								
							case Potassium:
								result = format.format(dayFood.potassium);
								break;
								
							case Fiber:
								result = format.format(dayFood.fiber);
								break;
							
							case Sugar:
								result = format.format(dayFood.sugar);
								break;
							
							case VitaminA:
								result = format.format(dayFood.vitamin_a);
							    break;
							
							case VitaminC:
								result = format.format(dayFood.vitamin_c);
							    break;
							
							case Calcium:
								result = format.format(dayFood.calcium);
							    break;
							
							case Iron:
								result = format.format(dayFood.iron);
							    break;
							
							default:
								result = "";
								break;
						}
						
						break;
				}
				break;

			case 2:
				switch (columnIndex) {
					case 1:
						result = format.format(burnedCalories);
						break;

					case 0:
					case 2:
					case 3:
						break;

					default:
						break;
				}
				break;

			case 3:
				switch (columnIndex) {
					case 1:
						// Remaining equals goal minus consumed plus burned: a 2000 goal, 1500
						// consumed and 300 burned give "800".
						result = format.format(plan.myCalories - dayFood.calories + burnedCalories);
						break;

					case 0:
					case 2:
					case 3:
						break;

					default:
						break;
				}
				break;
		}
		
		return result;
	}

	@Override
	public int getSectionCount() {
		// Four meal sections, in the same order as getSectionName, getSectionItemCount and the
		// meal lists.
		return 4;
	}

	@Override
	public String getSectionName(int sectionIndex) {
		String result;
		switch (sectionIndex) {
			case 0:
				result = "Breakfast";
				break;
			
			case 1:
				result = "Lunch";
				break;
			
			case 2:
				result = "Dinner";
				break;
			
			case 3:
				result = "Snacks";
				break;
			
			// An unknown index is named as breakfast.
			default:
				result = "Breakfast";
				break;
		}
		
		return result;
	}

	@Override
	public int getSectionItemCount(int sectionIndex) {
		// Counts by scanning the log's active foods rather than using the meal lists; an unknown
		// section index counts breakfast items.
		Collection<ActiveFood> foods = dayFood.getActiveFoods();
		int result = 0;
		MealType compareType = MealType.BREAKFAST;
		switch (sectionIndex) {
			case 0:
				compareType = MealType.BREAKFAST;
				break;
			
			case 1:
				compareType = MealType.LUNCH;
				break;
			
			case 2:
				compareType = MealType.DINNER;
				break;
			
			case 3:
				compareType = MealType.SNACKS;
				break;
		}
		
		for (final ActiveFood item : foods) {
			MealType mealTypeItem = item.mealType != null ? item.mealType : MealType.BREAKFAST;
			if (mealTypeItem == compareType)
				++result;
		}
		return result;
	}

	@Override
	public String getSectionItemName(int sectionIndex, int itemIndex) {
		try {
			String foodId = null;

			// An item index past the end of the list throws IndexOutOfBoundsException, which is
			// not caught here; an unknown section leaves foodId null.
			switch (sectionIndex) {
				case 0:
					foodId = breakfastItems.get(itemIndex).foodId;
					break;

				case 1:
					foodId = lunchItems.get(itemIndex).foodId;
					break;

				case 2:
					foodId = dinnerItems.get(itemIndex).foodId;
					break;

				case 3:
					foodId = snacksItems.get(itemIndex).foodId;
					break;

				default:
					break;
			}

			final FoodItem item = loadedFood.get(foodId);

			// Returns null while the food has not loaded or when its name cannot be read.
			if (item != null)
				return item.getName();
		} catch (final JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return null;
	}

	@Override
	public String getCellValue(final int rowIndex, final int columnIndex, final int groupIndex, final int itemIndex) {
		try {
			List<ActiveFood> items;

			switch (groupIndex) {
				case 0:
					items = breakfastItems;
					break;

				case 1:
					items = lunchItems;
					break;

				case 2:
					items = dinnerItems;
					break;

				case 3:
					items = snacksItems;
					break;

				default:
					items = breakfastItems;
					break;
			}

			// Total row: each column sums over the section's foods, skipping foods not yet loaded
			// and foods whose serving lookup throws.
			if (itemIndex == -1) {
				switch (columnIndex) {
					case 0:
						return null;

					case 1:
						// Calories per food are serving calories times units; 100 kcal at 1.5
						// units plus 50 kcal at 2 units gives "250".
						float calories = 0f;

						for (final ActiveFood activeItem : items) {
							final FoodItem item = loadedFood.get(activeItem.foodId);
							if (item == null)
								continue;

							try {
								final FSBaseServing serving = item.findServingByIdentifier(activeItem.servingId);

								calories += serving.getCalories() * activeItem.numberOfUnits;
							} catch (final JSONException e) {
								Log.e(TAG, "Can't find serving by identifier.", e);
							}
						}

						return format.format(calories);

					case 2:
						return null;

					case 3:
						// Sums each food's score from FoodScoreCalculator for its serving and
						// number of units.
						float value = 0.0f;

						for (final ActiveFood activeItem : items) {
							final FoodItem item = loadedFood.get(activeItem.foodId);
							if (item == null)
								continue;

							try {
								final FSBaseServing serving = item.findServingByIdentifier(activeItem.servingId);

								value += FoodScoreCalculator.calculate(serving, activeItem.numberOfUnits);
							} catch (final JSONException e) {
								Log.e(TAG, "Can't find serving by identifier.", e);
							}
						}

						return format.format(value);

					default:
						// Per-serving nutrient value times units, summed; a nutrient with no
						// getter in getFoodAttributeByColumn adds 0.
						Column column = ColumnConfig.visibleColumns().get(columnIndex - FIXED_COLUMN_COUNT);
						double weight = 0.0;

						for (final ActiveFood activeItem : items) {
							final FoodItem item = loadedFood.get(activeItem.foodId);
							if (item == null)
								continue;

							try {
								final FSBaseServing serving = item.findServingByIdentifier(activeItem.servingId);

								weight += getFoodAttributeByColumn(serving, column) * activeItem.numberOfUnits;
							} catch (final JSONException e) {
								Log.e(TAG, "Can't find serving by identifier.", e);
							}
						}

						return format.format(weight);
				}
			} else {
				// Single food row; the serving stays null when the food has not loaded or its
				// lookup throws.
				ActiveFood food = items.get(itemIndex);
				FoodItem item = loadedFood.get(food.foodId);
				FSBaseServing foodServing = null;

				try {
					if (item != null)
						foodServing = item.findServingByIdentifier(food.servingId);
				} catch (final JSONException e) {
					Log.e(TAG, "Can't find serving by identifier.", e);
				}

				switch (columnIndex) {
					case 0:
						// Recipes show an empty amount instead of a metric quantity.
						if (food.isRecipe) {
							return "";
						}

						if (foodServing == null) {
							return null;
						}

						// The metric amount scales with the unit count: 2 units of a 30 g serving
						// show as "60 g".
						FSServing foodServing2 = (FSServing) foodServing;
						String metricServingUnit = " " + foodServing2.getMetricServingUnit();

						return format.format(food.numberOfUnits * foodServing2.getMetricServingAmount()) + metricServingUnit;

					case 1:
						if (foodServing == null) {
							return null;
						}
						return format.format(foodServing.getCalories() * food.numberOfUnits);

					case 2:
						// Shows the entry's time in the shared food time format; with no date the
						// cell is null.
						if (food.date != null) {
							return Constants.FOOD_TIME_FORMAT.format(food.date);
						}
						return null;

					case 3:
						if (foodServing == null) {
							return null;
						}
						return format.format(FoodScoreCalculator.calculate(foodServing, food.numberOfUnits));

					default:
						Column column = ColumnConfig.visibleColumns().get(columnIndex - FIXED_COLUMN_COUNT);
						// With no serving this case falls through to the final null.
						if (foodServing != null) {
							double weight = getFoodAttributeByColumn(foodServing, column) * food.numberOfUnits;
							return format.format(weight);
						}
				}
			}
		} catch (final JSONException e) {
			// Catches JSONException thrown while reading nutrients in a single food row, which
			// then yields null.
			Log.e(TAG, e.getMessage(), e);
		}

		return null;
	}

	/**
	 * Maps a nutrient column to the matching per-serving getter of the serving, and any column not
	 * listed yields 0; callers multiply the result by the number of units.
	 */
	private double getFoodAttributeByColumn(final FSBaseServing foodServing, final Column column) throws JSONException {
		double result = 0.0f;

		switch (column) {
			case Fat:
				result = foodServing.getFat();
				break;

			case Carbohydrate:
				result = foodServing.getCarbohydrate();
				break;

			case Protein:
				result = foodServing.getProtein();
				break;

			case SaturatedFat:
				result = foodServing.getSaturatedFat();
				break;

			case PlyunsaturatedFat:
				result = foodServing.getPolyunsaturatedFat();
				break;

			case MonosaturatedFat:
				result = foodServing.getMonounsaturatedFat();
				break;

			case TransFat:
				result = foodServing.getTransFat();
				break;

			case Cholesterol:
				result = foodServing.getCholesterol();
				break;

			case Sodium:
				result = foodServing.getSodium();
				break;

			case Potassium:
				result = foodServing.getPotassium();
				break;

			case Fiber:
				result = foodServing.getFiber();
				break;

			case Sugar:
				result = foodServing.getSugar();
				break;

			case VitaminA:
				result = foodServing.getVitaminA();
				break;

			case VitaminC:
				result = foodServing.getVitaminC();
				break;

			case Calcium:
				result = foodServing.getCalcium();
				break;

			case Iron:
				result = foodServing.getIron();
				break;
		}

		return result;
	}
}
