/*
 * In the free app version, removes in place from a favorite-diagram list every entry whose
 * activity class name is not one of four allowed chart activities; in other versions the list is
 * left as it is.
 */
package com.soldaria.caloriecounter.ui.summary.favorites;

import com.soldaria.caloriecounter.db.entities.FavoriteDiagram;
import com.soldaria.caloriecounter.purchase.AppVersion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DiagramFilter {
    public static void filterFreeDiagrams(List<FavoriteDiagram> favoriteDiagrams) {
        if (AppVersion.isFree()) {
            List<String> freeDiagrams = new ArrayList<String>();
            freeDiagrams.add("com.soldaria.caloriecounter.ui.summary.food.PieChartActivity");
            freeDiagrams.add("com.soldaria.caloriecounter.ui.summary.food.BurnedVsEatenChartActivity");
            freeDiagrams.add("com.soldaria.caloriecounter.ui.summary.activities.PlanVsFactChartActivity");
            freeDiagrams.add("com.soldaria.caloriecounter.ui.summary.diary.WeightChartActivity");
            // An explicit iterator is used because removing through it avoids the
            // ConcurrentModificationException a for-each loop would throw.
            for (Iterator<FavoriteDiagram> it = favoriteDiagrams.iterator(); it.hasNext(); ) {
                FavoriteDiagram favoriteDiagram = it.next();
                // Matching is an exact comparison of full class-name strings.
                if (!freeDiagrams.contains(favoriteDiagram.activityClass)) {
                    it.remove();
                }
            }
        }
    }
}
