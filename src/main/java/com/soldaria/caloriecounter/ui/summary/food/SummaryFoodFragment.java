/*
 * Supplies the food summary screen's layout and maps its four buttons to the chart activities they
 * open. On every resume it shows the banner and hides pro-only views through BannerProcessor.
 */
package com.soldaria.caloriecounter.ui.summary.food;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.ui.summary.SummaryBaseFragment;
import com.soldaria.caloriecounter.util.BannerProcessor;

import java.util.HashMap;
import java.util.Map;

/**
 * This Fragment does show summary information about user's processing food
 */
public class SummaryFoodFragment extends SummaryBaseFragment {

    @Override
    public void onResume(){
        super.onResume();
        BannerProcessor.showBanner(getActivity(), getView(), "nutrient_intake.html");
        BannerProcessor.hideProViews(getActivity(), getView());
    }

    @Override
    protected Integer getLayout() {
        return R.layout.fragment_summary_food;
    }

    @Override
    protected Map<Integer, Class<?>> getChartsMap() {
        // A fresh map on each call, keyed by button ids from the fragment_summary_food layout.
        final Map<Integer, Class<?>> result = new HashMap<>();
        result.put(R.id.nutrientBalanceButton, PieChartActivity.class);
        result.put(R.id.burnedEatenButton, BurnedVsEatenChartActivity.class);
        result.put(R.id.nutrientIntakeButton, NutrientIntakeChartActivity.class);
        result.put(R.id.waterIntakeButton, WaterIntakeChartActivity.class);
        return result;
    }
}
