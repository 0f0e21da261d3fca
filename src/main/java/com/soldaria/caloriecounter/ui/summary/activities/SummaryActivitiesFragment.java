/*
 * Summary screen for the activity charts. It gives SummaryBaseFragment its layout and a map from
 * button ids to PlanVsFactChartActivity and BurnedCaloriesChartActivity. On every resume it shows
 * the burned-calories banner page and hides the pro-only views.
 */
package com.soldaria.caloriecounter.ui.summary.activities;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.ui.summary.SummaryBaseFragment;
import com.soldaria.caloriecounter.util.BannerProcessor;

import java.util.HashMap;
import java.util.Map;

public class SummaryActivitiesFragment extends SummaryBaseFragment {
	@Override
	public void onResume() {
		super.onResume();
		BannerProcessor.showBanner(getActivity(), getView(), "burned_calories.html");
		BannerProcessor.hideProViews(getActivity(), getView());
	}

	@Override
	protected Integer getLayout() {
		return R.layout.fragment_summary_activities;
	}

	@Override
	protected Map<Integer, Class<?>> getChartsMap() {
		Map<Integer, Class<?>> map = new HashMap<Integer, Class<?>>();
		map.put(R.id.planFactButton, PlanVsFactChartActivity.class);
		map.put(R.id.burnedCaloriesButton, BurnedCaloriesChartActivity.class);
		return map;
	}
}
