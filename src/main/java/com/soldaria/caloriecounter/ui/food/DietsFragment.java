/*
 * Lists the user's own diets from the database, with an icon on each activated diet and an "add
 * diet" footer row. Tapping the footer opens AddDietFragment empty, and tapping a diet opens it
 * with that diet as the "ownDiet" argument. When the database holds no diets as the fragment is
 * created, the first view creation goes straight to AddDietFragment and skips loading the list.
 */
package com.soldaria.caloriecounter.ui.food;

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
import com.soldaria.caloriecounter.db.dao.OwnDietDao;
import com.soldaria.caloriecounter.db.entities.OwnDiet;
import com.soldaria.caloriecounter.util.ui.TabFragment;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DietsFragment extends TabFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "Diets";

    /**
     * The adapter's backing list, refilled in place (cleared, then added to) so the adapter sees
     * the new contents.
     */
    private final List<OwnDiet> diets = new ArrayList<>();
    private ListView listView;
    /**
     * Checked once in onCreate and cleared after the redirect, so coming back shows the list.
     */
    private boolean initiallyDietsListIsEmpty = false;
    private OwnDietDao ownDietDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ownDietDao = getHelper().getOwnDietDao();
            // On SQLException the error is logged and the flag stays false.
            initiallyDietsListIsEmpty = ownDietDao.isEmptyDiets();
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflateView(inflater, R.layout.fragment_diets, container, false);

        TextView addButton = (TextView) inflater.inflate(R.layout.list_item_add, null);
        addButton.setText(R.string.button_add_diet);
        listView = (ListView) root.findViewById(android.R.id.list);
        listView.addFooterView(addButton);
        DietAdapter adapter = new DietAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        if (initiallyDietsListIsEmpty) {
            replaceFragment(AddDietFragment.class, Bundle.EMPTY, "rootBackStack");
            initiallyDietsListIsEmpty = false;
        } else {
            try {
                // The list is reloaded each time the view is built, so changes made in
                // AddDietFragment show after returning.
                List<OwnDiet> newDiets = ownDietDao.findAll();
                diets.clear();
                diets.addAll(newDiets);
                adapter.notifyDataSetChanged();
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return root;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The footer follows the diet rows, so with 2 diets it sits at position 2.
        if (position == diets.size()) {
            replaceFragment(AddDietFragment.class, Bundle.EMPTY, "rootBackStack");
        } else {
            Bundle args = new Bundle();
            OwnDiet diet = (OwnDiet) adapterView.getItemAtPosition(position);
            args.putSerializable("ownDiet", diet);
            replaceFragment(AddDietFragment.class, args, "rootBackStack");
        }
    }

    class DietAdapter extends ArrayAdapter<OwnDiet> {
        DietAdapter() {
            super(getActivity(), R.layout.list_item_text, diets);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            OwnDiet diet = getItem(position);
            view.setText(diet.name);
            // The icon goes on the right side, and 0 removes it, which also clears the icon from a
            // recycled row.
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, diet.activated ? R.drawable.ic_activated : 0, 0);
            return view;
        }
    }
}
