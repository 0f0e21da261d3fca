/*
 * Holds the values for one age band of one gender. AgeRangeProvider fills the public fields and
 * hands the same instance to every lookup.
 */
package com.soldaria.caloriecounter.dataprocessing.myplan;

public class AgeRange {
    
    /**
     * ageMin and ageMax are both inclusive bounds, and both serve as lookup keys in
     * AgeRangeProvider.
     */
    public int ageMin;
    public int ageMax;
    public float water;
    public int carbohydrate;
    public int fiber;
    public int protein;
    public int calcium;
    public int iron;
    public int potassium;
    public int sodium;
    public int calciumMax;
    public int ironMax;
    public int sodiumMax;
    public float vitaminA;
    public float vitaminAMax;
    public int vitaminC;
    public int vitaminCMax;
    
    protected AgeRange() {
        // no public instantiation here
    }
}
