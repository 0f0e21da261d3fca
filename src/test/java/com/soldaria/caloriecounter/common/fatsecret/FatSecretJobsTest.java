/*
 * Runs FatSecretFacade against a local stub server that starts once for the class. An unknown food
 * id must come back as a FatSecretException with code 106. Keyword searches that contain a space
 * or an ampersand must return the stub's result counts.
 */
package com.soldaria.caloriecounter.common.fatsecret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.soldaria.stubs.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FatSecretJobsTest {

    @BeforeClass
    public static void startStubs() {
        StubServer.start();
    }

    @Test
    public void unknownFoodIdEndsInFatSecretException() throws Exception {
        try {
            new FatSecretFacade(RuntimeEnvironment.getApplication()).loadFoodById("999999999");
            // Reached only if loadFoodById returns normally, so a missing exception fails the test
            // rather than passing silently.
            fail("no exception");
        } catch (FatSecretException e) {
            assertEquals(106, e.getCode());
        }
    }

    /** Search text with a space or an ampersand reaches the food base whole. */
    @Test
    public void searchTextIsSentWhole() throws Exception {
        FatSecretFacade facade = new FatSecretFacade(RuntimeEnvironment.getApplication());
        assertEquals(1, facade.loadFoodsByKeyword("Apple Pie", 0, 20).getTotalResults());
        // Both searches use offset 0 and page size 20, so only the keyword differs between the two
        // expected totals of 1 and 0.
        assertEquals(0, facade.loadFoodsByKeyword("Apple & Cinnamon", 0, 20).getTotalResults());
    }
}
