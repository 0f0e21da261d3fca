/*
 * Drives the Food tab's tools end to end. Each test stores foods, activity logs or diets through
 * the DAOs, opens TabsActivity, and works the real fragments, plus the activities they start (the
 * nutrition table and its column config), with the inherited helpers. It checks both what the
 * views show and what ends up in the database or reaches the local server. Activities a test
 * builds itself go into a list, so tearDown can shut them down together with the tab activity.
 * tearDown also resets the static column settings, drops the shared database helper and clears the
 * DAO cache, because these outlive a single test. Private helpers at the end build log rows, dates
 * and readings of the table.
 */
package com.soldaria.caloriecounter.ui.food;

import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.idle;
import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.DaoManager;
import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.dataprocessing.nutrition.Column;
import com.soldaria.caloriecounter.dataprocessing.nutrition.ColumnConfig;
import com.soldaria.caloriecounter.db.entities.ActiveFood;
import com.soldaria.caloriecounter.db.entities.Activity;
import com.soldaria.caloriecounter.db.entities.ActivityLog;
import com.soldaria.caloriecounter.db.entities.DayFoodLog;
import com.soldaria.caloriecounter.db.entities.OwnDiet;
import com.soldaria.caloriecounter.db.entities.OwnDietDay;
import com.soldaria.caloriecounter.db.entities.ScheduledFood;
import com.soldaria.caloriecounter.db.masterdata.MealType;
import com.soldaria.caloriecounter.purchase.AppVersion;
import com.soldaria.caloriecounter.ui.TabsActivity;
import com.soldaria.caloriecounter.util.BannerHtmlLoader;
import com.soldaria.caloriecounter.util.FileUtils;
import com.soldaria.caloriecounter.util.ui.DynamicListView;
import com.soldaria.stubs.StubServer;

import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Food jobs beyond logging (diets, nutrition table, report by mail, barcode, nutrition facts), run
 * through the real screens on Robolectric's SQLite, with the stand-in server's hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodToolsJobsTest extends FoodTabScreens {

    // food base entries of stubs/server/data/foods.json (first serving of each)
    private static final String APPLE = "33697", APPLE_MEDIUM = "29403";
    private static final String BANANA = "33886", BANANA_MEDIUM = "29565";

    /**
     * Controllers of the activities a test builds from intents the screens start; tearDown
     * destroys them.
     */
    private final List<ActivityController<?>> others = new ArrayList<>();

    @After
    public void tearDown() {
        // Extra activities are torn down first, then the tab activity that started them.
        for (ActivityController<?> other : others) {
            other.pause().stop().destroy();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // the column settings are static, as the app keeps them for its run
        ColumnConfig.columns = new ArrayList<Column>(Arrays.asList(Column.values()));
        // new Boolean[n] holds only nulls; the fill on the next line sets every entry to TRUE, one
        // flag per column, in step with the columns list.
        ColumnConfig.enables = new ArrayList<Boolean>(Arrays.asList(new Boolean[Column.values().length]));
        java.util.Collections.fill(ColumnConfig.enables, Boolean.TRUE);
        ColumnConfig.columnsChanged = false;
        // Dropping the helper and the cached DAOs makes the next setUp get new ones instead of
        // objects bound to this test's database.
        OpenHelperManager.setHelper(null);
        DaoManager.clearCache();
    }

    // ---- jobs ------------------------------------------------------------------------------

    /**
     * Behind the Pro check, a diet "Light week" starting today with two days (breakfast and
     * dinner each) is saved active; the meal screens of those days list its foods in grey and a tap
     * logs one. A diet without a name is refused.
     */
    @Test
    public void dietScheduleShowsInMealsAndLogsOnTap() throws Exception {
        openFoodTab();
        FoodFragment food = (FoodFragment) current();
        // No real options menu exists under Robolectric, so the fragment's own callbacks fill a
        // RoboMenu; onPrepareOptionsMenu is what sets item visibility.
        Menu menu = new RoboMenu(activity);
        food.onCreateOptionsMenu(menu, activity.getMenuInflater());
        food.onPrepareOptionsMenu(menu);
        assertFalse("diets stay hidden while Free", menu.findItem(R.id.item_diets).isVisible());

        // behind the check: the menu item's own handler; with no diet the add screen opens at once
        food.onOptionsItemSelected(menu.findItem(R.id.item_diets));
        waitUntil("add diet", () -> current() instanceof AddDietFragment);
        // A new diet starts with its activate switch on.
        assertTrue(((android.widget.Checkable) view(R.id.activateItem)).isChecked());
        click(R.id.saveButton);
        // Saving without a name shows a toast, keeps the add screen open and stores no diet.
        assertEquals(context.getString(R.string.message_input_name), ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof AddDietFragment);
        assertEquals(0, helper.getOwnDietDao().queryForAll().size());

        enterText(R.id.dietNameItem, "Light week");
        // The first row opens day 1; planDay checks the title of the day screen that opens.
        clickRow(0);
        planDay("Day 1", "banana", "salmon");
        // The footer adds a second day and opens it.
        clickFooter();
        planDay("Day 2", "egg", "broccoli");
        click(R.id.saveButton);
        // Saving returns to the diets list, which should then hold exactly the new diet.
        waitUntil("diets list", () -> current() instanceof DietsFragment && listCount() == 1);
        TextView dietRow = (TextView) rowView(0);
        assertEquals("Light week", dietRow.getText().toString());
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the row marks the
        // active diet.
        assertNotNull("active mark", dietRow.getCompoundDrawables()[2]);
        OwnDiet diet = helper.getOwnDietDao().findActive();
        assertEquals("Light week", diet.name);
        assertEquals(2, diet.getDays().size());
        // Two days with two planned meals each give 4 scheduled foods.
        assertEquals(4, helper.getScheduledFoodDao().queryForAll().size());

        // today is day 1: breakfast lists the banana in grey; a tap logs it
        back();
        back();
        assertTrue(current() instanceof FoodFragment);
        click(R.id.breakfastButton);
        // The diet started today, so today's breakfast shows day 1's planned banana before
        // anything is eaten.
        waitUntil("planned banana", () -> current() instanceof DayMealFragment && listCount() == 1
                && primary(0).getText().toString().equals("Banana"));
        // Planned, uneaten foods use the secondary text colour; the check after the tap needs this
        // value.
        int grey = context.getResources().getColor(R.color.list_text_color_secondary);
        assertEquals(grey, primary(0).getCurrentTextColor());
        clickRow(0);
        // After the tap the list still has one row, not two: the logged banana takes the planned
        // one's place, in a normal colour.
        waitUntil("banana logged", () -> helper.getActiveFoodDao().queryForAll().size() == 1
                && listCount() == 1 && primary(0).getText().toString().equals("Banana")
                && primary(0).getCurrentTextColor() != grey);
        ActiveFood eaten = helper.getActiveFoodDao().queryForAll().get(0);
        assertEquals(BANANA, eaten.foodId);
        assertEquals(MealType.BREAKFAST, eaten.mealType);
        // The banana is the only food eaten today, so the day total is its serving's 105 kcal.
        assertEquals(105f, todayLog().calories, 0.01f);

        // tomorrow is day 2: dinner lists the broccoli
        back();
        // The calendar's next button moves to tomorrow, which is day 2 of a diet that started
        // today.
        view(R.id.calendarView).findViewById(R.id.nextButton).performClick();
        idle();
        click(R.id.dinnerButton);
        waitUntil("planned broccoli", () -> current() instanceof DayMealFragment && listCount() == 1
                && primary(0).getText().toString().equals("Broccoli"));
        assertEquals(grey, primary(0).getCurrentTextColor());
    }

    /** A meal whose foods can't be loaded still lists them, as its day still holds them. */
    @Test
    public void dietMealKeepsItsFoodsWhenTheyCannotBeLoaded() throws Exception {
        openFoodTab();
        OwnDiet diet = new OwnDiet();
        diet.name = "Light week";
        // Starting today makes today day 1 of this diet.
        diet.startDate = new Date();
        helper.getOwnDietDao().createOrUpdate(diet);
        OwnDietDay day = new OwnDietDay();
        day.ownDiet = diet;
        helper.getOwnDietDayDao().create(day);
        ScheduledFood gone = new ScheduledFood();
        // Nothing is stored here about food "404"; the test instead waits for the failed-load
        // toast after this food is requested.
        gone.foodId = "404";
        gone.mealType = MealType.BREAKFAST;
        gone.ownDietDay = day;
        helper.getScheduledFoodDao().create(gone);

        FoodFragment food = (FoodFragment) current();
        Menu menu = new RoboMenu(activity);
        food.onCreateOptionsMenu(menu, activity.getMenuInflater());
        // With a diet stored, the diets item opens the diets list rather than the add screen.
        food.onOptionsItemSelected(menu.findItem(R.id.item_diets));
        waitUntil("diets list", () -> current() instanceof DietsFragment && listCount() == 1);
        // The diet's row opens it in the add screen, which lists its single day.
        clickRow(0);
        waitUntil("diet", () -> current() instanceof AddDietFragment && listCount() == 1);
        clickRow(0);
        waitUntil("diet day", () -> current() instanceof DietDayFragment);
        click(R.id.breakfastButton);
        waitUntil("failed load", () -> current() instanceof DietDayMealFragment
                && context.getString(R.string.load_foods_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed load the meal still lists its one scheduled food.
        assertEquals(1, listCount());
    }

    /**
     * The nutrition table of the day shows goal, consumed, burned and remaining, one section
     * per meal with its foods; the config screen hides a column and moves another by dragging, and
     * the table follows.
     */
    @Test
    public void nutritionTableShowsDayAndFollowsColumnSettings() throws Exception {
        // The log's date is noon today, while each food keeps its own eating time.
        Date today = at(0, 12, 0);
        logFood(today, APPLE, APPLE_MEDIUM, 2, MealType.BREAKFAST, at(0, 8, 30), 190);
        logFood(today, BANANA, BANANA_MEDIUM, 1, MealType.DINNER, at(0, 19, 0), 105);
        // 30 min at 600 kcal/h burns 300 kcal.
        burn(at(0, 7, 0), 30);  // 30 min at 600 kcal/h

        openFoodTab();
        NutritionInfoActivity table = openTable();
        assertEquals(Arrays.asList("Nutrition", "Daily goal", "Consumed", "Burned", "Remaining"),
                texts(table, R.id.table_quarter_1));
        // Consumed is 190 + 105 = 295. Remaining is goal minus consumed plus burned: 2000 − 295 +
        // 300 = 2005.
        assertEquals(Arrays.asList("Calorie", "2000", "295", "300", "2005"), column(table, 1));
        // The fat goal of 70 comes from the plan stored in setUp.
        assertEquals(Arrays.asList("Fat, g", "70"), column(table, 4).subList(0, 2));
        // Each meal has a section row followed by its foods; Lunch and Snacks have none.
        assertEquals(Arrays.asList("Breakfast", "Apple", "Lunch", "Dinner", "Banana", "Snacks"),
                texts(table, R.id.table_quarter_3));
        // Body row 1 is the apple line under the Breakfast section row; its cells are amount,
        // calories and eating time.
        assertEquals(Arrays.asList("364 g", "190", "08:30"), bodyRow(table, 1).subList(0, 3));
        // Cell 4 lines up with column 4, the Fat column checked above.
        assertEquals("0.6", bodyRow(table, 1).get(4));
        assertEquals("105", bodyRow(table, 3).get(1));

        // settings: hide Fat, drag Protein (row 2) above the first row
        table.findViewById(R.id.config_button).performClick();
        // Robolectric records the started activity but does not run it, so the test builds the
        // config activity from that intent.
        Intent config = shadowOf(table).getNextStartedActivity();
        ActivityController<NutritionInfoConfigActivity> configController =
                Robolectric.buildActivity(NutritionInfoConfigActivity.class, config).setup();
        others.add(configController);
        DynamicListView columns = (DynamicListView) configController.get().getListView();
        idle();
        ((CheckBox) columns.getChildAt(0).findViewById(R.id.checkBox)).performClick();
        // After the drag, row 0 should hold Protein, as the check below reads.
        drag(columns, 2, 0);
        View first = columns.getAdapter().getView(0, null, columns);
        assertEquals("Protein, g", ((TextView) first.findViewById(R.id.label)).getText().toString());
        configController.get().finish();

        // The first controller in the list is the table from openTable; pausing and resuming it
        // makes the table read the changed column settings.
        others.get(0).pause().resume();
        idle();
        List<String> headers = new ArrayList<>();
        LinearLayout quarter2 = (LinearLayout) table.findViewById(R.id.table_quarter_2);
        // Children 4 to 6 of quarter 2 are the first column headers after the moved and hidden
        // ones.
        for (int i = 4; i < 7; i++) {
            headers.add(((TextView) ((ViewGroup) quarter2.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        assertEquals(Arrays.asList("Protein, g", "Carbs, g", "Sat. fat, g"), headers);
        // Quarter 2 holds four leading children plus one per enabled column, so hiding one column
        // gives 4 + n − 1.
        assertEquals(4 + Column.values().length - 1, quarter2.getChildCount());
    }

    /**
     * A date range and an e-mail: the reports stand-in receives the mail with the zipped CSV
     * of those days' foods; a start after the end, or days with nothing logged, show their messages.
     */
    @Test
    public void sendReportMailsZippedCsv() throws Exception {
        logFood(at(0, 12, 0), APPLE, APPLE_MEDIUM, 2, MealType.BREAKFAST, at(0, 8, 30), 190);
        openFoodTab();
        // behind the Pro check: the hidden button's own click listener
        click(R.id.sendReportButton);
        assertTrue(current() instanceof SendReportFragment);
        // The address is prefilled from the active profile.
        assertEquals("ann@example.com", ((TextView) view(R.id.s_r_email).findViewById(R.id.secondaryText))
                .getText().toString());

        // The server's mail list persists across tests, so new mails are counted from here on.
        int before = StubServer.mails().size();
        // From yesterday to the default end date covers today's apple.
        pickDate(R.id.s_r_from, at(-1, 0, 0));
        click(R.id.sendReportButton);
        waitUntil("report mail", () -> StubServer.mails().size() > before);
        waitUntil("sent toast", () -> context.getString(R.string.s_r_toast_sent)
                .equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> mail = StubServer.mails().get(before);
        assertEquals("ann@example.com", mail.get("email"));
        assertEquals("report.zip", mail.get("filename"));
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(mail.get("subject"), mail.get("subject").endsWith(day + ": Food Report from my Calorie Counter"));
        assertTrue(mail.get("message"), mail.get("message").contains("Apple"));
        // The "filedata" field holds a file path, which unzip opens.
        String[] csv = unzip(mail.get("filedata"), "report.csv").split("\n");
        // One header line plus the one logged food.
        assertEquals(2, csv.length);
        assertEquals(context.getString(R.string.s_r_csv_header), csv[0]);
        assertTrue(csv[1], csv[1].startsWith(day + ",08:30,\"Apple\",\"2.0 medium (3\" dia)\",\"364.0 g\","));
        assertTrue(csv[1], csv[1].contains(",190,"));

        // a start after the end
        pickDate(R.id.s_r_from, at(1, 0, 0));
        click(R.id.sendReportButton);
        assertEquals(context.getString(R.string.toast_s_r_bad_date), ShadowToast.getTextOfLatestToast());
        // days with nothing logged
        pickDate(R.id.s_r_from, at(-9, 0, 0));
        pickDate(R.id.s_r_to, at(-8, 0, 0));
        click(R.id.sendReportButton);
        assertEquals(context.getString(R.string.toast_s_r_no_logs), ShadowToast.getTextOfLatestToast());
        // Only the first, valid request produced a mail.
        assertEquals(before + 1, StubServer.mails().size());
    }

    /**
     * The scanner app's answer reaches the search hub through TabsActivity; a known barcode
     * opens the food-base results for its product name, an unknown one shows "food not found".
     */
    @Test
    public void barcodeOpensResultsForTheProductName() throws Exception {
        openFoodTab();
        click(R.id.breakfastButton);
        waitUntil("search hub", () -> current() instanceof FoodSearchFragment);

        // The barcode's lookup answer must lead to results, and those results must list a banana.
        scan("0041303001745");
        waitUntil("results", () -> current() instanceof FoodSearchResultFragment);
        // Results load as pages of an endless list, so the first page has to be fetched before row
        // 0 exists.
        fetchPage();
        assertTrue(StubServer.requests().contains("GET upc.example/lookup?upc=0041303001745"));
        assertEquals("Banana", primary(0).getText().toString());

        back();
        assertTrue(current() instanceof FoodSearchFragment);
        // This code must not be found, and the screen must stay on the search hub.
        scan("0000000000017");
        waitUntil("not found toast", () -> context.getString(R.string.msg_food_not_found)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(current() instanceof FoodSearchFragment);
    }

    /** The info icon on a food's details opens the food-service page of that food and serving. */
    @Test
    public void nutritionFactsIconOpensFoodServicePage() throws Exception {
        openFoodTab();
        click(R.id.breakfastButton);
        waitUntil("search hub", () -> current() instanceof FoodSearchFragment);
        click(R.id.searchFoodButton);
        ((EditText) view(R.id.searchText)).setText("banana");
        click(R.id.searchButton);
        fetchPage();
        // The tap goes to the row view itself, not through ListView item clicks.
        rowView(0).performClick();
        // Waits until the details screen has filled in its title, which shows the food has loaded.
        waitUntil("food details", () -> current() instanceof FoodDetailsFragment && text(R.id.title).length() > 0);

        click(R.id.nutrition_facts_button);
        waitUntil("facts page", () -> current() instanceof NutritionFactsFragment);
        // The shadow WebView records the URL it was asked to load but does not fetch it.
        String url = shadowOf((WebView) view(R.id.browser)).getLastLoadedUrl();
        assertEquals("http://food-service.example/nutrition_info.php?food_id=" + BANANA
                + "&serving_id=" + BANANA_MEDIUM, url);
        // what the WebView shows from that address
        String page = get(url);
        assertTrue(page, page.contains("<b>Banana</b><br>Serving Size: 1 medium (7&quot; to 7-7/8&quot; long)"));
        assertTrue(page, page.contains("<td>Calories</td><td>105</td>"));
    }

    /**
     * While Free the Food tab hides its ten Pro nutrient rows and the Nutrition info / Send
     * report buttons and shows the food.html banner (the search hub its own); the same screen in Pro
     * shows them and hides the banner.
     */
    @Test
    public void foodTabHidesProViewsAndShowsBannerWhileFree() throws Exception {
        // Ten Pro nutrient rows plus the two Pro buttons.
        int[] pro = {R.id.polyunsaturatedFatText, R.id.monounsaturatedFatText, R.id.transFatText,
                R.id.sodiumText, R.id.potassiumText, R.id.sugarText, R.id.vitaminAText, R.id.vitaminCText,
                R.id.calciumText, R.id.ironText, R.id.nutrition_info_button, R.id.sendReportButton};
        int[] free = {R.id.caloriesText, R.id.fatText, R.id.saturatedFatText, R.id.cholesterolText,
                R.id.carbohydratesText, R.id.fiberText, R.id.proteinText};
        openFoodTab();
        for (int id : pro) {
            // The resource entry name becomes the failure message; isShown is false when the view
            // or any ancestor is not visible.
            assertFalse(context.getResources().getResourceEntryName(id), view(id).isShown());
        }
        for (int id : free) {
            assertTrue(context.getResources().getResourceEntryName(id), view(id).isShown());
        }
        assertBanner("food.html");
        click(R.id.breakfastButton);
        waitUntil("search hub", () -> current() instanceof FoodSearchFragment);
        assertBanner("food_search.html");
        back();
        // The meal screen is left while it loads its foods; their late answer must not crash it.
        activity.onBackPressed();
        // Gives the background load time to answer after the meal screen is gone, and idle() then
        // runs whatever it posted.
        Thread.sleep(300);
        idle();
        assertTrue(current() instanceof FoodFragment);

        // setPro is private and static, so it is reached by reflection and invoked with a null
        // receiver.
        Method setPro = AppVersion.class.getDeclaredMethod("setPro");
        setPro.setAccessible(true);
        setPro.invoke(null);
        try {
            // Pause and resume make the tab screen apply the Pro state again.
            controller.pause().resume();
            idle();
            for (int id : pro) {
                assertTrue(context.getResources().getResourceEntryName(id), view(id).isShown());
            }
            assertEquals(View.GONE, view(R.id.bannerWebView).getVisibility());
        } finally {
            // The app version is static, so it goes back to Free even if an assertion fails, and
            // later tests still start Free.
            Method setFree = AppVersion.class.getDeclaredMethod("setFree");
            setFree.setAccessible(true);
            setFree.invoke(null);
        }
    }

    // ---- rules the jobs rest on --------------------------------------------------------------

    /** The table of a past day shows the calories burned on that day, not today's. */
    @Test
    public void nutritionTableOfPastDayUsesThatDaysBurnedCalories() throws Exception {
        logFood(at(-1, 12, 0), APPLE, APPLE_MEDIUM, 1, MealType.LUNCH, at(-1, 13, 0), 95);
        // 10 min at 600 kcal/h is 100 kcal yesterday, compared with 600 kcal today.
        burn(at(-1, 7, 0), 10);   // 100 kcal yesterday
        burn(at(0, 7, 0), 60);    // 600 kcal today
        openFoodTab();
        // The previous button moves the tab to yesterday before the table opens.
        view(R.id.calendarView).findViewById(R.id.prevButton).performClick();
        idle();
        NutritionInfoActivity table = openTable();
        // Remaining is 2000 − 95 + 100 = 2005; today's 600 kcal would give 2505.
        assertEquals(Arrays.asList("Calorie", "2000", "95", "100", "2005"), column(table, 1));
    }

    /** A food name holding a double quote keeps the report's CSV columns: the quote is doubled. */
    @Test
    public void sendReportDoublesAQuoteInAFoodName() throws Exception {
        com.soldaria.caloriecounter.db.entities.OwnFood pizza = new com.soldaria.caloriecounter.db.entities.OwnFood();
        pizza.setProfile(profile);
        pizza.name = "12\" pizza";
        pizza.calories = 250;
        helper.getOwnFoodDao().create(pizza);
        // The own food's id is the food id; "0" fills the serving id.
        logFood(at(0, 12, 0), String.valueOf(pizza.id), "0", 1, MealType.LUNCH, at(0, 13, 0), 250);
        ActiveFood eaten = helper.getActiveFoodDao().queryForAll().get(0);
        // logFood leaves isOwn unset, so it is set afterwards and saved with an update.
        eaten.isOwn = true;
        helper.getActiveFoodDao().update(eaten);
        openFoodTab();
        // Opens the report screen; the second tap on the same id sends the report.
        click(R.id.sendReportButton);
        int before = StubServer.mails().size();
        pickDate(R.id.s_r_from, at(-1, 0, 0));
        click(R.id.sendReportButton);
        waitUntil("report mail", () -> StubServer.mails().size() > before);
        String[] csv = unzip(StubServer.mails().get(before).get("filedata"), "report.csv").split("\n");
        // In CSV, a quote inside a quoted field is written twice, so 12" pizza becomes "12""
        // pizza".
        assertTrue(csv[1], csv[1].contains(",\"12\"\" pizza\","));
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** On the day screen: plans a breakfast and a dinner food found in the food base. */
    private void planDay(String title, String breakfast, String dinner) throws Exception {
        // The day screen must be showing with the expected title before its meals are planned.
        waitUntil("diet day", () -> current() instanceof DietDayFragment);
        assertEquals(title, text(R.id.title));
        planMeal(R.id.breakfastButton, breakfast);
        planMeal(R.id.dinnerButton, dinner);
        back();
        assertTrue(current() instanceof AddDietFragment);
    }

    private void planMeal(int mealButton, String keyword) throws Exception {
        click(mealButton);
        // an empty meal opens the search hub at once
        waitUntil("search hub", () -> current() instanceof FoodSearchFragment);
        // The food-base search opens from the hub.
        click(R.id.searchFoodButton);
        ((EditText) view(R.id.searchText)).setText(keyword);
        click(R.id.searchButton);
        // Search results are an endless list, so the first page is fetched before row 0 is read.
        fetchPage();
        rowView(0).performClick();
        waitUntil("details", () -> current() instanceof FoodDetailsFragment && text(R.id.title).length() > 0);
        // On a diet day the ate button plans the food for the meal instead of logging it.
        click(R.id.ate_button);
        // The planned row's text only has to contain the keyword, ignoring case.
        waitUntil("planned " + keyword, () -> current() instanceof DietDayMealFragment && listCount() == 1
                && rowText(0).toLowerCase().contains(keyword));
        // Back from the meal returns to the day screen for the next meal.
        back();
    }

    private void logFood(Date day, String foodId, String servingId, float units, MealType meal, Date time,
                         float calories) throws Exception {
        // Looks for that day's log first, so several foods on one day share a single log.
        DayFoodLog log = helper.getDayFoodLogDao().findByDate(day, helper.getActiveFoodDao());
        if (log == null) {
            log = new DayFoodLog();
            log.date = day;
            log.setProfile(profile);
            helper.getDayFoodLogDao().create(log);
        }
        // The test keeps the day total itself: apple 190 then banana 105 leave a log of 295.
        log.calories += calories;
        helper.getDayFoodLogDao().update(log);
        ActiveFood food = new ActiveFood();
        food.foodId = foodId;
        food.servingId = servingId;
        food.numberOfUnits = units;
        food.mealType = meal;
        food.date = time;
        food.dayFoodLog = log;
        helper.getActiveFoodDao().create(food);
    }

    private void burn(Date when, int minutes) throws Exception {
        // Each call stores its own Running activity at 600 kcal/h, so the burned value is minutes
        // × 10: 30 min → 300 kcal.
        Activity running = new Activity();
        running.name = "Running";
        running.caloriesPerHour = 600;
        running.setProfile(profile);
        helper.getActivityDao().create(running);
        ActivityLog log = new ActivityLog();
        log.activity = running;
        log.duration = minutes;
        log.date = when;
        log.setProfile(profile);
        helper.getActivityLogDao().create(log);
    }

    private static Date at(int dayOffset, int hour, int minute) {
        // The offset counts from now, and seconds and millis are cleared. at(-1, 7, 0) is
        // yesterday at 07:00:00.000.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Nutrition info button of the Food tab (behind the Pro check: the hidden button's own click
     * listener); the table it starts, once its foods are loaded.
     */
    private NutritionInfoActivity openTable() throws Exception {
        click(R.id.nutrition_info_button);
        // The button starts the table through an intent that Robolectric only records.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NutritionInfoActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<NutritionInfoActivity> tableController =
                Robolectric.buildActivity(NutritionInfoActivity.class, started).setup();
        // Registered so tearDown destroys the table too.
        others.add(tableController);
        final NutritionInfoActivity table = tableController.get();
        // Quarter 1 is complete at five children: the header plus goal, consumed, burned and
        // remaining.
        waitUntil("table", () -> ((ViewGroup) table.findViewById(R.id.table_quarter_1)).getChildCount() == 5);
        return table;
    }

    private static List<String> texts(android.app.Activity screen, int quarter) {
        return texts((ViewGroup) screen.findViewById(quarter));
    }

    private static List<String> texts(ViewGroup group) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            CharSequence text = ((TextView) group.getChildAt(i)).getText();
            // A null text is kept as null, so list comparisons still line up by position.
            result.add(text == null ? null : text.toString());
        }
        return result;
    }

    /** Header and fixed rows of one column of quarter 2. */
    private static List<String> column(android.app.Activity table, int index) {
        // Child index counts the label column of quarter 2 as well; index 1 is Calorie.
        return texts((ViewGroup) ((ViewGroup) table.findViewById(R.id.table_quarter_2)).getChildAt(index));
    }

    /** One row of the body (quarter 4), counting section rows. */
    private static List<String> bodyRow(android.app.Activity table, int index) {
        return texts((ViewGroup) ((ViewGroup) table.findViewById(R.id.table_quarter_4)).getChildAt(index));
    }

    /** Drags a row by its grabber and drops it in the gap above row {@code to}. */
    private static void drag(DynamicListView list, int from, int to) {
        View row = list.getChildAt(from);
        View grabber = row.findViewById(R.id.icon);
        // Presses at the centre of the grabber icon, halfway down the row.
        float x = row.getLeft() + grabber.getLeft() + grabber.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // Two pixels below the top of row "to" falls in the gap above that row.
        float target = list.getChildAt(to).getTop() + 2;
        long time = SystemClock.uptimeMillis();
        // Down, move and up at 0, 50 and 100 ms form one drag gesture the list can follow.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, target, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, target, 0));
        idle();
    }

    /** The barcode button, then the scanner app's answer for that code. */
    private void scan(String code) throws Exception {
        click(R.id.barcodeScannerButton);
        // The barcode button starts the scanner with startActivityForResult; its intent is
        // replayed with a result.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
        // The result goes to the activity, as the scanner app would return it, with the code and
        // its format as extras.
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        idle();
    }

    private void pickDate(int itemId, Date date) {
        click(itemId);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar months count from 0, just as updateDate expects, so the value is passed on as
        // it is.
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String unzip(String path, String entryName) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(path))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().equals(entryName)) {
                    // Returns the contents of the first entry with that name; the stream is closed
                    // when the try block ends.
                    return FileUtils.readString(zip);
                }
            }
        }
        // Reached only when the archive has no entry with that name.
        throw new AssertionError(entryName + " not in " + path);
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The page has to exist on the local server before its body is read.
        assertEquals(200, connection.getResponseCode());
        return FileUtils.readString(connection.getInputStream());
    }

    private void openFoodTab() {
        // setup() takes the activity through create, start and resume; the controller is kept for
        // tearDown.
        controller = Robolectric.buildActivity(TabsActivity.class).setup();
        activity = controller.get();
        idle();
        assertTrue(current() instanceof FoodFragment);
    }

    /** The shown screen's banner is visible with the named page of assets/banners. */
    private void assertBanner(String page) {
        WebView banner = (WebView) view(R.id.bannerWebView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The WebView shadow records the HTML it was given, which must match the asset the loader
        // reads.
        assertEquals(BannerHtmlLoader.loadHtmlBanner(context, page), shadowOf(banner).getLastLoadData().data);
    }

    /** Primary text of a two-line row. */
    private TextView primary(int position) {
        // Row views here are two-line layouts; the primary text is the food name.
        return (TextView) rowView(position).findViewById(R.id.primaryText);
    }
}
