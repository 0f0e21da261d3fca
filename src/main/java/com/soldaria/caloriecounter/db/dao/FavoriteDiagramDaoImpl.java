/*
 * Holds which chart screens appear as favourites for the current profile and in what order.
 * findAllActive reads the ordered list through findAll. When that list is empty it first saves a
 * default set through createDefaultValues, then drops the entries that are not active. An empty
 * profile is therefore seeded on its first findAllActive call, while findAll on its own never
 * writes anything.
 */
package com.soldaria.caloriecounter.db.dao;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.soldaria.caloriecounter.db.ProfileProvider;
import com.soldaria.caloriecounter.db.entities.FavoriteDiagram;
import com.soldaria.caloriecounter.ui.summary.activities.BurnedCaloriesChartActivity;
import com.soldaria.caloriecounter.ui.summary.activities.PlanVsFactChartActivity;
import com.soldaria.caloriecounter.ui.summary.diary.BloodPressureChartActivity;
import com.soldaria.caloriecounter.ui.summary.diary.BloodSugarChartActivity;
import com.soldaria.caloriecounter.ui.summary.diary.BodyChartActivity;
import com.soldaria.caloriecounter.ui.summary.diary.MoodChartActivity;
import com.soldaria.caloriecounter.ui.summary.diary.WeightChartActivity;
import com.soldaria.caloriecounter.ui.summary.food.BurnedVsEatenChartActivity;
import com.soldaria.caloriecounter.ui.summary.food.NutrientIntakeChartActivity;
import com.soldaria.caloriecounter.ui.summary.food.PieChartActivity;
import com.soldaria.caloriecounter.ui.summary.food.WaterIntakeChartActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FavoriteDiagramDaoImpl extends ProfileAwareDaoImpl<FavoriteDiagram, Integer> implements FavoriteDiagramDao {

	public FavoriteDiagramDaoImpl(ConnectionSource connectionSource, ProfileProvider profileProvider) throws SQLException {
		super(connectionSource, FavoriteDiagram.class, profileProvider);
	}

	/**
	 * Example: a new profile has no rows, so the 11 defaults are saved and all 11 are returned
	 * because each is created active.
	 */
	public List<FavoriteDiagram> findAllActive() throws SQLException {
		List<FavoriteDiagram> items = findAll();

		// An empty result is treated as "never configured", so a profile whose rows were all
		// deleted gets the defaults saved again.
		if (items == null || items.isEmpty()) {
			items = createDefaultValues();
		}

		// Inactive entries are removed in place with the iterator, so the returned list keeps the
		// ascending index order set by findAll.
		final Iterator<FavoriteDiagram> iterator = items.iterator();
		while (iterator.hasNext()) {
			FavoriteDiagram item = iterator.next();
			if (!item.active) {
				iterator.remove();
			}
		}
		return items;
	}

	/**
	 * Sorted by the index column ascending, which is the position that createDefaultValues gives
	 * each default entry.
	 */
	public List<FavoriteDiagram> findAll() throws SQLException {
		final QueryBuilder<FavoriteDiagram, Integer> builder = queryBuilder();

		withProfile(builder.where());
		builder.orderBy("index", true);

		final PreparedQuery<FavoriteDiagram> query = builder.prepare();
		return query(query);
	}

	/**
	 * Saves one row per chart class and also returns the saved entries, so the caller can use them
	 * without running the query again.
	 */
	protected List<FavoriteDiagram> createDefaultValues() throws SQLException {
		List<FavoriteDiagram> result = new ArrayList<FavoriteDiagram>();

		Class<?>[] defaultValues = {
		// нутриенты
		PieChartActivity.class,
		// вес
		WeightChartActivity.class,
		// сахар
		BloodSugarChartActivity.class,
		// Кровяное давление
		BloodPressureChartActivity.class,
		// тело
		BodyChartActivity.class,
		// Настроение и самочувствие
		MoodChartActivity.class,
		// Сожжено и съедено
		BurnedVsEatenChartActivity.class,
		// Потребление воды
		WaterIntakeChartActivity.class,
		// План Vs Факт Потраченных Калорий
		PlanVsFactChartActivity.class,
		// Потребления Нутриентов
		NutrientIntakeChartActivity.class,
		// Калории для Диаграммы
		BurnedCaloriesChartActivity.class,};
		// The index follows the array order, 0 for the first chart up to 10 for the last, so
		// reordering the array changes the default order.
		int index = 0;
		for (Class<?> value : defaultValues) {
			FavoriteDiagram entry = new FavoriteDiagram();
			entry.setProfile(getCurrentProfile());
			entry.active = true;
			// Stores the fully qualified class name of the chart screen rather than the Class
			// object.
			entry.activityClass = value.getName();
			entry.index = index++;

			create(entry);
			result.add(entry);
		}
		return result;
	}
}
