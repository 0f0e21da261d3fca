/*
 * Supplies the text of the four-part nutrition table: a title, fixed rows crossed with columns,
 * and sections of items whose cells are found by a running row index, column and position.
 */
package com.soldaria.caloriecounter.ui.food;

public interface NutritionInfoDataSource {

  public String getTableName();

  public int getFixedRowCount();

  public String getFixedRowName(int row);

  public int getColumnCount();

  public String getColumnName(int column);

  /**
   * Takes the row first and then the column.
   */
  public String getFixedCellValue(int row, int column);

  public int getSectionCount();

  public String getSectionName(int section);

  public int getSectionItemCount(int section);

  public String getSectionItemName(int section, int item);

  /**
   * sectionItemNo is -1 for the row of the section itself.
   */
  public String getCellValue(int row, int column, int sectionNo, int sectionItemNo);
}
