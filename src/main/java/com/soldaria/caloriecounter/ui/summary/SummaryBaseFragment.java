/*
 * Base for summary tabs that open a chart screen when a button is tapped. Subclasses give the
 * layout and a map from TextView id to Activity class. Each button starts its Activity with the
 * fragment's current date as the "date" extra. The ids must exist in the layout, since each found
 * view is cast and used without a check.
 */
package com.soldaria.caloriecounter.ui.summary;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaria.caloriecounter.util.ui.TabFragment;

import java.util.Map;

public abstract class SummaryBaseFragment extends TabFragment {
    protected abstract Map<Integer, Class<?>> getChartsMap();

    protected abstract Integer getLayout();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflateView(inflater, getLayout(), container, false);
        // The map entry is final so each click listener captures its own id and class pair.
        for (final Map.Entry<Integer, Class<?>> entry : getChartsMap().entrySet()) {
            TextView btn = (TextView) rootView.findViewById(entry.getKey());
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent intent = new Intent(getActivity(), entry.getValue());
                    intent.putExtra("date", getDate());
                    startActivity(intent);
                }
            });
        }
        // Called after the listeners are set up; each click reads getDate when it happens, not
        // when the view is built.
        setupCurrentDate();
        return rootView;
    }
}
