/*
 * Lists the active favorite diagrams and opens the chosen one as its own activity, passing the
 * currently selected date. The DAO is obtained once in onCreate, while the list is reloaded and
 * filtered for the free version each time the view is created. Changes saved in the edit screen
 * therefore show when this view is built again. The edit button replaces this fragment with the
 * edit fragment.
 */
package com.soldaria.caloriecounter.ui.summary.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.dao.FavoriteDiagramDao;
import com.soldaria.caloriecounter.db.entities.FavoriteDiagram;
import com.soldaria.caloriecounter.util.ui.TabFragment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SummaryFavoritesFragment extends TabFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "SummaryFavoritesFragment";

    protected FavoriteDiagramDao favoriteDiagramDao;
    protected List<FavoriteDiagram> favoriteDiagrams = new ArrayList<FavoriteDiagram>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            favoriteDiagramDao = getHelper().getFavoriteDiagramDao();
        } catch (SQLException e) {
            Log.e(TAG, "Can't initialize favorite diagram dao.", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflateView(inflater, R.layout.fragment_summary_favorites, container, false);

        try {
            // The filter removes items from this freshly loaded list in place before the adapter
            // below wraps it.
            favoriteDiagrams = favoriteDiagramDao.findAllActive();
            DiagramFilter.filterFreeDiagrams(favoriteDiagrams);
        } catch (SQLException e) {
            Log.e(TAG, "Can't load favorite diagrams.", e);
        }

        TextView editButton = (TextView) rootView.findViewById(R.id.editButton);
        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                replaceFragment(SummaryEditFavoritesFragment.class, args, "rootBackStack");
            }
        });

        ListView listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setAdapter(new FavoriteDiagramsAdapter());
        listView.setOnItemClickListener(this);

        setupCurrentDate();

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        FavoriteDiagram diagram = (FavoriteDiagram) adapterView.getItemAtPosition(position);

        try {
            // The stored string is resolved as a class at run time; an unknown name is only logged
            // and nothing opens.
            Intent intent = new Intent(getActivity(), Class.forName(diagram.activityClass));
            intent.putExtra("date", getDate());
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Can't load class diagrams.", e);
        }
    }

    class FavoriteDiagramsAdapter extends ArrayAdapter<FavoriteDiagram> {

        FavoriteDiagramsAdapter() {
            // Wraps the list that exists at construction; onCreateView assigns the loaded list
            // before creating this adapter, so the adapter shows the loaded diagrams.
            super(getActivity(), R.layout.list_item_text, favoriteDiagrams);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The base adapter inflates or recycles the row; the cast requires the root view of
            // the row layout to be a TextView.
            TextView textView = (TextView) super.getView(i, view, viewGroup);
            FavoriteDiagram diagram = getItem(i);
            // Looks up the label the same way as the edit screen, a string resource named after
            // the full class name, with a fallback when none is found.
            int id = getResources().getIdentifier(diagram.activityClass, "string", getContext().getPackageName());
            textView.setText(id != 0 ? getString(id) : getString(R.string.label_diagram_name_not_found));
            return textView;
        }
    }
}
