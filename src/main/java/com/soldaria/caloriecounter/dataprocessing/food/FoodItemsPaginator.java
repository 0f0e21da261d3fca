package com.soldaria.caloriecounter.dataprocessing.food;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a keyword search: the items of the page and the paging figures the food base
 * reported.
 */
public class FoodItemsPaginator {

    public final List<FoodItem> items = new ArrayList<FoodItem>();

    private int maxResults;
    private int pageNumber;
    private int totalResults;

    public List<FoodItem> getItems() {
        return items;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }
}
