/*
 * Browses a food category tree one level per screen, listing the children of the node passed in
 * the arguments. Tapping a child that has children of its own opens another instance of the same
 * fragment class for it. Tapping a leaf opens FoodSearchResultFragment with the leaf's name as the
 * keyword. needSectioning picks between SectionedAdapter, whose items wrap the nodes, and the
 * plain FoodTreeNodeAdapter, and onItemClick unwraps the clicked item to match.
 */
package com.soldaria.caloriecounter.ui.food;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.entities.FoodTreeNode;
import com.soldaria.caloriecounter.util.adapter.SectionedAdapter;
import com.soldaria.caloriecounter.util.ui.BundledTabFragment;

import java.util.ArrayList;
import java.util.List;

public class FoodTreeFragment extends BundledTabFragment implements AdapterView.OnItemClickListener {

    public static final int FRAGMENT_FOOD_TREE = 1;

    protected boolean needSectioning;
    /**
     * Passed as the recipe flag when a leaf starts a search; it is false unless a subclass changes
     * it.
     */
    protected boolean isRecipe = false;

    private ListView listView;
    private FoodTreeNode foodTreeNode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            foodTreeNode = (FoodTreeNode) args.getSerializable("com.soldaria.caloriecounter.extra.FOOD_TREE_NODE");
            // Sectioning is on unless the arguments turn it off; without any arguments the field
            // stays false.
            needSectioning = args.getBoolean("com.soldaria.caloriecounter.extra.NEED_SECTIONING", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflateView(inflater, R.layout.fragment_food_tree, container, false);
        listView = (ListView) root.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        // The children are copied so the adapter works on its own list.
        List<FoodTreeNode> list = new ArrayList<FoodTreeNode>(foodTreeNode.children);
        BaseAdapter adapter = needSectioning ?
                new SectionedAdapter<FoodTreeNode>(getActivity(), list, R.layout.list_item_text, R.layout.list_item_food_section_header)
                : new FoodTreeNodeAdapter(list);
        listView.setAdapter(adapter);
        TextView title = (TextView) root.findViewById(R.id.title);
        title.setText(foodTreeNode.name);
        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        FoodTreeNode node = null;
        // With sectioning, the adapter returns wrapper objects, so the node must be unwrapped; a
        // plain cast would fail.
        if (needSectioning) {
            //noinspection unchecked
            node = ((SectionedAdapter<FoodTreeNode>.SectionedObject) adapterView.getItemAtPosition(i)).getObject();
        } else {
            node = (FoodTreeNode) adapterView.getItemAtPosition(i);
        }
        // A node with no children is a leaf, and its name becomes the search keyword.
        if (node.children.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.soldaria.caloriecounter.extra.KEYWORD", node.name);
            bundle.putSerializable("com.soldaria.caloriecounter.extra.IS_RECIPE", isRecipe);
            replaceFragmentForResult(FoodSearchResultFragment.class, bundle, 1);
        } else {
            Bundle arguments = new Bundle();
            arguments.putSerializable("com.soldaria.caloriecounter.extra.FOOD_TREE_NODE", node);
            // getClass keeps any subclass for the next level. NEED_SECTIONING is not passed, so
            // the child screen falls back to sectioning.
            replaceFragmentForResult(getClass(), arguments, 1);
        }
    }

    class FoodTreeNodeAdapter extends ArrayAdapter<FoodTreeNode> {

        FoodTreeNodeAdapter(List<FoodTreeNode> items) {
            super(FoodTreeFragment.this.getActivity(), R.layout.list_item_text, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base view is the TextView from list_item_text, and its text is replaced with the
            // node name.
            TextView textView = (TextView) super.getView(position, convertView, parent);
            textView.setText(getItem(position).name);
            return textView;
        }
    }
}
