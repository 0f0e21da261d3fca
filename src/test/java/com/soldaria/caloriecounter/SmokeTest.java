package com.soldaria.caloriecounter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void helperNameResolves() {
        assertEquals("com.soldaria.caloriecounter.db.DatabaseHelper",
                RuntimeEnvironment.getApplication().getString(R.string.open_helper_classname));
    }
}
