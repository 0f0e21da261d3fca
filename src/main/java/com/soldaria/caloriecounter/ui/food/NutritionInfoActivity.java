/*
 * Displays a nutrition table split into four LinearLayout quarters. Quarter 1 holds the table name
 * and the fixed row names, quarter 2 the column headers over the fixed rows, quarter 3 the section
 * and item names, and quarter 4 the section and item values. The scroll views of quarters 2 and 4
 * are paired horizontally, and those of quarters 3 and 4 vertically, so headers and row names
 * follow the body. init looks up the views and fills all four quarters from the data source.
 * rebuildTable clears the quarters and calls init again, and onResume does this when the shared
 * ColumnConfig.columnsChanged flag is set.
 */
package com.soldaria.caloriecounter.ui.food;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.dataprocessing.nutrition.ColumnConfig;
import com.soldaria.caloriecounter.util.ActivityStarter;
import com.soldaria.caloriecounter.util.ui.SyncHorizontalScrollView;
import com.soldaria.caloriecounter.util.ui.SyncScrollView;

import java.util.Date;

public class NutritionInfoActivity extends FragmentActivity {

  /**
   * Columns with an index below this use the "fixed" cell layouts; the rest use the "dynamic"
   * ones.
   */
  private static final int FIXED_COLUMN_COUNT = 4;

  private LinearLayout tableQuarter1;

  private LinearLayout tableQuarter2;

  private LinearLayout tableQuarter3;

  private LinearLayout tableQuarter4;

  private ImageButton configButton;

  private NutritionInfoDataSource dataSource;

  /**
   * Comes from the "date" intent extra, or is the current time when that extra or all extras are
   * absent.
   */
  private Date date;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_nutrition_info);

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      final Date newDate = (Date) extras.getSerializable("date");
      setDate(newDate == null ? new Date() : newDate);
    } else {
      setDate(new Date());
    }

    dataSource = new NutritionInfoDataSourceImpl(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The flag is static and is set by the column config screen, so returning from that screen
    // triggers a rebuild.
    if (dataSource != null && ColumnConfig.columnsChanged) {
      rebuildTable();
    }
  }

  /**
   * The quarter fields are assigned only in init, so init must have run once before this is
   * called.
   */
  private void rebuildTable() {
    tableQuarter1.removeAllViews();
    tableQuarter2.removeAllViews();
    tableQuarter3.removeAllViews();
    tableQuarter4.removeAllViews();

    init();
  }

  public void loadFailed() {
    // The flag is cleared so the closing activity does not try a rebuild from onResume.
    ColumnConfig.columnsChanged = false;
    Toast.makeText(this, R.string.nutrition_table_load_fail, Toast.LENGTH_LONG).show();
    finish();
  }

  public void init() {
    // The flag is cleared before building, so edits made after this point mark the table as stale
    // again.
    ColumnConfig.columnsChanged = false;

    tableQuarter1 = (LinearLayout) findViewById(R.id.table_quarter_1);
    tableQuarter2 = (LinearLayout) findViewById(R.id.table_quarter_2);
    tableQuarter3 = (LinearLayout) findViewById(R.id.table_quarter_3);
    tableQuarter4 = (LinearLayout) findViewById(R.id.table_quarter_4);

    configButton = (ImageButton) findViewById(R.id.config_button);

    SyncHorizontalScrollView quarter2HorScroll = (SyncHorizontalScrollView) findViewById(R.id.table_quarter_2_hor_scroll);
    SyncScrollView quarter3VerScroll = (SyncScrollView) findViewById(R.id.table_quarter_3_ver_scroll);

    SyncHorizontalScrollView quarter4HorScroll = (SyncHorizontalScrollView) findViewById(R.id.table_quarter_4_hor_scroll);
    SyncScrollView quarter4VerScroll = (SyncScrollView) findViewById(R.id.table_quarter_4_ver_scroll);

    // Each pair is linked in both directions so that scrolling either view moves the other.
    quarter2HorScroll.syncWith(quarter4HorScroll);
    quarter4HorScroll.syncWith(quarter2HorScroll);

    quarter3VerScroll.syncWith(quarter4VerScroll);
    quarter4VerScroll.syncWith(quarter3VerScroll);

    configButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ActivityStarter.startNutritionInfoConfigActivity(NutritionInfoActivity.this);
      }
    });

    fillTableQuarter1();
    fillTableQuarter2();
    fillTableQuarter3();
    fillTableQuarter4();
  }

  private void fillTableQuarter1() {
    TextView cell;
    cell = (TextView) getLayoutInflater().inflate(R.layout.table_cell_table_name, tableQuarter1, false);
    cell.setText(dataSource.getTableName());
    tableQuarter1.addView(cell);

    for (int i = 0; i < dataSource.getFixedRowCount(); ++i) {
      // Rows alternate styles: index 0 gets the "odd" layout, index 1 the "even" one, and so on.
      if (i % 2 == 0) {
        cell = (TextView) getLayoutInflater().inflate(R.layout.table_cell_top_rowname_odd, tableQuarter1, false);
      } else {
        cell = (TextView) getLayoutInflater().inflate(R.layout.table_cell_top_rowname_even, tableQuarter1, false);
      }
      cell.setText(dataSource.getFixedRowName(i));
      tableQuarter1.addView(cell);
    }
  }

  private void fillTableQuarter2() {
    for (int i = 0; i < dataSource.getColumnCount(); ++i) {
      // Each column is a vertical strip holding a header cell and then one cell per fixed row, so
      // quarter 2 is filled column by column.
      LinearLayout column = new LinearLayout(this);
      column.setLayoutParams(new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT
      ));
      column.setOrientation(LinearLayout.VERTICAL);

      TextView cell;
      if (i < FIXED_COLUMN_COUNT) {
        cell = (TextView) getLayoutInflater().inflate(R.layout.table_cell_header_fixed, tableQuarter1, false);
      } else {
        cell = (TextView) getLayoutInflater().inflate(R.layout.table_cell_header_dynamic, tableQuarter1, false);
      }
      cell.setText(dataSource.getColumnName(i));
      column.addView(cell);

      for (int j = 0; j < dataSource.getFixedRowCount(); ++j) {
        if (i < FIXED_COLUMN_COUNT) {
          if (j % 2 == 0) {
            cell = (TextView) getLayoutInflater().inflate(R.layout.table_cell_top_fixed_odd, column, false);
          } else {
            cell = (TextView) getLayoutInflater().inflate(R.layout.table_cell_top_fixed_even, column, false);
          }
        } else {
          if (j % 2 == 0) {
            cell = (TextView) getLayoutInflater().inflate(R.layout.table_cell_top_dynamic_odd, column, false);
          } else {
            cell = (TextView) getLayoutInflater().inflate(R.layout.table_cell_top_dynamic_even, column, false);
          }
        }
        // The data source takes the row first and then the column, which is the reverse of the
        // loop nesting here.
        cell.setText(dataSource.getFixedCellValue(j, i));
        column.addView(cell);
      }

      tableQuarter2.addView(column);
    }
  }

  private void fillTableQuarter3() {
    for (int i = 0; i < dataSource.getSectionCount(); ++i) {
      TextView cell = (TextView) getLayoutInflater().inflate(R.layout.table_cell_groups_group, tableQuarter3, false);
      cell.setText(dataSource.getSectionName(i));
      tableQuarter3.addView(cell);

      for (int j = 0; j < dataSource.getSectionItemCount(i); ++j) {
        cell = (TextView) getLayoutInflater().inflate(R.layout.table_cell_groups_child, tableQuarter3, false);
        cell.setText(dataSource.getSectionItemName(i, j));
        tableQuarter3.addView(cell);
      }
    }
  }

  private void fillTableQuarter4() {
    // rowNo counts the body rows across all sections, with a section row followed by its items.
    // With sections of 2 and 1 items, the rows are 0 (section 0), 1 and 2 (its items), 3 (section
    // 1) and 4 (its item).
    int rowNo = 0;
    for (int i = 0; i < dataSource.getSectionCount(); ++i) {
      LinearLayout row = new LinearLayout(this);
      row.setLayoutParams(new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT
      ));
      row.setOrientation(LinearLayout.HORIZONTAL);

      for (int j = 0; j < dataSource.getColumnCount(); ++j) {
        TextView cell;
        if (j < FIXED_COLUMN_COUNT) {
          cell = (TextView) getLayoutInflater().inflate(R.layout.table_cell_bottom_fixed_group, row, false);
        } else {
          cell = (TextView) getLayoutInflater().inflate(R.layout.table_cell_bottom_dynamic_group, row, false);
        }
        // An item index of -1 asks for the values of the section row itself.
        cell.setText(dataSource.getCellValue(rowNo, j, i, -1));
        row.addView(cell);
      }
      tableQuarter4.addView(row);
      ++rowNo;

      // The item rows must come in the same order as the names in quarter 3, so that each row
      // lines up with its label.
      for (int k = 0; k < dataSource.getSectionItemCount(i); ++k) {
        row = new LinearLayout(this);
        row.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        row.setOrientation(LinearLayout.HORIZONTAL);

        for (int j = 0; j < dataSource.getColumnCount(); ++j) {
          TextView cell;
          if (j < FIXED_COLUMN_COUNT) {
            cell = (TextView) getLayoutInflater().inflate(R.layout.table_cell_bottom_fixed_child, row, false);
          } else {
            cell = (TextView) getLayoutInflater().inflate(R.layout.table_cell_bottom_dynamic_child, row, false);
          }
          cell.setText(dataSource.getCellValue(rowNo, j, i, k));
          row.addView(cell);
        }
        tableQuarter4.addView(row);
        ++rowNo;
      }
    }
  }

  public Date getDate() {
    return date;
  }

  public void setDate(Date date) {
    this.date = date;
  }
}
