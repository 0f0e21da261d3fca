/*
 * Root summary tab with four buttons: favorites, food, activities and diary. Each button replaces
 * the current fragment with its summary fragment, passing an empty Bundle and the back stack name
 * "rootBackStack". All four share that name, so back navigation works the same way from any of
 * them.
 */
package com.soldaria.caloriecounter.ui.summary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.ui.summary.activities.SummaryActivitiesFragment;
import com.soldaria.caloriecounter.ui.summary.diary.SummaryDiaryFragment;
import com.soldaria.caloriecounter.ui.summary.favorites.SummaryFavoritesFragment;
import com.soldaria.caloriecounter.ui.summary.food.SummaryFoodFragment;
import com.soldaria.caloriecounter.util.ui.TabFragment;

public class SummaryFragment extends TabFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflateView(inflater, R.layout.fragment_summary, container, false);
        TextView favoritesButton = (TextView) rootView.findViewById(R.id.favoritesButton);
        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty Bundle is passed because the target fragment takes no arguments from
                // this screen.
                final Bundle args = new Bundle();
                replaceFragment(SummaryFavoritesFragment.class, args, "rootBackStack");
            }
        });

        TextView foodSummaryButton = (TextView) rootView.findViewById(R.id.foodSummaryButton);
        foodSummaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Bundle args = new Bundle();
                replaceFragment(SummaryFoodFragment.class, args, "rootBackStack");
            }
        });

        TextView activitySummaryButton = (TextView) rootView.findViewById(R.id.activitySummaryButton);
        activitySummaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Bundle args = new Bundle();
                replaceFragment(SummaryActivitiesFragment.class, args, "rootBackStack");
            }
        });

        TextView diarySummaryButton = (TextView) rootView.findViewById(R.id.diarySummaryButton);
        diarySummaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Bundle args = new Bundle();
                replaceFragment(SummaryDiaryFragment.class, args, "rootBackStack");
            }
        });

        // Runs after the button listeners are set, just before the view is returned, matching
        // SummaryBaseFragment.
        setupCurrentDate();
        return rootView;
    }
}
