/*
 * Lets the user reorder the nutrition table columns and turn them on or off by editing
 * ColumnConfig's static lists in place. A drag-and-drop in the DynamicListView moves a column
 * through ColumnConfig.moveColumn. Each row's checkbox writes ColumnConfig.enables at the same
 * position. Both paths set ColumnConfig.columnsChanged, which NutritionInfoActivity checks in
 * onResume to rebuild its table.
 */
package com.soldaria.caloriecounter.ui.food;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.dataprocessing.nutrition.ColumnConfig;
import com.soldaria.caloriecounter.util.ui.DynamicListView;

public class NutritionInfoConfigActivity extends ListActivity {

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_nutrition_info_config);
    DynamicListView listView = (DynamicListView) getListView();
    final ColumnAdapter adapter = new ColumnAdapter();
    setListAdapter(adapter);

    listView.setDropListener(new DynamicListView.DropListener() {
      @Override
      public void drop(int from, int to) {
        // The list is updated before the adapter is notified, so the redraw shows the new order.
        ColumnConfig.moveColumn(from, to);
        adapter.notifyDataSetChanged();
        ColumnConfig.columnsChanged = true;
      }
    });
  }

  class ColumnAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return ColumnConfig.columns.size();
    }

    @Override
    public Object getItem(int i) {
      return ColumnConfig.columns.get(i);
    }

    @Override
    public long getItemId(int i) {
      // The id is taken from the column object, not its position, so it moves with the column.
      return ColumnConfig.columns.get(i).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      View row = convertView;
      if (row == null) {
        LayoutInflater inflater = getLayoutInflater();
        row = inflater.inflate(R.layout.list_item_column_config, parent, false);
      }
      TextView label = (TextView) row.findViewById(R.id.label);
      CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkBox);
      // The listener is replaced before setChecked is called, so a recycled row's old listener,
      // bound to another position, is not fired by it.
      checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
          // enables runs parallel to columns, so the same position addresses the column's on/off
          // state.
          ColumnConfig.enables.set(position, b);
          ColumnConfig.columnsChanged = true;
        }
      });
      label.setText(ColumnConfig.columns.get(position).getNameRes());
      checkBox.setChecked(ColumnConfig.enables.get(position));
      return row;
    }
  }
}
