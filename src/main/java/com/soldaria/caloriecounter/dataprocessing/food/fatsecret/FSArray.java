/*
 * A paged search result from JSON: the page number, the page size limit, the total hit count and
 * that page's items.
 */
package com.soldaria.caloriecounter.dataprocessing.food.fatsecret;

import java.util.List;

import org.json.JSONException;

public interface FSArray{


    public int getPageNumber() throws JSONException;
    public int getMaxResults() throws JSONException;
    public int getTotalResults() throws JSONException;

    public List<? extends FSItem> getItems()throws JSONException;

}
