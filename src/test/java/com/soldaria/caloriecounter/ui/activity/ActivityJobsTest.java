/*
 * Drives the Activities tab of TabsActivity under Robolectric the way a user would: it taps list
 * rows and footers, answers dialogs and chooses menu items, then checks what the screens show
 * against rows read back through DatabaseHelper's DAOs. Before every test, setUp stores one metric
 * profile in the database and in preferences, builds the activity and selects the tab by tag.
 * After every test, tearDown destroys the activity and releases the helper. The first group of
 * tests covers logging, favourites, quick-add, editing and sharing. The second covers plan-day
 * arithmetic and the plan editor, and the private steps at the end wrap the clicks, dialog answers
 * and list reads that both groups share.
 */
package com.soldaria.caloriecounter.ui.activity;

import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.click;
import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.idle;
import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.DatabaseHelper;
import com.soldaria.caloriecounter.db.entities.Activity;
import com.soldaria.caloriecounter.db.entities.ActivityLog;
import com.soldaria.caloriecounter.db.entities.ActivityPlan;
import com.soldaria.caloriecounter.db.entities.Profile;
import com.soldaria.caloriecounter.db.masterdata.Gender;
import com.soldaria.caloriecounter.db.masterdata.Lifestyle;
import com.soldaria.caloriecounter.db.masterdata.MeasurementSystem;
import com.soldaria.caloriecounter.share.facebook.FacebookActivity;
import com.soldaria.caloriecounter.share.twitter.TwitterActivity;
import com.soldaria.caloriecounter.ui.TabsActivity;
import com.soldaria.caloriecounter.util.PreferenceUtils;
import com.soldaria.caloriecounter.util.adapter.SectionedAdapter;
import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The jobs of the Activities tab, run from the tab as a user would, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {

    /**
     * Used only by the share test, as the folder for the posts property. JUnit deletes it after
     * each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private DatabaseHelper helper;
    /**
     * Kept so tearDown can run the activity through pause, stop and destroy.
     */
    private ActivityController<TabsActivity> controller;
    private TabsActivity tabs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Paired with releaseHelper in tearDown, so each test takes and hands back one reference
        // to the helper.
        helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        Profile profile = new Profile();
        profile.name = "Anna";
        profile.gender = Gender.FEMALE;
        // Date(0) is the epoch, which gives a fixed birthday so the profile is the same in every
        // run.
        profile.birthday = new java.util.Date(0);
        profile.height = 168;
        profile.weight = 62.5f;
        profile.measurementSystem = MeasurementSystem.METRIC;
        profile.lifestyle = Lifestyle.MOSTLY_SEATED;
        // The profile is created in the database, saved to preferences, and then the helper is
        // refreshed, all before TabsActivity is built, so the screens start with this profile.
        helper.getProfileDao().create(profile);
        PreferenceUtils.saveProfile(PreferenceManager.getDefaultSharedPreferences(app), profile);
        helper.refreshCurrentProfile();

        // setup() runs create, start and resume, so the activity is on screen before the tab is
        // switched.
        controller = Robolectric.buildActivity(TabsActivity.class).setup();
        tabs = controller.get();
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag("activities");
        // Lets the tab switch and the work it queues finish, so shown() finds the Activities
        // fragment.
        idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        OpenHelperManager.releaseHelper();
    }

    // ---- jobs ------------------------------------------------------------------------------

    /** Add, Browse (A-Z), "Walking", 45 minutes, I did this. */
    @Test
    public void logWalkingFromBrowse() throws Exception {
        // The footer, the last row of the Activities list, opens the add screen, which here is the
        // A-Z browse list.
        clickFooter();
        assertTrue(shown() instanceof BrowseActivitiesFragment);
        // A-Z sections: the first row is the "A" header over Aerobics.
        ListView browse = list();
        assertEquals("A", rowText(browse, 0));
        // pick taps the row whose activity is named Walking, which opens its detail screen.
        pick(browse, "Walking");

        assertEquals("Walking", text(R.id.nameItem));
        // Durations use the time picker, so 0 and 45 mean 0 hours and 45 minutes.
        setInterval(R.id.durationItem, 0, 45);
        assertEquals("00:45", secondary(R.id.durationItem));
        click(tabs, R.id.iDidThisButton);

        assertTrue(shown() instanceof ActivitiesFragment);
        // 45 min x 280 kcal/h / 60 = 210
        awaitRows("Walking: 210 kcal");
        // Only one log exists at this point, so get(0) is the one just made.
        ActivityLog log = helper.getActivityLogDao().queryForAll().get(0);
        assertEquals(45, log.duration);
    }

    /** Search "run", log it; mark it favourite, it shows under Favourites, unmark it. */
    @Test
    public void searchLogAndFavourite() throws Exception {
        clickFooter();
        click(tabs, R.id.searchButton);
        type(R.id.searchText, "run");
        // The search list has no footer, so the texts are the matches only.
        assertEquals(Arrays.asList("Running (6 mph)"), texts(list()));
        list().performItemClick(null, 0, 0);
        idle();
        ((android.widget.CheckBox) tabs.findViewById(R.id.favoriteButton)).performClick();
        click(tabs, R.id.iDidThisButton);
        // No duration was set, so the row reads 700 kcal, the same figure the plan test gets for a
        // 60-minute default.
        awaitRows("Running (6 mph): 700 kcal");

        clickFooter();
        click(tabs, R.id.favoritesButton);
        assertEquals(Arrays.asList("Running (6 mph)"), texts(list()));
        list().performItemClick(null, 0, 0);
        idle();
        android.widget.CheckBox favorite = (android.widget.CheckBox) tabs.findViewById(R.id.favoriteButton);
        assertTrue(favorite.isChecked());
        // Unchecking the box removes the favourite; the list only shows the change when it is
        // loaded again on Back.
        favorite.performClick();
        // Back on the favourites list, reloaded as it shows again.
        tabs.onBackPressed();
        idle();
        assertTrue(shown() instanceof FavoriteActivitiesFragment);
        assertTrue(texts(list()).isEmpty());
    }

    /** Quick add "Rowing" at 500 kcal/h, log 30 min, edit its rate, delete it. */
    @Test
    public void quickAddEditAndDeleteOwnActivity() throws Exception {
        clickFooter();
        click(tabs, R.id.quickAddButton);
        click(tabs, R.id.addButton);
        // Add with no name shows the name toast and leaves the quick-add screen in place.
        assertEquals(app.getString(R.string.message_input_name), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof QuickAddActivityFragment);

        enterText(R.id.nameItem, "Rowing");
        enterText(R.id.caloriesItem, "500");
        click(tabs, R.id.addButton);
        assertEquals("Rowing", text(R.id.nameItem));
        setInterval(R.id.durationItem, 0, 30);
        click(tabs, R.id.iDidThisButton);
        // 30 min x 500 kcal/h / 60 = 250.
        awaitRows("Rowing: 250 kcal");

        // The logged row opens its editor; the own activity offers Edit.
        list().performItemClick(null, 0, 0);
        idle();
        // The Edit item is present for this quick-added activity, opened from its logged row.
        assertTrue(menu().findItem(R.id.item_edit) != null);
        selectMenuItem(R.id.item_edit);
        assertTrue(shown() instanceof QuickAddActivityFragment);
        enterText(R.id.caloriesItem, "600");
        // Save on the edited activity returns to ActivityLogFragment, the logged row's editor, and
        // not to the list.
        click(tabs, R.id.saveButton);
        assertTrue(shown() instanceof ActivityLogFragment);
        Activity rowing = helper.getActivityDao().queryForEq("name", "Rowing").get(0);
        assertEquals(600f, rowing.caloriesPerHour, 0f);

        // Edit is chosen a second time, and Delete removes the activity itself; Back then returns
        // to the Activities list.
        selectMenuItem(R.id.item_edit);
        click(tabs, R.id.deleteButton);
        tabs.onBackPressed();
        idle();
        // Deleted: gone from Browse, while the logged row stays.
        awaitRows("Rowing: 300 kcal");
        clickFooter();
        assertFalse(texts(list()).contains("Rowing"));
        // Deleting the activity leaves its single log row in the database.
        assertEquals(1, helper.getActivityLogDao().queryForAll().size());
    }

    /**
     * Typing 500 and then a lone "." must leave the rate at 500, not replace it.
     */
    @Test
    public void quickAddCaloriesOfALoneDecimalPointKeepTheRate() throws Exception {
        clickFooter();
        click(tabs, R.id.quickAddButton);
        enterText(R.id.caloriesItem, "500");
        enterText(R.id.caloriesItem, ".");
        assertEquals("500 cal", secondary(R.id.caloriesItem));
    }

    /** Edit a logged activity to 20 minutes, then delete it. */
    @Test
    public void editThenDeleteLog() throws Exception {
        clickFooter();
        // After the footer click the list on screen is Browse, so list() is that list.
        pick(list(), "Cycling");
        click(tabs, R.id.iDidThisButton);
        // The duration was left untouched; the log shows 500 kcal.
        awaitRows("Cycling: 500 kcal");

        list().performItemClick(null, 0, 0);
        idle();
        assertEquals(View.GONE, tabs.findViewById(R.id.iDidThisButton).getVisibility());
        setInterval(R.id.durationItem, 0, 20);
        click(tabs, R.id.saveButton);
        // 20 min x 500 kcal/h / 60 = 166.67, cut to 166
        awaitRows("Cycling: 166 kcal");
        assertEquals(20, helper.getActivityLogDao().queryForAll().get(0).duration);

        list().performItemClick(null, 0, 0);
        idle();
        click(tabs, R.id.deleteButton);
        // With no arguments, awaitRows waits for an empty list.
        awaitRows();
        assertTrue(helper.getActivityLogDao().queryForAll().isEmpty());
    }

    /**
     * Behind the Pro check, a plan "Morning plan" from today with two days; today's list
     * shows day 1's entry and a tap logs it.
     */
    @Test
    public void planScheduledEntryShowsTodayAndLogsOnTap() throws Exception {
        // Free: the plans item stays hidden; the test begins where its click leads.
        assertFalse(menu().findItem(R.id.item_activity_plan).isVisible());
        // selectMenuItem calls onMenuItemSelected directly, so the hidden item still runs its
        // action.
        selectMenuItem(R.id.item_activity_plan);
        // No plans yet: the editor opens at once.
        assertTrue(shown() instanceof AddActivityPlanFragment);
        // false means the plan does not repeat after its two days.
        createTwoDayPlan("Morning plan", false);

        assertTrue(shown() instanceof ActivityPlansFragment);
        assertEquals(Arrays.asList("Morning plan"), texts(list()));
        // Back from the plans list returns to the Activities list, which now shows today's
        // scheduled entry.
        tabs.onBackPressed();
        idle();

        // Scheduled rows show in the secondary colour, at the planned time.
        awaitRows("Running (6 mph): 700 kcal (planned)");
        // 07:30 is day 1's time as set by createTwoDayPlan.
        assertTrue(row(0).getSecondaryTextView().getText().toString().endsWith("07:30"));

        // Tapping the planned row logs it, so the same row loses the planned colour.
        list().performItemClick(null, 0, 0);
        awaitRows("Running (6 mph): 700 kcal");
        ActivityLog log = helper.getActivityLogDao().queryForAll().get(0);
        Calendar at = Calendar.getInstance();
        at.setTime(log.date);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // Day 1's entry was added with duration -1, so no interval was set and the log has the
        // 60-minute default.
        assertEquals(60, log.duration);
    }

    /** The share buttons open the share screens with the day's activities. */
    @Test
    public void shareButtonsOpenShareScreensWithTheDay() throws Exception {
        // Sharing is disabled while the day has no logged activity.
        assertFalse(tabs.findViewById(R.id.facebookButton).isEnabled());
        clickFooter();
        pick(list(), "Walking");
        // 1 hour 30 minutes is 90 min; 90 x 280 kcal/h / 60 = 420.
        setInterval(R.id.durationItem, 1, 30);
        click(tabs, R.id.iDidThisButton);
        awaitRows("Walking: 420 kcal");
        assertTrue(tabs.findViewById(R.id.facebookButton).isEnabled());

        click(tabs, R.id.facebookButton);
        Intent facebook = shadowOf(tabs).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        String message = facebook.getStringExtra(FacebookActivity.EXTRA_MESSAGE);
        // The format's arguments are the name, the hours, the minutes and the kcal of the single
        // logged activity.
        assertEquals(String.format(app.getString(R.string.share_activities_facebook_message), "Walking", 1, 30, 420),
                message);

        // Posting it: the tab hears the result and says so.
        System.setProperty("facebook.posts", tmp.newFolder("posts").getPath());
        // Built from the started intent, so the share screen receives the message extra.
        ActivityController<FacebookActivity> share = Robolectric.buildActivity(FacebookActivity.class, facebook).setup();
        share.get().findViewById(R.id.button_post).performClick();
        String published = app.getString(R.string.facebook_post_published);
        // waitUntil polls until the latest toast is the published text; the text also serves as
        // its label.
        waitUntil(published, () -> published.equals(ShadowToast.getTextOfLatestToast()));
        share.pause().stop().destroy();

        // The second share screen's message carries only the day's total kcal.
        click(tabs, R.id.twitterButton);
        Intent twitter = shadowOf(tabs).getNextStartedActivity();
        assertEquals(TwitterActivity.class.getName(), twitter.getComponent().getClassName());
        assertEquals(String.format(app.getString(R.string.share_activities_twitter_message), 420),
                twitter.getStringExtra(TwitterActivity.EXTRA_MESSAGE));
    }

    // ---- rules the jobs rest on -------------------------------------------------------------

    /**
     * Which plan day a date gets: day 1 today, day 2 tomorrow, none after the end unless the plan
     * repeats; a second activated plan switches the first off.
     */
    @Test
    public void planDaysFollowTheCalendarAndOnlyOnePlanIsActive() throws Exception {
        selectMenuItem(R.id.item_activity_plan);
        createTwoDayPlan("Once", false);
        tabs.onBackPressed();
        idle();
        awaitRows("Running (6 mph): 700 kcal (planned)");
        // The next day is day 2: Walking at 30 min x 280 kcal/h / 60 = 140.
        clickNextDay();
        awaitRows("Walking: 140 kcal (planned)");
        clickNextDay();
        // The third day falls after the end of a plan that does not repeat, so nothing is
        // scheduled.
        awaitRows();

        selectMenuItem(R.id.item_activity_plan);
        // The plans list holds one plan, so its footer is at position 1.
        list().performItemClick(null, 1, 0); // footer: a new plan
        idle();
        createTwoDayPlan("Repeating", true);
        List<ActivityPlan> plans = helper.getActivityPlanDao().findAll();
        assertEquals(2, plans.size());
        // Each plan's name is the assertion message; only "Repeating" may be activated.
        for (ActivityPlan plan : plans) {
            assertEquals(plan.name, plan.name.equals("Repeating"), plan.activated);
        }
        tabs.onBackPressed();
        idle();
        // Two days after the start of a two-day repeating plan: day 1 again.
        awaitRows("Running (6 mph): 700 kcal (planned)");
    }

    /** A day deleted in the editor, and an entry removed from a day, are gone after Save. */
    @Test
    public void planEditorDropsDeletedDayAndEntryOnSave() throws Exception {
        selectMenuItem(R.id.item_activity_plan);
        createTwoDayPlan("Morning plan", false);
        // Position 0 is the only stored plan, and tapping it reopens it in the editor.
        list().performItemClick(null, 0, 0); // edit the stored plan
        idle();
        assertEquals(Arrays.asList("Day 1", "Day 2"), texts(list()));

        // Tapping Day 1 opens its day screen, and Delete there asks for the confirmation that
        // confirm() accepts.
        list().performItemClick(null, 0, 0);
        idle();
        assertEquals("Day 1", text(R.id.title));
        click(tabs, R.id.deleteButton);
        confirm();
        // The remaining day is renumbered and shown as Day 1.
        assertEquals(Arrays.asList("Day 1"), texts(list()));

        list().performItemClick(null, 0, 0); // the former day 2, now day 1
        idle();
        // Opens the day's single entry; Delete returns to the day screen, now with an empty list.
        list().performItemClick(null, 0, 0);
        idle();
        click(tabs, R.id.deleteButton);
        assertTrue(shown() instanceof ActivityPlanDayFragment);
        assertTrue(texts(list()).isEmpty());
        tabs.onBackPressed();
        idle();
        // Nothing is stored until Save; the checks below read what Save wrote.
        click(tabs, R.id.saveButton);

        // The stored plan keeps one day, now empty, so today has nothing scheduled.
        ActivityPlan plan = helper.getActivityPlanDao().findAll().get(0);
        // One day is kept, with no activities, so Back leads to an empty list for today.
        assertEquals(1, plan.getDays().size());
        assertTrue(plan.getDays().iterator().next().getActivities().isEmpty());
        tabs.onBackPressed();
        idle();
        awaitRows();
    }

    // ---- steps -------------------------------------------------------------------------------

    /** Makes a plan with day 1 "Running" at 07:30 and day 2 "Walking" at 18:00 for 30 min. */
    private void createTwoDayPlan(String name, boolean repeat) throws Exception {
        // Callers must already be on AddActivityPlanFragment, reached either by a fresh menu click
        // or by a plans-list footer.
        assertTrue(shown() instanceof AddActivityPlanFragment);
        enterText(R.id.planNameItem, name);
        // A new plan starts out activated; the test relies on this and never clicks activate.
        assertTrue(((android.widget.CheckedTextView) tabs.findViewById(R.id.activateItem)).isChecked());
        if (repeat) {
            click(tabs, R.id.repeatItem);
        }
        // A new plan starts with one day, so Day 1's row is at position 0 and the footer at 1.
        assertEquals(Arrays.asList("Day 1"), texts(list()));

        list().performItemClick(null, 0, 0);
        idle();
        // -1 skips the duration picker, leaving the default duration.
        addScheduled("Running (6 mph)", 7, 30, -1);
        // Day rows are two-line items, so primaries reads the activity names.
        assertEquals(Arrays.asList("Running (6 mph)"), primaries(list()));
        tabs.onBackPressed();
        idle();

        // With Day 1 listed, the footer at position 1 adds a day.
        list().performItemClick(null, 1, 0); // footer: a new day
        idle();
        assertEquals("Day 2", text(R.id.title));
        addScheduled("Walking", 18, 0, 30);
        tabs.onBackPressed();
        idle();

        assertEquals(Arrays.asList("Day 1", "Day 2"), texts(list()));
        // Save returns to the plans list, where the callers carry on.
        click(tabs, R.id.saveButton);
    }

    private void addScheduled(String activity, int hour, int minute, int duration) {
        assertTrue(shown() instanceof ActivityPlanDayFragment);
        clickFooter();
        pick(list(), activity);
        assertTrue(shown() instanceof ScheduledActivityFragment);
        setTime(R.id.timeItem, hour, minute);
        // A negative duration leaves the picker alone; otherwise minutes are split into hours and
        // minutes, so 30 gives 0 and 30.
        if (duration >= 0) {
            setInterval(R.id.durationItem, duration / 60, duration % 60);
        }
        click(tabs, R.id.iDidThisButton);
        assertTrue(shown() instanceof ActivityPlanDayFragment);
    }

    private Fragment shown() {
        // The fragment in realtabcontent is the screen the tab is showing.
        return tabs.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    private void clickNextDay() {
        click(tabs, R.id.nextButton);
    }

    private String text(int id) {
        return ((TextView) tabs.findViewById(id)).getText().toString();
    }

    private String secondary(int id) {
        return ((TwoLinesListItem) tabs.findViewById(id)).getSecondaryTextView().getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) tabs.findViewById(id)).setText(text);
        idle();
    }

    private ListView list() {
        return (ListView) tabs.findViewById(android.R.id.list);
    }

    private void clickFooter() {
        ListView list = list();
        // The footer is the adapter's last position. The click passes no view and uses the
        // position as the id.
        int footer = list.getAdapter().getCount() - 1;
        list.performItemClick(null, footer, footer);
        idle();
    }

    /** Taps the row of the named activity in a browse (sectioned) list. */
    private void pick(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items that are not SectionedObject, or that hold no object, are skipped, so only
            // activity rows can match.
            if (item instanceof SectionedAdapter.SectionedObject
                    && ((SectionedAdapter.SectionedObject) item).getObject() != null
                    && name.equals(((SectionedAdapter.SectionedObject) item).getObject().getName())) {
                // The position doubles as the item id for the click.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Lists the rows seen, to show what the browse list held when the name was missing.
        throw new AssertionError(name + " not in " + texts(list));
    }

    private String rowText(ListView list, int position) {
        // Works only for rows whose view is a TextView, as plain list rows and section headers are
        // here.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    /** What each row shows, footer rows left out. */
    private List<String> texts(ListView list) {
        List<String> result = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // Footer rows are subtracted so that only data rows are read.
        int rows = adapter.getCount() - list.getFooterViewsCount();
        for (int i = 0; i < rows; i++) {
            result.add(rowText(list, i));
        }
        return result;
    }

    private List<String> primaries(ListView list) {
        List<String> result = new ArrayList<String>();
        int rows = list.getAdapter().getCount() - list.getFooterViewsCount();
        for (int i = 0; i < rows; i++) {
            result.add(((TwoLinesListItem) list.getAdapter().getView(i, null, list))
                    .getPrimaryTextView().getText().toString());
        }
        return result;
    }

    private TwoLinesListItem row(int position) {
        return (TwoLinesListItem) list().getAdapter().getView(position, null, list());
    }

    /**
     * The Activities list as "name: N kcal", " (planned)" added for scheduled rows, waiting for
     * its loader to deliver.
     */
    private void awaitRows(String... expected) throws Exception {
        assertTrue(shown() instanceof ActivitiesFragment);
        waitUntil("rows " + Arrays.asList(expected), () -> {
            List<String> rows = new ArrayList<String>();
            ListView list = list();
            int count = list.getAdapter().getCount() - list.getFooterViewsCount();
            for (int p = 0; p < count; p++) {
                TwoLinesListItem row = row(p);
                // Keeps the secondary text before its first comma, the kcal part, and drops what
                // follows, such as the time.
                String kcal = row.getSecondaryTextView().getText().toString().split(",")[0];
                // A row counts as planned when its primary text has the secondary list colour.
                boolean planned = row.getPrimaryTextView().getCurrentTextColor()
                        == app.getResources().getColor(R.color.list_text_color_secondary);
                rows.add(row.getPrimaryTextView().getText() + ": " + kcal + (planned ? " (planned)" : ""));
            }
            // The rows must match in both order and count; waitUntil retries until they do.
            return rows.equals(Arrays.asList(expected));
        });
    }

    /** Opens a text row's editor, types, and presses OK. */
    private void enterText(int id, String value) {
        click(tabs, id);
        // Clicking the row opens an AlertDialog holding an editText field; the latest dialog is
        // that one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(value);
        // OK commits the typed value to the row.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void setInterval(int id, int hours, int minutes) {
        // Durations are picked with the same TimePickerDialog as clock times, so hours and minutes
        // pass straight through.
        setTime(id, hours, minutes);
    }

    private void setTime(int id, int hour, int minute) {
        click(tabs, id);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The options menu as the activity builds it for the shown screen. */
    private Menu menu() {
        RoboMenu menu = new RoboMenu(tabs);
        // Running both create and prepare means items hidden in prepare report isVisible() as
        // false.
        tabs.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        tabs.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private void selectMenuItem(int id) {
        // The item is chosen by calling onMenuItemSelected directly, whether or not it is visible.
        tabs.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu().findItem(id));
        idle();
    }
}
