/*
 * Supplies a fixed AgeRange for a gender and age from two lookup tables, one per gender, built
 * once in a static initializer when the class loads. Each band is stored under both its ageMin and
 * its ageMax. getRange takes the smallest key at or above the age and returns the band stored
 * there. Nothing in this class changes the tables after setup, and the same AgeRange objects go to
 * every caller. A caller that writes to a returned object therefore alters it for all later
 * lookups.
 */
package com.soldaria.caloriecounter.dataprocessing.myplan;

import com.soldaria.caloriecounter.db.masterdata.Gender;

import java.util.TreeMap;

public class AgeRangeProvider {
    
    /**
     * Maps an age bound to its band for each gender; every band object appears under two keys, its
     * ageMin and its ageMax.
     */
    private static TreeMap<Integer, AgeRange> female;
    private static TreeMap<Integer, AgeRange> male;
    
    static {
        // Both maps must exist before the bands below are put into them.
        female = new TreeMap<Integer, AgeRange>();
        male = new TreeMap<Integer, AgeRange>();
        
        // One local variable is reused for every band, so a fresh AgeRange has to be created
        // before each band's fields are set.
        AgeRange ageRange;

        // Female
        ageRange = new AgeRange();
        // Female bands cover 9–13, 14–18, 19–30, 31–50, 51–70 and 71–200 with no gaps, which keeps
        // the ceiling lookup in getRange landing on the band that holds the age.
        ageRange.ageMin = 9;
        ageRange.ageMax = 13;
        ageRange.water = 2.1f;
        ageRange.carbohydrate = 130000;
        ageRange.fiber = 26000;
        ageRange.protein = 34000;
        ageRange.calcium = 1300;
        ageRange.iron = 8;
        ageRange.potassium = 4500;
        ageRange.sodium = 1500;
        ageRange.calciumMax = 2500;
        ageRange.ironMax = 40;
        ageRange.sodiumMax = 2200;
        ageRange.vitaminA = 0.6f;
        ageRange.vitaminAMax = 1.7f;
        ageRange.vitaminC = 45;
        ageRange.vitaminCMax = 1200;
        // Storing under both bounds means a lookup at exactly 9 or 13 hits this band directly, and
        // ages 10 to 12 reach it through key 13.
        female.put(ageRange.ageMin, ageRange);
        female.put(ageRange.ageMax, ageRange);
        
        // Without this new instance, the assignments below would overwrite the 9–13 band already
        // stored under keys 9 and 13.
        ageRange = new AgeRange();
        ageRange.ageMin = 14;
        ageRange.ageMax = 18;
        ageRange.water = 2.3f;
        ageRange.carbohydrate = 130000;
        ageRange.fiber = 26000;
        ageRange.protein = 46000;
        ageRange.calcium = 1300;
        ageRange.iron = 15;
        ageRange.potassium = 4700;
        ageRange.sodium = 1500;
        ageRange.calciumMax = 2500;
        ageRange.ironMax = 45;
        ageRange.sodiumMax = 2300;
        ageRange.vitaminA = 0.7f;
        ageRange.vitaminAMax = 2.8f;
        ageRange.vitaminC = 65;
        ageRange.vitaminCMax = 1800;
        female.put(ageRange.ageMin, ageRange);
        female.put(ageRange.ageMax, ageRange);
        
        ageRange = new AgeRange();
        // The 19–30 and 31–50 female bands differ only in iron (18 versus 8), but they are
        // separate objects, so editing one leaves the other unchanged.
        ageRange.ageMin = 19;
        ageRange.ageMax = 30;
        ageRange.water = 2.7f;
        ageRange.carbohydrate = 130000;
        ageRange.fiber = 25000;
        ageRange.protein = 46000;
        ageRange.calcium = 1000;
        ageRange.iron = 18;
        ageRange.potassium = 4700;
        ageRange.sodium = 1500;
        ageRange.calciumMax = 2500;
        ageRange.ironMax = 45;
        ageRange.sodiumMax = 2300;
        ageRange.vitaminA = 0.7f;
        ageRange.vitaminAMax = 3.0f;
        ageRange.vitaminC = 75;
        ageRange.vitaminCMax = 2000;
        female.put(ageRange.ageMin, ageRange);
        female.put(ageRange.ageMax, ageRange);
        
        ageRange = new AgeRange();
        ageRange.ageMin = 31;
        ageRange.ageMax = 50;
        ageRange.water = 2.7f;
        ageRange.carbohydrate = 130000;
        ageRange.fiber = 25000;
        ageRange.protein = 46000;
        ageRange.calcium = 1000;
        ageRange.iron = 8;
        ageRange.potassium = 4700;
        ageRange.sodium = 1500;
        ageRange.calciumMax = 2500;
        ageRange.ironMax = 45;
        ageRange.sodiumMax = 2300;
        ageRange.vitaminA = 0.7f;
        ageRange.vitaminAMax = 3.0f;
        ageRange.vitaminC = 75;
        ageRange.vitaminCMax = 2000;
        female.put(ageRange.ageMin, ageRange);
        female.put(ageRange.ageMax, ageRange);
        
        ageRange = new AgeRange();
        // The 51–70 and 71–200 bands differ only in sodium (1300 versus 1200); the same holds for
        // the matching male bands.
        ageRange.ageMin = 51;
        ageRange.ageMax = 70;
        ageRange.water = 2.7f;
        ageRange.carbohydrate = 130000;
        ageRange.fiber = 21000;
        ageRange.protein = 46000;
        ageRange.calcium = 1200;
        ageRange.iron = 8;
        ageRange.potassium = 4700;
        ageRange.sodium = 1300;
        ageRange.calciumMax = 2500;
        ageRange.ironMax = 45;
        ageRange.sodiumMax = 2300;
        ageRange.vitaminA = 0.7f;
        ageRange.vitaminAMax = 3.0f;
        ageRange.vitaminC = 75;
        ageRange.vitaminCMax = 2000;
        female.put(ageRange.ageMin, ageRange);
        female.put(ageRange.ageMax, ageRange);
        
        ageRange = new AgeRange();
        ageRange.ageMin = 71;
        // 200 is the top key in each map, so this band also serves every age from 71 up to 200.
        ageRange.ageMax = 200;
        ageRange.water = 2.7f;
        ageRange.carbohydrate = 130000;
        ageRange.fiber = 21000;
        ageRange.protein = 46000;
        ageRange.calcium = 1200;
        ageRange.iron = 8;
        ageRange.potassium = 4700;
        ageRange.sodium = 1200;
        ageRange.calciumMax = 2500;
        ageRange.ironMax = 45;
        ageRange.sodiumMax = 2300;
        ageRange.vitaminA = 0.7f;
        ageRange.vitaminAMax = 3.0f;
        ageRange.vitaminC = 75;
        ageRange.vitaminCMax = 2000;
        female.put(ageRange.ageMin, ageRange);
        female.put(ageRange.ageMax, ageRange);
        
        // Male
        ageRange = new AgeRange();
        // Male bands use the same age bounds as the female ones; in 9–13 only water (2.4 versus
        // 2.1) and fiber (31000 versus 26000) differ from the female values.
        ageRange.ageMin = 9;
        ageRange.ageMax = 13;
        ageRange.water = 2.4f;
        ageRange.carbohydrate = 130000;
        ageRange.fiber = 31000;
        ageRange.protein = 34000;
        ageRange.calcium = 1300;
        ageRange.iron = 8;
        ageRange.potassium = 4500;
        ageRange.sodium = 1500;
        ageRange.calciumMax = 2500;
        ageRange.ironMax = 40;
        ageRange.sodiumMax = 2200;
        ageRange.vitaminA = 0.6f;
        ageRange.vitaminAMax = 1.7f;
        ageRange.vitaminC = 45;
        ageRange.vitaminCMax = 1200;
        // Same double insertion as in the female table, keyed by this band's ageMin and ageMax.
        male.put(ageRange.ageMin, ageRange);
        male.put(ageRange.ageMax, ageRange);
        
        ageRange = new AgeRange();
        ageRange.ageMin = 14;
        ageRange.ageMax = 18;
        ageRange.water = 3.3f;
        ageRange.carbohydrate = 130000;
        ageRange.fiber = 38000;
        ageRange.protein = 52000;
        ageRange.calcium = 1300;
        ageRange.iron = 11;
        ageRange.potassium = 4700;
        ageRange.sodium = 1500;
        ageRange.calciumMax = 2500;
        ageRange.ironMax = 45;
        ageRange.sodiumMax = 2300;
        ageRange.vitaminA = 0.9f;
        ageRange.vitaminAMax = 2.8f;
        ageRange.vitaminC = 75;
        ageRange.vitaminCMax = 1800;
        male.put(ageRange.ageMin, ageRange);
        male.put(ageRange.ageMax, ageRange);
        
        ageRange = new AgeRange();
        // The male 19–30 and 31–50 bands hold identical values, but they are still two separate
        // instances.
        ageRange.ageMin = 19;
        ageRange.ageMax = 30;
        ageRange.water = 3.7f;
        ageRange.carbohydrate = 130000;
        ageRange.fiber = 38000;
        ageRange.protein = 56000;
        ageRange.calcium = 1000;
        ageRange.iron = 8;
        ageRange.potassium = 4700;
        ageRange.sodium = 1500;
        ageRange.calciumMax = 2500;
        ageRange.ironMax = 45;
        ageRange.sodiumMax = 2300;
        ageRange.vitaminA = 0.9f;
        ageRange.vitaminAMax = 3.0f;
        ageRange.vitaminC = 90;
        ageRange.vitaminCMax = 2000;
        male.put(ageRange.ageMin, ageRange);
        male.put(ageRange.ageMax, ageRange);
        
        ageRange = new AgeRange();
        ageRange.ageMin = 31;
        ageRange.ageMax = 50;
        ageRange.water = 3.7f;
        ageRange.carbohydrate = 130000;
        ageRange.fiber = 38000;
        ageRange.protein = 56000;
        ageRange.calcium = 1000;
        ageRange.iron = 8;
        ageRange.potassium = 4700;
        ageRange.sodium = 1500;
        ageRange.calciumMax = 2500;
        ageRange.ironMax = 45;
        ageRange.sodiumMax = 2300;
        ageRange.vitaminA = 0.9f;
        ageRange.vitaminAMax = 3.0f;
        ageRange.vitaminC = 90;
        ageRange.vitaminCMax = 2000;
        male.put(ageRange.ageMin, ageRange);
        male.put(ageRange.ageMax, ageRange);
        
        ageRange = new AgeRange();
        ageRange.ageMin = 51;
        ageRange.ageMax = 70;
        ageRange.water = 3.7f;
        ageRange.carbohydrate = 130000;
        ageRange.fiber = 30000;
        ageRange.protein = 56000;
        ageRange.calcium = 1200;
        ageRange.iron = 8;
        ageRange.potassium = 4700;
        ageRange.sodium = 1300;
        ageRange.calciumMax = 2500;
        ageRange.ironMax = 45;
        ageRange.sodiumMax = 2300;
        ageRange.vitaminA = 0.9f;
        ageRange.vitaminAMax = 3.0f;
        ageRange.vitaminC = 90;
        ageRange.vitaminCMax = 2000;
        male.put(ageRange.ageMin, ageRange);
        male.put(ageRange.ageMax, ageRange);
        
        ageRange = new AgeRange();
        ageRange.ageMin = 71;
        ageRange.ageMax = 200;
        ageRange.water = 3.7f;
        ageRange.carbohydrate = 130000;
        ageRange.fiber = 30000;
        ageRange.protein = 56000;
        ageRange.calcium = 1200;
        ageRange.iron = 8;
        ageRange.potassium = 4700;
        ageRange.sodium = 1200;
        ageRange.calciumMax = 2500;
        ageRange.ironMax = 45;
        ageRange.sodiumMax = 2300;
        ageRange.vitaminA = 0.9f;
        ageRange.vitaminAMax = 3.0f;
        ageRange.vitaminC = 90;
        ageRange.vitaminCMax = 2000;
        male.put(ageRange.ageMin, ageRange);
        male.put(ageRange.ageMax, ageRange);
    }

    /**
     * Looks up the band for a gender and an age. Example: female, age 25. The keys are 9, 13, 14,
     * 18, 19, 30 and onward, the smallest key at or above 25 is 30, and key 30 maps to the 19–30
     * band. Age 19 matches key 19 directly and gives the same band. An age below 9, such as 5,
     * resolves through key 9 to the 9–13 band.
     */
    public static AgeRange getRange(Gender gender, int age) {
        // Stays null for any gender that matches neither case, so the method then returns null.
        TreeMap<Integer, AgeRange> map = null;
        switch (gender) {
            case MALE:
                map = male;
                break;
            case FEMALE:
                map = female;
                break;
        }
        
        // tailMap(age) is the view of keys greater than or equal to age, so its firstKey is the
        // smallest bound not below the age; because the bands are contiguous, that bound belongs
        // to the band that contains the age.
        return (map != null && map.tailMap(age).firstKey() != null) ? map.get(map.tailMap(age).firstKey()) : null;
    }
}
