/*
 * Drives the Food tab end to end through its real fragments. Each test opens the profile list,
 * enters the main screen, then clicks, types and picks dialog items as a user would, checking both
 * the text on screen and the rows the database helper stores. The inherited controller, activity,
 * helper and context fields carry the state between steps, and the private helpers at the end
 * chain into one another; logApple, for example, runs breakfast, search hub, food-base search,
 * details, serving, units, time and Ate, then reloads the eaten serving so the test can compute
 * the expected totals. A second group of tests pins down the rules those jobs rely on (no double
 * counting, scaling once, id clashes between own foods and own recipes, paging), and one of them
 * calls DayFoodLogProc directly.
 */
package com.soldaria.caloriecounter.ui.food;

import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.idle;
import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoManager;
import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.common.fatsecret.FatSecretFacade;
import com.soldaria.caloriecounter.dataprocessing.food.DayFoodLogProc;
import com.soldaria.caloriecounter.dataprocessing.food.FoodItem;
import com.soldaria.caloriecounter.dataprocessing.food.FoodManager;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSFood;
import com.soldaria.caloriecounter.dataprocessing.food.fatsecret.FSServing;
import com.soldaria.caloriecounter.db.entities.ActiveFood;
import com.soldaria.caloriecounter.db.entities.BaseFood;
import com.soldaria.caloriecounter.db.entities.DayFoodLog;
import com.soldaria.caloriecounter.db.entities.OwnFood;
import com.soldaria.caloriecounter.db.entities.OwnRecipe;
import com.soldaria.stubs.StubServer;
import com.soldaria.caloriecounter.ui.TabsActivity;
import com.soldaria.caloriecounter.util.adapter.BaseEndlessAdapter;
import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs of the Food tab, run through its real screens on Robolectric's SQLite, with the food
 * base of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodJobsTest extends FoodTabScreens {

    /**
     * Runs after every test. Only openFoodTab sets controller, so it stays null in tests that
     * never open the tab, such as the direct DayFoodLogProc test. When it is set, the activity is
     * taken down through pause, stop and destroy in lifecycle order.
     */
    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Helpers are released and ORMLite's DAO cache is cleared, so the next test, with its own
        // database, gets no DAO created against this test's connection.
        com.soldaria.caloriecounter.ui.profile.ProfileScreens.releaseHelpers();
        DaoManager.clearCache();
    }

    // ---- jobs ------------------------------------------------------------------------------

    /** The tab shows the day's totals against the plan; tapping glasses stores water; sharing. */
    @Test
    public void dayOverviewShowsTotalsAndStoresWater() throws Exception {
        // Today's log is saved before the tab opens, so the overview reads these figures from the
        // database on its first load.
        DayFoodLog log = new DayFoodLog();
        log.date = new Date();
        log.setProfile(helper.getCurrentProfile());
        log.calories = 500;
        log.fat = 12.5f;
        log.vitamin_a = 1000;
        helper.getDayFoodLogDao().create(log);

        openFoodTab();
        assertEquals("500 kcal", text(R.id.caloriesText));
        assertEquals("12.5 g", text(R.id.fatText));
        assertEquals("1000 IU", text(R.id.vitaminAText));
        assertEquals("500 kcal", text(R.id.consumedValueText));
        assertEquals("2000 kcal", text(R.id.remainingValueText));

        // the plan's 2 l make 8 glasses; tap the first two empty ones
        View glassRow = view(R.id.glassRow1);
        ((android.view.ViewGroup) glassRow).getChildAt(0).performClick();
        ((android.view.ViewGroup) glassRow).getChildAt(1).performClick();
        // With 2 l split into 8 glasses, each glass is 0.25 l, so two taps give 0.5 l on today's
        // log.
        assertEquals(0.5f, todayLog().water, 0.001f);

        // the Twitter button shares the day in its own words
        click(R.id.twitterButton);
        // Sharing starts an activity. The message it carries is checked against the same resource
        // format, so a change of wording in the strings does not break the test.
        android.content.Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals(String.format(context.getString(R.string.share_food_twitter_message), 2000f, 500f, 0f),
                tweet.getStringExtra(com.soldaria.caloriecounter.share.twitter.TwitterActivity.EXTRA_MESSAGE));
    }

    /** Breakfast, search "apple", 2 units of a serving at 08:30, Ate. */
    @Test
    public void logFoodFromFoodBase() throws Exception {
        openFoodTab();
        // Logs two units of the first serving of the first "apple" result at 08:30. It returns
        // that serving, whose per-unit values give the expected totals below.
        FSServing serving = logApple(2);

        DayMealFragment meal = (DayMealFragment) current();
        TwoLinesListItem row = row(0);
        assertTrue(row.getPrimaryTextView().getText().toString().toLowerCase().contains("apple"));
        // The secondary line ends with the time set through the picker inside logApple.
        assertTrue(((TextView) row.findViewById(R.id.secondaryText)).getText().toString().endsWith("08:30"));

        DayFoodLog log = todayLog();
        // Each total is the serving value × units, so two units double every figure. Vitamin C is
        // compared with the serving's value derived from its daily-value percentage.
        assertEquals(2 * serving.getCalories(), log.calories, 0.01);
        assertEquals(2 * serving.getFat(), log.fat, 0.01);
        assertEquals(2 * serving.getCarbohydrate(), log.carbohydrate, 0.01);
        assertEquals(2 * serving.getVitaminCFloatValueFromDailyValue(), log.vitamin_c, 0.01);

        // Back on the overview, the calorie line is the stored total formatted through
        // kilocalorie_format.
        back();
        assertTrue(current() instanceof FoodFragment);
        assertEquals(String.format(context.getString(R.string.kilocalorie_format), log.calories),
                text(R.id.caloriesText));

        // a word nothing matches
        click(R.id.breakfastButton);
        // With one food logged, breakfast opens the meal list instead of the search hub, so the
        // footer is clicked to reach search.
        waitUntil("meal screen", () -> current() instanceof DayMealFragment && listCount() == 1);
        clickFooter();
        click(R.id.searchFoodButton);
        searchInBase("zzzqqq");
        // A keyword with no hits shows the no-match toast rather than rows.
        waitUntil("no match toast", () -> context.getString(R.string.msg_no_match_found)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The logged food edited to 1 unit, then deleted; the totals follow. */
    @Test
    public void editThenDeleteLoggedFood() throws Exception {
        openFoodTab();
        FSServing serving = logApple(2);

        clickRow(0);
        waitUntil("details in edit mode", () -> current() instanceof FoodDetailsFragment
                && text(R.id.title).length() > 0);
        // A row opened from the meal is in edit mode: Ate is hidden and Save is used instead.
        assertEquals(View.GONE, view(R.id.ate_button).getVisibility());
        enterText(R.id.numberOfUnits, "1");
        click(R.id.save_button);
        // Saving one unit rewrites the log, so calories equal exactly one serving and the earlier
        // two-unit amount is gone.
        waitUntil("log at 1 unit", () -> Math.abs(todayLog().calories - serving.getCalories()) < 0.01);

        clickRow(0);
        waitUntil("details", () -> current() instanceof FoodDetailsFragment && text(R.id.title).length() > 0);
        click(R.id.delete_button);
        // Delete asks for confirmation, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("empty meal", () -> current() instanceof DayMealFragment && listCount() == 0
                && Math.abs(todayLog().calories) < 0.01);
        assertEquals(0f, todayLog().fat, 0.01);
        // The eaten row itself is removed, not only subtracted from the day's totals.
        assertTrue(helper.getActiveFoodDao().queryForAll().isEmpty());
    }

    /** Food categories, a category, a leaf: the food-base results for the leaf. */
    @Test
    public void foodTreeLeadsToResults() throws Exception {
        openSearchHub();
        click(R.id.foodCategoriesButton);
        assertTrue(current() instanceof FoodTreeFragment);
        assertEquals(context.getString(R.string.button_food_categories).toLowerCase(),
                text(R.id.title).toLowerCase());
        // drill down until a leaf opens the results
        for (int depth = 0; depth < 5 && current() instanceof FoodTreeFragment; depth++) {
            // At most five levels are tried, so a tree that never reaches a leaf ends the loop and
            // fails the next assertion instead of hanging.
            clickFirstTreeItem();
        }
        assertTrue(current() instanceof FoodSearchResultFragment);
        fetchPage();
        assertTrue(listCount() > 0);
        // StubServer keeps every request in order. The last one must be a food search for the
        // leaf's keyword, Apple here, which shows the leaf's name is what gets searched.
        String request = StubServer.requests().get(StubServer.requests().size() - 1);
        assertTrue(request, request.contains("method=foods.search") && request.contains("search_expression=Apple"));
    }

    /** Recipe tree, keyword search, details with ingredients and directions, Ate logs it. */
    @Test
    public void recipesTreeSearchDetailsAndAte() throws Exception {
        openSearchHub();
        click(R.id.recipesButton);
        assertTrue(current() instanceof RecipeTreeFragment);
        assertEquals(View.VISIBLE, view(R.id.ownRecipesPanel).getVisibility());
        // A category opens its results; Back returns to the recipe tree, where the keyword field
        // lives.
        clickTreeItem("Breakfast");
        assertTrue(current() instanceof FoodSearchResultFragment);
        fetchPage();
        assertTrue(listCount() > 0);
        back();

        ((EditText) view(R.id.searchText)).setText("apple");
        click(R.id.searchButton);
        assertEquals(context.getString(R.string.title_recipe_search), text(R.id.title));
        fetchPage();
        assertTrue(listCount() > 0);
        rowView(0).performClick();
        idle();
        waitUntil("recipe details", () -> current() instanceof RecipeDetailsFragment
                && text(R.id.recipe_name).length() > 0);
        android.widget.LinearLayout ingredients = (android.widget.LinearLayout) view(R.id.ingridients);
        assertTrue(ingredients.getChildCount() > 0);
        assertTrue(text(R.id.directions).length() > 0);
        String name = text(R.id.recipe_name);
        // The calories field shows one serving as an integer. After 2 servings are typed it must
        // be twice that, within 1 to allow for rounding of each figure.
        int oneServing = Integer.parseInt(text(R.id.calories));
        enterText(R.id.serving, "2");
        int shownCalories = Integer.parseInt(text(R.id.calories));
        assertEquals(2 * oneServing, shownCalories, 1);

        click(R.id.ate_button);
        waitUntil("recipe logged", () -> current() instanceof DayMealFragment && listCount() == 1
                && name.equals(row(0).getPrimaryTextView().getText().toString()));
        List<ActiveFood> foods = helper.getActiveFoodDao().queryForAll();
        // A recipe eaten from its details is stored as one row flagged as a recipe.
        assertTrue(foods.get(0).isRecipe);
        // the day grows by what the details showed for two servings
        assertEquals(shownCalories, todayLog().calories, 1);
    }

    /** A food marked favourite shows under Favourites; unmarked it leaves. */
    @Test
    public void favouritesFollowTheCheckbox() throws Exception {
        openSearchHub();
        click(R.id.searchFoodButton);
        searchInBase("apple");
        rowView(0).performClick();
        idle();
        waitUntil("details", () -> current() instanceof FoodDetailsFragment && text(R.id.title).length() > 0);
        String name = text(R.id.title);
        ((android.widget.CheckBox) view(R.id.favoriteButton)).setChecked(true);
        idle();
        back();
        // Two Backs go from details past the results to the search hub.
        back();
        assertTrue(current() instanceof FoodSearchFragment);

        click(R.id.favoritesButton);
        waitUntil("favourites listed", () -> current() instanceof FavoriteFoodsFragment && listCount() == 1);
        assertEquals(name, row(0).getPrimaryTextView().getText().toString());

        row(0).performClick();
        idle();
        waitUntil("details", () -> current() instanceof FoodDetailsFragment && text(R.id.title).length() > 0);
        assertTrue(((android.widget.CheckBox) view(R.id.favoriteButton)).isChecked());
        ((android.widget.CheckBox) view(R.id.favoriteButton)).setChecked(false);
        idle();
        back();
        // the list is empty now, so the favourites screen leaves too
        assertTrue(current() instanceof FoodSearchFragment);
        // Once the box is unchecked, findAvailable returns nothing for the profile.
        assertTrue(helper.getFavoriteFoodDao().findAvailable().isEmpty());
    }

    /** Own food created (empty name and weight 0 refused), logged, edited, deleted. */
    @Test
    public void ownFoodCreateLogEditDelete() throws Exception {
        openSearchHub();
        click(R.id.customFoodButton);
        // no own food yet: the editor opens at once
        assertTrue(current() instanceof EditOwnFoodFragment);
        click(R.id.add_button);
        // Add with an empty name shows this alert and stores nothing.
        assertEquals(context.getString(R.string.food_name_is_empty), latestAlertMessage());
        enterText(R.id.food_name, "Oat porridge");
        enterText(R.id.weight, "0");
        // After a weight is typed, the first item of the latest list dialog is chosen before going
        // on.
        chooseLatest(0);
        click(R.id.add_button);
        // A weight of 0 is refused with its own alert, even though the name is now filled in.
        assertEquals(context.getString(R.string.weight_is_invalid), latestAlertMessage());
        enterText(R.id.weight, "250");
        chooseLatest(0);
        enterText(R.id.calories, "180");
        enterText(R.id.fats, "5");
        enterText(R.id.proteins, "7.5");
        enterText(R.id.carbohydrates, "30");
        click(R.id.add_button);

        OwnFood oat = helper.getOwnFoodDao().queryForAll().get(0);
        assertEquals("Oat porridge", oat.name);
        // Values are stored per 100 g: 180 kcal for 250 g is 180 × 100 / 250 = 72, and 5 g fat
        // becomes 2 g.
        assertEquals(72f, oat.calories, 0.01);   // stored per 100 g
        assertEquals(2f, oat.fat, 0.01);
        waitUntil("own food details", () -> current() instanceof FoodDetailsFragment
                && "Oat porridge".equals(text(R.id.title)));

        // log 250 g of it
        enterText(R.id.numberOfUnits, "2.5");
        click(R.id.ate_button);
        waitUntil("logged", () -> current() instanceof DayMealFragment && listCount() == 1
                && "Oat porridge".equals(row(0).getPrimaryTextView().getText().toString()));
        assertEquals(180f, todayLog().calories, 0.01);

        // edit it from the own foods list: 100 g has 90 kcal now
        clickFooter();
        // With one own food now saved, this button opens the own foods list instead of the editor.
        click(R.id.customFoodButton);
        assertTrue(current() instanceof OwnFoodsFragment);
        assertEquals(1, listCount());
        clickRow(0);
        waitUntil("details", () -> current() instanceof FoodDetailsFragment
                && "Oat porridge".equals(text(R.id.title)));
        // Editing is reached through a menu item on the details screen.
        shadowOf(activity).clickMenuItem(R.id.item_edit);
        idle();
        assertTrue(current() instanceof EditOwnFoodFragment);
        // With a weight of 100 g the 90 kcal is stored unscaled, and the reloaded details show 90.
        enterText(R.id.weight, "100");
        chooseLatest(0);
        enterText(R.id.calories, "90");
        click(R.id.save_button);
        waitUntil("details reloaded", () -> current() instanceof FoodDetailsFragment
                && "90".equals(text(R.id.calories)));
        assertEquals(90f, helper.getOwnFoodDao().queryForId(oat.id).calories, 0.01);

        // delete it
        shadowOf(activity).clickMenuItem(R.id.item_edit);
        idle();
        click(R.id.delete_button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(helper.getOwnFoodDao().getAvailable().isEmpty());
        assertFalse(current() instanceof OwnFoodsFragment);
    }

    /**
     * Own recipe with two food-base ingredients and a gallery photo, listed, deleted. A
     * serving of several units ("100 g" × 1.5) counts and reads as the amount chosen.
     */
    @Test
    public void ownRecipeWithIngredientsAndPhoto() throws Exception {
        openSearchHub();
        click(R.id.recipesButton);
        click(R.id.ownRecipesButton);
        // no own recipe yet: the editor opens at once
        assertTrue(current() instanceof EditOwnRecipeFragment);
        enterText(R.id.ownRecipeName, "Salmon with broccoli");
        enterText(R.id.ownRecipeServing, "2");
        ((EditText) view(R.id.ownRecipeDirectionsText)).setText("Cut and mix.");

        // no ingredient yet: the search opens at once
        click(R.id.ownRecipeIngredients);
        // Salmon uses its first serving with one unit. The footer then returns from the ingredient
        // list to search for the next ingredient.
        addIngredient("salmon", 0, "1");
        clickFooter();
        addIngredient("broccoli", 1, "1.5");
        // Broccoli's second serving at 1.5 units reads as the amount chosen, 150.0 g.
        assertEquals("150.0 g Broccoli", rowText(1));
        back();
        assertTrue(current() instanceof EditOwnRecipeFragment);

        // A small real JPEG is written to the cache dir, so the picked photo is an actual file.
        java.io.File photo = new java.io.File(context.getCacheDir(), "salad.jpg");
        java.io.FileOutputStream out = new java.io.FileOutputStream(photo);
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        pickGalleryPhoto(photo);

        click(R.id.saveButton);
        waitUntil("recipe details", () -> current() instanceof RecipeDetailsFragment
                && "Salmon with broccoli".equals(text(R.id.recipe_name)));
        OwnRecipe recipe = helper.getOwnRecipeDao().queryForAll().get(0);
        // The stored name is the file URI of the held path, not the content URI the picker
        // returned.
        assertEquals("file://" + photo.getAbsolutePath(), recipe.imageName);
        assertEquals(2, recipe.ingredients.size());
        android.widget.LinearLayout lines = (android.widget.LinearLayout) view(R.id.ingridients);
        assertEquals(2, lines.getChildCount());
        // Detail lines show the amount with two decimals and the name in lower case.
        assertEquals("1.00 fillet atlantic salmon",
                ((TextView) lines.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("150.00 g broccoli",
                ((TextView) lines.getChildAt(1).findViewById(R.id.title)).getText().toString());
        // 412 + 1.5 × 34 = 463 over 2 servings is 231.5, shown as 231.
        assertEquals("231", text(R.id.calories));   // (412 + 1.5 × 34) / 2 servings
        assertEquals("Cut and mix.", text(R.id.directions));

        back();
        assertTrue(current() instanceof OwnRecipesFragment);
        assertEquals(1, listCount());
        clickRow(0);
        waitUntil("details", () -> current() instanceof RecipeDetailsFragment
                && "Salmon with broccoli".equals(text(R.id.recipe_name)));
        shadowOf(activity).clickMenuItem(R.id.item_edit);
        idle();
        // Deletion goes through the editor's delete button and a confirmation, as for own foods.
        click(R.id.deleteButton);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(helper.getOwnRecipeDao().isEmptyRecipes());
        assertFalse(current() instanceof OwnRecipesFragment);
    }

    /** The same food added twice to an own recipe reads as its own amount on both rows. */
    @Test
    public void ownRecipeIngredientsShowTheSameFoodTwice() throws Exception {
        openSearchHub();
        click(R.id.recipesButton);
        click(R.id.ownRecipesButton);
        click(R.id.ownRecipeIngredients);
        addIngredient("broccoli", 1, "1.5");
        clickFooter();
        addIngredient("broccoli", 1, "2");
        // Each row scales by its own units, 1.5 to 150.0 g and 2 to 200.0 g, rather than both rows
        // showing one amount.
        assertEquals("150.0 g Broccoli", rowText(0));
        assertEquals("200.0 g Broccoli", rowText(1));
    }

    /** A lone decimal point typed as servings leaves the food's and the recipe's calories as shown. */
    @Test
    public void servingsLeftAsTheyWereOnALoneDecimalPoint() throws Exception {
        openSearchHub();
        click(R.id.searchFoodButton);
        searchInBase("banana");
        openFirstDetails();
        String calories = text(R.id.calories);
        // "." parses to no number, so the shown calories stay as they were; the same is checked
        // below for a recipe's servings field.
        enterText(R.id.numberOfUnits, ".");
        assertEquals(calories, text(R.id.calories));
        back();
        // Two Backs reach the hub, from which the recipe keyword search is opened.
        back();
        click(R.id.recipesButton);
        ((EditText) view(R.id.searchText)).setText("apple");
        click(R.id.searchButton);
        fetchPage();
        rowView(0).performClick();
        waitUntil("recipe details", () -> current() instanceof RecipeDetailsFragment
                && text(R.id.recipe_name).length() > 0);
        calories = text(R.id.calories);
        enterText(R.id.serving, ".");
        assertEquals(calories, text(R.id.calories));
    }

    // ---- rules the jobs rest on -------------------------------------------------------------

    /** A reload of the meal (back from the search screen) must not count the last food again. */
    @Test
    public void mealReloadDoesNotAddTheFoodAgain() throws Exception {
        openFoodTab();
        FSServing serving = logApple(1);
        // The footer leaves the meal for the search hub, and Back makes the meal load again.
        clickFooter();
        assertTrue(current() instanceof FoodSearchFragment);
        back();
        waitUntil("meal reloaded", () -> current() instanceof DayMealFragment && listCount() == 1);
        idle();
        // After the reload, the day still holds one serving's calories, not two.
        assertEquals(serving.getCalories(), todayLog().calories, 0.01);
    }

    /** Save tapped twice on the own food editor stores the values per 100 g once, not scaled twice. */
    @Test
    public void ownFoodSavedTwiceIsScaledOnce() throws Exception {
        // The food starts at 72 kcal per 100 g. An edit to 250 g and 180 kcal gives 72 again,
        // while a second save that scaled the stored value once more would give 72 × 100 / 250 =
        // 28.8.
        OwnFood oat = ownFood("Oat porridge", 72);
        openSearchHub();
        click(R.id.customFoodButton);
        clickRow(0);
        waitUntil("details", () -> current() instanceof FoodDetailsFragment
                && "Oat porridge".equals(text(R.id.title)));
        shadowOf(activity).clickMenuItem(R.id.item_edit);
        idle();
        enterText(R.id.weight, "250");
        chooseLatest(0);
        enterText(R.id.calories, "180");
        View save = view(R.id.save_button);
        save.performClick();
        save.performClick();
        idle();
        assertEquals(72f, helper.getOwnFoodDao().queryForId(oat.id).calories, 0.01);
    }

    /** Deleting an own food leaves the favourite own recipe that has the same id listed. */
    @Test
    public void deletedOwnFoodLeavesFavouriteRecipeWithSameId() throws Exception {
        // The recipe and the food are each the first row in their own table, so their ids match.
        // The assertion below makes the test fail at once if they ever stop matching.
        OwnRecipe bake = new OwnRecipe();
        bake.setProfile(helper.getCurrentProfile());
        bake.name = "Oat bake";
        bake.numberOfServings = 1;
        helper.getOwnRecipeDao().create(bake);
        OwnFood oat = ownFood("Oat porridge", 72);
        assertEquals(bake.id, oat.id);
        // Two favourites share one foodId and differ only by the recipe flag.
        favourite(bake.id, true);
        favourite(oat.id, false);
        openSearchHub();
        click(R.id.favoritesButton);
        waitUntil("favourites listed", () -> current() instanceof FavoriteFoodsFragment && listCount() == 2);
        // The second favourite row is the own food, as the wait for its title confirms.
        row(1).performClick();
        idle();
        waitUntil("details", () -> current() instanceof FoodDetailsFragment
                && "Oat porridge".equals(text(R.id.title)));
        shadowOf(activity).clickMenuItem(R.id.item_edit);
        idle();
        click(R.id.delete_button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        waitUntil("own food gone", () -> current() instanceof FavoriteFoodsFragment && listCount() == 1);
        // Only the own food's favourite went with it; the recipe with the same id stays listed.
        assertEquals("Oat bake", row(0).getPrimaryTextView().getText().toString());
    }

    /** Adding and removing a food moves each total by serving × units; reset keeps the water. */
    @Test
    public void dayFoodLogProcAddsRemovesAndResets() throws Exception {
        FoodManager manager = FoodManager.newInstance(context, helper);
        OwnFood own = new OwnFood();
        own.setProfile(helper.getCurrentProfile());
        own.name = "Bread";
        own.calories = 250;
        own.fat = 3;
        helper.getOwnFoodDao().create(own);
        // The FoodItem supplies the nutrient values that DayFoodLogProc multiplies.
        FoodItem item = new FoodItem(manager);
        item.object = own;
        item.isOwn = true;
        item.isRecipe = false;

        DayFoodLog log = new DayFoodLog();
        log.date = new Date();
        log.setProfile(helper.getCurrentProfile());
        log.water = 1.5f;
        helper.getDayFoodLogDao().create(log);
        BaseFood eaten = new BaseFood();
        eaten.foodId = String.valueOf(own.id);
        eaten.isOwn = true;
        eaten.servingId = "1";   // oz serving: 0.2835 of 100 g
        eaten.numberOfUnits = 2;

        DayFoodLogProc proc = new DayFoodLogProc(helper.getDayFoodLogDao());
        proc.addFoodToLog(log, eaten, item);
        // 2 units × 250 × 0.2835 = 141.75 kcal, and fat 2 × 3 × 0.2835 = 1.701 g.
        assertEquals(2 * 250 * 0.2835, todayLog().calories, 0.01);
        assertEquals(2 * 3 * 0.2835, todayLog().fat, 0.01);
        // A second add and one remove leave exactly one amount counted.
        proc.addFoodToLog(log, eaten, item);
        proc.removeFoodFromLog(log, eaten, item);
        assertEquals(2 * 250 * 0.2835, todayLog().calories, 0.01);
        proc.removeFoodFromLog(log, eaten, null);   // no details loaded: nothing changes
        assertEquals(2 * 250 * 0.2835, todayLog().calories, 0.01);
        proc.resetLog(log);
        assertEquals(0f, todayLog().calories, 0.0001);
        // Reset zeroes the food totals but keeps the 1.5 l of water.
        assertEquals(1.5f, todayLog().water, 0.0001);
    }

    /** Paging: when the results end on a page boundary (20 foods carry an "s"), each is listed once. */
    @Test
    public void searchPagesAppendEachResultOnce() throws Exception {
        // The total equals the page size of 20 used by total, so the results end exactly on a page
        // boundary.
        assertEquals(20, total("s"));
        openSearchHub();
        click(R.id.searchFoodButton);
        searchInBase("s");
        // Pages are fetched until the adapter stops appending; a fetch past the last full page
        // must add nothing.
        while (((BaseEndlessAdapter) adapter()).isKeepOnAppending()) {
            fetchPage();
        }
        assertEquals(20, listCount());
        java.util.Set<String> names = new java.util.HashSet<String>();
        for (int i = 0; i < listCount(); i++) {
            names.add(row(i).getPrimaryTextView().getText().toString());
        }
        // Twenty distinct names prove no page was appended twice.
        assertEquals(20, names.size());
    }

    /**
     * Back from a food's details the results list is built again: the food base's list pages on
     * with the keyword it was found with, and either list may be left while its page loads.
     */
    @Test
    public void resultsShownAgainPageOnAndMayBeLeftWhileLoading() throws Exception {
        openSearchHub();
        click(R.id.searchFoodButton);
        searchInBase("apple");
        // The first page holds 20 rows.
        assertEquals(20, listCount());
        openFirstDetails();
        back();
        fetchPage();
        // The page fetched after coming back adds the rest, so the list equals the keyword's
        // total, which proves the keyword was kept.
        assertEquals(total("apple"), listCount());
        leaveWhileShownAgainLoads();
        assertTrue(current() instanceof FoodSearchFragment);

        click(R.id.foodCategoriesButton);
        clickTreeItem("Fruits");
        clickTreeItem("Banana");
        assertTrue(current() instanceof FoodSearchResultFragment);
        fetchPage();
        leaveWhileShownAgainLoads();
        // Leaving a category's results lands on the food tree rather than the hub.
        assertTrue(current() instanceof FoodTreeFragment);
    }

    // ---- helpers ----------------------------------------------------------------------------

    private FSServing logApple(int units) throws Exception {
        click(R.id.breakfastButton);
        // an empty meal opens the search hub at once
        waitUntil("search hub", () -> current() instanceof FoodSearchFragment);
        click(R.id.searchFoodButton);
        searchInBase("apple");
        rowView(0).performClick();
        idle();
        waitUntil("food details", () -> current() instanceof FoodDetailsFragment
                && text(R.id.title).length() > 0);
        // The serving chooser opens a list dialog, and its first item is picked.
        chooseIn(R.id.serving, 0);
        enterText(R.id.numberOfUnits, String.valueOf(units));
        click(R.id.time);
        // The time field opens a TimePickerDialog; the time is set on it and confirmed with its
        // positive button.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(8, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(R.id.ate_button);
        waitUntil("food logged", () -> current() instanceof DayMealFragment && listCount() == 1
                && row(0).getPrimaryTextView().getText().length() > 0);
        idle();
        ActiveFood eaten = helper.getActiveFoodDao().queryForAll().get(0);
        // The eaten row keeps only ids, so the food is loaded again through the facade and its
        // serving is matched by id.
        FSFood food = new FatSecretFacade(context).loadFoodById(eaten.foodId);
        for (FSServing s : food.getServings()) {
            if (s.getId().equals(eaten.servingId)) {
                return s;
            }
        }
        // Fails when the stored serving id is not among the food's servings.
        throw new AssertionError("serving " + eaten.servingId + " not found");
    }

    /**
     * Saves an own food for the current profile with only a name and calories; every other field
     * keeps its default.
     */
    private OwnFood ownFood(String name, float calories) throws Exception {
        OwnFood food = new OwnFood();
        food.setProfile(helper.getCurrentProfile());
        food.name = name;
        food.calories = calories;
        helper.getOwnFoodDao().create(food);
        return food;
    }

    /**
     * Marks an own item as a favourite of the current profile, with recipe choosing between an own
     * recipe and an own food.
     */
    private void favourite(int id, boolean recipe) throws Exception {
        com.soldaria.caloriecounter.db.entities.FavoriteFood favourite =
                new com.soldaria.caloriecounter.db.entities.FavoriteFood();
        favourite.setProfile(helper.getCurrentProfile());
        favourite.foodId = String.valueOf(id);
        favourite.isOwn = true;
        favourite.isRecipe = recipe;
        helper.getFavoriteFoodDao().create(favourite);
    }

    /**
     * Adds one ingredient from the search hub and waits until the list's last row contains the
     * keyword.
     */
    private void addIngredient(String keyword, int serving, String units) throws Exception {
        assertTrue(current() instanceof FoodSearchFragment);
        click(R.id.searchFoodButton);
        searchInBase(keyword);
        openFirstDetails();
        // Details opened from ingredient search show the add label on the Ate button.
        assertEquals(context.getString(R.string.button_add_food), text(R.id.ate_button));
        chooseIn(R.id.serving, serving);
        enterText(R.id.numberOfUnits, units);
        click(R.id.ate_button);
        waitUntil("ingredient listed", () -> current() instanceof OwnRecipeIngredientsFragment
                && listCount() > 0 && rowText(listCount() - 1).toLowerCase().contains(keyword));
    }

    /**
     * Opens the first result and waits until the details screen has loaded a title.
     */
    private void openFirstDetails() throws Exception {
        rowView(0).performClick();
        idle();
        waitUntil("details", () -> current() instanceof FoodDetailsFragment && text(R.id.title).length() > 0);
    }

    /** Details, Back, and Back again at once, while the list shown again fetches a page. */
    private void leaveWhileShownAgainLoads() throws Exception {
        openFirstDetails();
        // no idle between the two Backs, so the page cannot arrive before the list is left
        activity.onBackPressed();
        BaseEndlessAdapter shownAgain = (BaseEndlessAdapter) adapter();
        // Asks for the row just past the listed ones, which starts the page load that the Back
        // below leaves behind.
        shownAgain.getView(listCount(), null, list());
        back();
        // The test passes only if that page finishes without error after its list has been left.
        waitUntil("page", () -> !shownAgain.isKeepOnAppending());
    }

    /**
     * Registers the file with HostGallery, chooses the second item of the photo dialog, and
     * answers the resulting ACTION_PICK with a content URI and RESULT_OK.
     */
    private void pickGalleryPhoto(java.io.File photo) {
        com.soldaria.caloriecounter.HostGallery.holds(photo.getAbsolutePath());
        view(R.id.add_photo_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        android.content.Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.content.Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
        idle();
    }

    /**
     * Reads the total result count from a first page of 20 for the keyword.
     */
    private int total(String keyword) throws Exception {
        return new FatSecretFacade(context).loadFoodsByKeyword(keyword, 0, 20).getTotalResults();
    }

    /** From the launcher: the profile list, Ann's row, the main screen with the Food tab first. */
    private void openFoodTab() {
        // Starts from the profile list and clicks the named profile row.
        com.soldaria.caloriecounter.ui.profile.ProfilesActivity list =
                com.soldaria.caloriecounter.ui.profile.ProfileScreens.launch();
        com.soldaria.caloriecounter.ui.profile.ProfileScreens.clickRow(
                (ListView) list.findViewById(R.id.profileListView), "Ann");
        // The main screen is built from the intent the list started, so whatever that intent
        // carries reaches TabsActivity.
        android.content.Intent main = shadowOf(list).getNextStartedActivity();
        assertEquals(TabsActivity.class.getName(), main.getComponent().getClassName());
        // setup brings the activity up to resumed; controller and activity are kept for the
        // helpers and for tearDown.
        controller = Robolectric.buildActivity(TabsActivity.class, main).setup();
        activity = controller.get();
        idle();
        assertTrue(current() instanceof FoodFragment);
    }

    /**
     * Breakfast is empty here, so the hub opens straight away.
     */
    private void openSearchHub() throws Exception {
        openFoodTab();
        click(R.id.breakfastButton);
        waitUntil("search hub", () -> current() instanceof FoodSearchFragment);
    }

    /**
     * Must be called on the food-base search screen; it types the keyword, searches and fetches
     * the first page.
     */
    private void searchInBase(String keyword) throws Exception {
        assertTrue(current() instanceof FoodSearchInBaseFragment);
        ((EditText) view(R.id.searchText)).setText(keyword);
        click(R.id.searchButton);
        fetchPage();
    }

    /**
     * Rows are built through the adapter rather than read from laid-out children, and each row is
     * read as a TextView. The matching row is clicked and queued work is allowed to run; a missing
     * name fails the test.
     */
    private void clickTreeItem(String name) {
        ListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) item).getText().toString())) {
                list.performItemClick(item, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no tree item " + name);
    }

    /**
     * Clicks the first enabled row, skipping disabled ones, and fails when the tree has none.
     */
    private void clickFirstTreeItem() {
        ListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().isEnabled(i)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no tree item");
    }

    /**
     * Clicks a field that opens a list dialog, then picks the item at the index.
     */
    private void chooseIn(int itemId, int index) {
        click(itemId);
        chooseLatest(index);
    }

    /**
     * Picks the item in whichever alert dialog opened last.
     */
    private void chooseLatest(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    /**
     * Reads the message of the alert dialog that opened last.
     */
    private String latestAlertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Meal and result rows are TwoLinesListItem views, and this cast relies on that.
     */
    private TwoLinesListItem row(int position) {
        return (TwoLinesListItem) rowView(position);
    }
}
