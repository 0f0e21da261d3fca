/*
 * Summary screen for the diary charts. It gives SummaryBaseFragment its layout and a map from five
 * button ids to the weight, body, blood pressure, blood sugar and mood chart activities. On each
 * resume it shows the complete-graphs banner page and hides the pro-only views.
 */
package com.soldaria.caloriecounter.ui.summary.diary;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.ui.summary.SummaryBaseFragment;
import com.soldaria.caloriecounter.util.BannerProcessor;

import java.util.HashMap;
import java.util.Map;

public class SummaryDiaryFragment extends SummaryBaseFragment {
	@Override
	public void onResume() {
		super.onResume();
		BannerProcessor.showBanner(getActivity(), getView(), "complete_graphs.html");
		BannerProcessor.hideProViews(getActivity(), getView());
	}

	@Override
	protected Integer getLayout() {
		return R.layout.fragment_summary_diary;
	}

	@Override
	protected Map<Integer, Class<?>> getChartsMap() {
		// A new map is built on every call, keyed by layout button id, with the chart activity
		// class as the value.
		Map<Integer, Class<?>> map = new HashMap<Integer, Class<?>>();
		map.put(R.id.weightButton, WeightChartActivity.class);
		map.put(R.id.bodyButton, BodyChartActivity.class);
		map.put(R.id.bloodPressureButton, BloodPressureChartActivity.class);
		map.put(R.id.bloodSugarButton, BloodSugarChartActivity.class);
		map.put(R.id.moodButton, MoodChartActivity.class);
		return map;
	}

}
