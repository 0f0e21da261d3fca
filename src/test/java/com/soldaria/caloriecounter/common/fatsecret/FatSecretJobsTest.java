package com.soldaria.caloriecounter.common.fatsecret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSFood;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSFoods;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSItem;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSRecipe;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSRecipes;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSServing;
import com.soldaria.stubs.StubServer;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FatSecretJobsTest {
    private FatSecretFacade facade;

    @BeforeClass
    public static void startStubs() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        facade = new FatSecretFacade(RuntimeEnvironment.getApplication());
    }

    @Test
    public void searchForAppleGivesTwoPages() throws Exception {
        FSFoods first = facade.loadFoodsByKeyword("apple", 0, 20);
        FSFoods second = facade.loadFoodsByKeyword("apple", 1, 20);

        assertEquals(27, first.getTotalResults());
        assertEquals(20, first.getItems().size());
        assertEquals(7, second.getItems().size());
        Set<String> ids = new HashSet<String>();
        for (FSItem item : first.getItems()) {
            ids.add(((FSFood) item).getId());
        }
        for (FSItem item : second.getItems()) {
            FSFood food = (FSFood) item;
            assertTrue(food.getName().toLowerCase().contains("apple"));
            assertTrue("page 2 repeats " + food.getName(), ids.add(food.getId()));
        }
        // The profile made for the first request signs the later ones.
        assertTrue(FatSecretSessionStore.isValidSession(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void foodLoadsByIdWithItsServings() throws Exception {
        String id = ((FSFood) facade.loadFoodsByKeyword("banana", 0, 20).getItems().get(0)).getId();

        FSFood food = facade.loadFoodById(id);

        assertEquals("Banana", food.getName());
        assertEquals(2, food.getServings().size());
        FSServing hundredGrams = food.getServings().get(1);
        assertEquals("100 g", hundredGrams.getDescription());
        assertEquals(89, hundredGrams.getCalories(), 0.001);
    }

    @Test
    public void recipeLoadsWithIngredientsAndDirections() throws Exception {
        FSRecipes found = facade.loadRecipeByKeyword("crumble", null, 0, 20);
        String id = ((FSRecipe) found.getItems().get(0)).getId();

        FSRecipe recipe = facade.loadRecipeById(id);

        assertEquals("Apple Crumble", recipe.getName());
        assertEquals(5, recipe.getIngredients().size());
        assertEquals(4, recipe.getDirections().size());
        assertEquals(1, recipe.getServingSizes().size());
        assertFalse(recipe.getImages().isEmpty());
    }

    @Test
    public void unknownFoodIdEndsInFatSecretException() throws Exception {
        try {
            facade.loadFoodById("999999999");
            fail("no exception");
        } catch (FatSecretException e) {
            assertEquals(106, e.getCode());
        }
    }

    /** Expected values computed apart from this code (Python hmac, RFC 3986 quoting). */
    @Test
    public void signatureEncodesSpacesAndSortsParameters() throws Exception {
        FatSecretAPI api = new FatSecretAPI();
        FatSecretAPI.Result res = new FatSecretAPI.Result();

        api.new OAuthBase().generateSignature(new URL("http://platform.fatsecret.com/rest/server.api?method=foods.search"
                        + "&format=json&search_expression=apple pie&page_number=0&max_results=20"),
                "dpf43f3p2l4k3l03", "kd94hf93k423kf44", "nnch734d00sl2jdk", "pfkkdhi9sl3r4s00",
                "1191242096", "kllo9940pd9333jh", res);

        assertEquals("http://platform.fatsecret.com/rest/server.api", res.getNormalizedUrl());
        assertEquals("format=json&max_results=20&method=foods.search&oauth_consumer_key=dpf43f3p2l4k3l03"
                + "&oauth_nonce=kllo9940pd9333jh&oauth_signature_method=HMAC-SHA1&oauth_timestamp=1191242096"
                + "&oauth_token=nnch734d00sl2jdk&oauth_version=1.0&page_number=0&search_expression=apple%20pie",
                res.getNormalizedRequestParameters());
        assertEquals("2BE3ViBOcnIGThDFSXS+jWiN39o=", res.getSignature());
    }
}
