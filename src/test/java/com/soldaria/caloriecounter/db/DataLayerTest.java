/*
 * Drives the real DatabaseHelper on Robolectric's SQLite, obtained through OpenHelperManager
 * before each test and released after it. The first test opens an empty database through a DAO
 * call, then checks the sqlite_master tables, the seeded food tree roots and the seeded
 * activities. The second test creates two profiles and switches between them with the saved
 * preference plus refreshCurrentProfile. It writes body, sugar, pressure and mood rows under each
 * profile and checks that date-range queries return only the active profile's rows.
 */
package com.soldaria.caloriecounter.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.soldaria.caloriecounter.db.entities.Activity;
import com.soldaria.caloriecounter.db.entities.BloodPressure;
import com.soldaria.caloriecounter.db.entities.BloodSugar;
import com.soldaria.caloriecounter.db.entities.BodyRecord;
import com.soldaria.caloriecounter.db.entities.FoodTreeNode;
import com.soldaria.caloriecounter.db.entities.Mood;
import com.soldaria.caloriecounter.db.entities.Profile;
import com.soldaria.caloriecounter.db.masterdata.Gender;
import com.soldaria.caloriecounter.db.masterdata.Lifestyle;
import com.soldaria.caloriecounter.db.masterdata.MeasurementSystem;
import com.soldaria.caloriecounter.db.masterdata.MoodType;
import com.soldaria.caloriecounter.util.PreferenceUtils;
import com.soldaria.caloriecounter.util.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The jobs of the data layer on Robolectric's SQLite: first open with seeds and per-profile
 * date-range queries (export then import runs through its screen in ui/more/MoreJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Set afresh in setUp for every test.
     */
    private Application app;
    /**
     * A shared helper counted by OpenHelperManager; each getHelper in setUp is paired with the
     * releaseHelper in tearDown.
     */
    private DatabaseHelper helper;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The way screens and DataExporter get it: by the class named in open_helper_classname.
        helper = (DatabaseHelper) OpenHelperManager.getHelper(app);
    }

    @After
    public void tearDown() {
        // Hands back the usage taken in setUp, so no test keeps the helper open for the next one.
        OpenHelperManager.releaseHelper();
    }

    /**
     * Must be the first use of the helper in its test so that the DAO call below triggers creation
     * and seeding.
     */
    @Test
    public void firstOpenCreatesTablesAndSeeds() throws Exception {
        // The first DAO use opens the database and runs onCreate.
        List<FoodTreeNode> roots = helper.getFoodTreeNodeDao().findRoots();

        List<String> tables = new ArrayList<String>();
        // Reads the same database file the DAO just opened; sqlite_master lists every table SQLite
        // holds.
        Cursor c = helper.getReadableDatabase().rawQuery(
                "select name from sqlite_master where type = 'table'", new String[0]);
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        // Closed before the assertions so a failing assertion does not leave the cursor open.
        c.close();
        // Checks with contains, not equality, so SQLite or Android bookkeeping tables beside these
        // 26 do not fail the test. A new entity table need not be added here unless it should be
        // checked.
        for (String table : new String[] {"profile", "plan", "activity", "activitylog", "activityplan",
                "activityplanday", "scheduledactivity", "foodtreenode", "dayfoodlog", "ownfood", "ownrecipe",
                "owndiet", "scheduledfood", "owndietday", "activefood", "favoritefood", "favoriteactivity",
                "ingredient", "bodyrecord", "mood", "bloodsugar", "bloodpressure", "favoritediagram", "photo",
                "zd_tickets", "zd_comments"}) {
            assertTrue(table + " in " + tables, tables.contains(table));
        }

        // One root per food-search button, and the recipes root, each with children.
        List<String> rootNames = new ArrayList<String>();
        for (FoodTreeNode root : roots) {
            rootNames.add(root.name);
            // A root counts as seeded only if at least one row has its id in parent_id; a root
            // with no children fails, with its name as the message.
            assertFalse(root.name, helper.getFoodTreeNodeDao().queryForEq("parent_id", root.id).isEmpty());
        }
        // Names are compared through app.getString, so they follow whatever locale the test
        // resources resolve to. Extra roots beyond these five are allowed.
        for (int name : new int[] {com.soldaria.caloriecounter.R.string.button_food_categories,
                com.soldaria.caloriecounter.R.string.button_food_brands,
                com.soldaria.caloriecounter.R.string.button_restaurants_and_chains,
                com.soldaria.caloriecounter.R.string.button_supermarkets,
                com.soldaria.caloriecounter.R.string.button_recipes}) {
            assertTrue(rootNames.toString(), rootNames.contains(app.getString(name)));
        }

        List<Activity> activities = helper.getActivityDao().findAllSorted();
        // Exact count of seeded activities, so adding or removing a seed row changes this number.
        assertEquals(12, activities.size());
        Activity walking = helper.getActivityDao().queryForEq("name", "Walking").get(0);
        // A delta of 0 demands the seeded value exactly.
        assertEquals(280f, walking.caloriesPerHour, 0f);
    }

    @Test
    public void profileRowsStayApart() throws Exception {
        // Each profile is created through the DAO before any rows are stored, so the rows have a
        // profile to belong to.
        Profile first = newProfile("First");
        Profile second = newProfile("Second");
        Date day = date(2026, Calendar.MARCH, 10, 9);

        // store sets no profile on its rows, so the test relies on the helper attaching the
        // currently selected profile when rows are written and filtering by it when they are read.
        select(first);
        store(day, 70f, 5.5f, MoodType.GOOD);
        // The first profile's second set, which both range queries below must leave out, since
        // each expects exactly one row.
        store(TimeUtils.addDay(day, 3), 71f, 6f, MoodType.BAD);
        select(second);
        store(date(2026, Calendar.MARCH, 11, 23), 90f, 7.5f, MoodType.NORMAL);

        // The range runs from 10 March 12:00 to 11 March 00:00, yet the assertions expect the row
        // at 10 March 09:00 and the row at 11 March 23:00. Both lie outside those exact times, so
        // the test requires findByDateRange to match whole days.
        Date from = date(2026, Calendar.MARCH, 10, 12);
        Date to = date(2026, Calendar.MARCH, 11, 0);
        List<BodyRecord> bodies = helper.getBodyRecordDao().findByDateRange(from, to);
        // With the second profile active, only its 90 kg row falls in the range, although the
        // first profile also has a row on 10 March.
        assertEquals(1, bodies.size());
        assertEquals(90f, bodies.get(0).weight, 0f);
        assertEquals(1, helper.getBloodSugarDao().findByDateRange(from, to).size());
        assertEquals(7.5f, helper.getBloodSugarDao().findByDateRange(from, to).get(0).sugar, 0f);
        assertEquals(1, helper.getBloodPressureDao().findByDateRange(from, to).size());
        assertEquals(MoodType.NORMAL, helper.getMoodDao().findByDateRange(from, to).get(0).type);

        select(first);
        bodies = helper.getBodyRecordDao().findByDateRange(from, to);
        assertEquals(1, bodies.size());
        assertEquals(70f, bodies.get(0).weight, 0f);
        List<BloodSugar> sugars = helper.getBloodSugarDao().findByDateRange(from, to);
        assertEquals(1, sugars.size());
        assertEquals(5.5f, sugars.get(0).sugar, 0f);
        List<BloodPressure> pressures = helper.getBloodPressureDao().findByDateRange(from, to);
        assertEquals(1, pressures.size());
        // 120 is the fixed high value store writes, which shows the pressure row really came back.
        assertEquals(120, pressures.get(0).high);
        List<Mood> moods = helper.getMoodDao().findByDateRange(from, to);
        assertEquals(1, moods.size());
        assertEquals(MoodType.GOOD, moods.get(0).type);
    }

    private Profile newProfile(String name) throws Exception {
        Profile profile = new Profile();
        profile.name = name;
        profile.gender = Gender.FEMALE;
        profile.birthday = date(1990, Calendar.JUNE, 1, 0);
        profile.height = 170;
        profile.weight = 60;
        profile.measurementSystem = MeasurementSystem.METRIC;
        profile.lifestyle = Lifestyle.MOSTLY_SEATED;
        helper.getProfileDao().create(profile);
        return profile;
    }

    /** Makes the profile active the way the profile list does. */
    private void select(Profile profile) {
        // The saved preference alone is not enough; refreshCurrentProfile makes the helper pick up
        // the newly saved profile before the next DAO call.
        PreferenceUtils.saveProfile(PreferenceManager.getDefaultSharedPreferences(app), profile);
        helper.refreshCurrentProfile();
    }

    private void store(Date date, float weight, float sugar, MoodType type) throws Exception {
        BodyRecord body = new BodyRecord();
        body.date = date;
        body.weight = weight;
        // Each entity is new with no id set, so createOrUpdate inserts a fresh row every time.
        helper.getBodyRecordDao().createOrUpdate(body);
        BloodSugar bloodSugar = new BloodSugar();
        bloodSugar.date = date;
        bloodSugar.sugar = sugar;
        helper.getBloodSugarDao().createOrUpdate(bloodSugar);
        BloodPressure pressure = new BloodPressure();
        pressure.date = date;
        pressure.high = 120;
        pressure.low = 80;
        helper.getBloodPressureDao().createOrUpdate(pressure);
        Mood mood = new Mood();
        mood.date = date;
        mood.type = type;
        helper.getMoodDao().createOrUpdate(mood);
    }

    /**
     * The month is zero-based, as in the Calendar constants passed in.
     */
    private static Date date(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        // Clearing drops the current time's minutes, seconds and milliseconds, so equal arguments
        // always give equal dates from run to run.
        calendar.clear();
        calendar.set(year, month, day, hour, 0);
        return calendar.getTime();
    }
}
