/*
 * Bundles a food id with its own and recipe flags, the three values loadFoodItemSynchronously
 * takes.
 */
package com.soldaria.caloriecounter.dataprocessing.food;

public class FoodItemRequest {
    public String foodId;
    public boolean isOwn;
    public boolean isRecipe;

    public FoodItemRequest(String foodId, boolean own, boolean recipe) {
        this.foodId = foodId;
        isOwn = own;
        isRecipe = recipe;
    }
}
