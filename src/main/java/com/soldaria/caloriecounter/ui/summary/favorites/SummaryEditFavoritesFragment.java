/*
 * Lets the user drag favorite diagrams into a new order and tick which ones are active, then saves
 * both. onCreate loads every favorite, filtered for the free version, into a list shared by the
 * adapter and both listeners. Dragging and ticking change only that list and its items in memory.
 * Nothing reaches the database until the save button numbers the diagrams by position, writes each
 * one and leaves the screen.
 */
package com.soldaria.caloriecounter.ui.summary.favorites;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.dao.FavoriteDiagramDao;
import com.soldaria.caloriecounter.db.entities.FavoriteDiagram;
import com.soldaria.caloriecounter.util.ui.DynamicListView;
import com.soldaria.caloriecounter.util.ui.TabFragment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SummaryEditFavoritesFragment extends TabFragment {

    public static final String TAG = "SummaryEditFavoritesFragment";

    FavoriteDiagramDao favoriteDiagramDao;
    /**
     * Starts empty so the adapter still works when loading in onCreate fails.
     */
    List<FavoriteDiagram> favoriteDiagrams = new ArrayList<FavoriteDiagram>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            favoriteDiagramDao = getHelper().getFavoriteDiagramDao();
            favoriteDiagrams = favoriteDiagramDao.findAll();
            DiagramFilter.filterFreeDiagrams(favoriteDiagrams);
        } catch (SQLException e) {
            Log.e(TAG, "Can't get FavoriteDiagramDao.", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflateView(inflater, R.layout.fragment_summary_edit_favorites, container, false);

        DynamicListView listView = (DynamicListView) rootView.findViewById(android.R.id.list);
        final FavoriteDiagramsAdapter adapter = new FavoriteDiagramsAdapter();
        listView.setAdapter(adapter);
        listView.setDropListener(new DynamicListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // Removing the item at from shifts every later item left by one, so a target past
                // from is decremented. For example, with A,B,C,D and from 0 to 2: removing A
                // leaves B,C,D, to becomes 1, and the result is B,A,C,D.
                if (from != to) {
                    FavoriteDiagram diagram = favoriteDiagrams.remove(from);
                    if (to > from) {
                        to--;
                    }
                    // A target at or beyond the end appends instead, because add(index, item)
                    // throws for an index greater than the size.
                    if (to >= favoriteDiagrams.size()) {
                        favoriteDiagrams.add(diagram);
                    } else {
                        favoriteDiagrams.add(to, diagram);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

        TextView saveButton = (TextView) rootView.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Indices run from 0 to n-1 in the order shown. A diagram whose save fails is
                // logged and skipped, the rest are still saved, and the screen is closed either
                // way.
                int i = 0;
                for (FavoriteDiagram diagram : favoriteDiagrams) {
                    diagram.index = i++;
                    try {
                        favoriteDiagramDao.createOrUpdate(diagram);
                    } catch (SQLException e) {
                        Log.e(TAG, "Can't save diagram.", e);
                    }
                }
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        return rootView;
    }

    class FavoriteDiagramsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return favoriteDiagrams.size();
        }

        @Override
        public FavoriteDiagram getItem(int i) {
            return favoriteDiagrams.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, since the list has no stable ids of its own.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.list_item_column_config, viewGroup, false);
            }
            final FavoriteDiagram diagram = getItem(i);

            TextView label = (TextView) view.findViewById(R.id.label);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);

            // The listener is replaced on every call because a recycled row still holds the
            // previous diagram's listener. It is attached before setChecked below, so setting the
            // state cannot write into the old diagram.
            checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    diagram.active = checked;
                }
            });
            // Each diagram's label is a string resource named after its full activity class name;
            // getIdentifier returns 0 when no such resource exists, which selects the fallback
            // text.
            int id = getResources().getIdentifier(diagram.activityClass, "string",
                    getActivity().getPackageName());

            label.setText(id != 0 ? getString(id) : getString(R.string.label_diagram_name_not_found));
            checkBox.setChecked(diagram.active);

            return view;
        }
    }
}
