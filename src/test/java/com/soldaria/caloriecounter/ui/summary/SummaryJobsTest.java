/*
 * Robolectric tests of the Summary tab's jobs: the eleven charts, the favourite charts list and
 * its editor, sharing a chart picture, and the My plan screen with its saved targets. Before each
 * test one profile is made active and given seven days of food logs, activity logs and diary
 * values, a daily activity plan, and a saved plan built from the recommended My plan values.
 * Screens are opened from the intents the taps record, and every controller is kept so teardown
 * can destroy it and free the database helper it holds. Chart output is checked both in the data
 * the charts prepare and in what a recording canvas shows they drew.
 */
package com.soldaria.caloriecounter.ui.summary;

import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.click;
import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.idle;
import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.text.Html;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.dataprocessing.myplan.MyPlan;
import com.soldaria.caloriecounter.dataprocessing.myplan.MyPlanUtil;
import com.soldaria.caloriecounter.dataprocessing.summary.ChartDot;
import com.soldaria.caloriecounter.dataprocessing.summary.ChartLineHolder;
import com.soldaria.caloriecounter.db.DatabaseHelper;
import com.soldaria.caloriecounter.db.entities.Activity;
import com.soldaria.caloriecounter.db.entities.ActivityLog;
import com.soldaria.caloriecounter.db.entities.ActivityPlan;
import com.soldaria.caloriecounter.db.entities.ActivityPlanDay;
import com.soldaria.caloriecounter.db.entities.BloodPressure;
import com.soldaria.caloriecounter.db.entities.BloodSugar;
import com.soldaria.caloriecounter.db.entities.BodyRecord;
import com.soldaria.caloriecounter.db.entities.DayFoodLog;
import com.soldaria.caloriecounter.db.entities.Mood;
import com.soldaria.caloriecounter.db.entities.Plan;
import com.soldaria.caloriecounter.db.entities.Profile;
import com.soldaria.caloriecounter.db.entities.ScheduledActivity;
import com.soldaria.caloriecounter.db.masterdata.Gender;
import com.soldaria.caloriecounter.db.masterdata.Lifestyle;
import com.soldaria.caloriecounter.db.masterdata.MeasurementSystem;
import com.soldaria.caloriecounter.db.masterdata.MoodType;
import com.soldaria.caloriecounter.ui.TabsActivity;
import com.soldaria.caloriecounter.ui.myplan.MyPlanActivity;
import com.soldaria.caloriecounter.util.MeasuresConverter;
import com.soldaria.caloriecounter.util.ui.DynamicListView;
import com.soldaria.caloriecounter.util.ui.LimitedSeekBar;
import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;
import com.soldaria.caloriecounter.ui.summary.activities.BurnedCaloriesChartActivity;
import com.soldaria.caloriecounter.ui.summary.activities.PlanVsFactChartActivity;
import com.soldaria.caloriecounter.ui.summary.diary.BloodPressureChartActivity;
import com.soldaria.caloriecounter.ui.summary.diary.BloodSugarChartActivity;
import com.soldaria.caloriecounter.ui.summary.diary.BodyChartActivity;
import com.soldaria.caloriecounter.ui.summary.diary.MoodChartActivity;
import com.soldaria.caloriecounter.ui.summary.diary.WeightChartActivity;
import com.soldaria.caloriecounter.ui.summary.food.BurnedVsEatenChartActivity;
import com.soldaria.caloriecounter.ui.summary.food.NutrientIntakeChartActivity;
import com.soldaria.caloriecounter.ui.summary.food.PieChartActivity;
import com.soldaria.caloriecounter.ui.summary.food.WaterIntakeChartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Jobs of the Summary tab (charts, favourite charts, sharing a chart, My plan) with a profile that
 * logged a week of foods, activities and diary values.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryJobsTest {
    private Application app;
    private DatabaseHelper helper;
    private Profile profile;
    private Date today;
    /**
     * Every screen opened by open() is added here so closeScreens can take it through pause, stop
     * and destroy.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void profileWithAWeekOfValues() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This helper is held for the whole test and released last in closeScreens.
        helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        profile = new Profile();
        profile.name = "Anna";
        profile.gender = Gender.FEMALE;
        profile.birthday = daysAgo(30 * 365 + 7);
        profile.height = 170;
        profile.weight = 70;
        profile.lifestyle = Lifestyle.MOSTLY_SEATED;
        profile.measurementSystem = MeasurementSystem.METRIC;
        helper.getProfileDao().create(profile);
        // The active profile is set by writing the preference key directly, and
        // refreshCurrentProfile must follow so the helper loads it before any screen or MyPlan
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("active_profile", profile.id).commit();
        helper.refreshCurrentProfile();
        today = new Date();

        Activity running = new Activity();
        running.name = "Running";
        // At 600 kcal an hour, each logged 30-minute run burns 300 kcal.
        running.caloriesPerHour = 600;
        running.setProfile(profile);
        helper.getActivityDao().create(running);
        // A periodic, activated plan started 20 days ago, with a single plan day that schedules 45
        // minutes of running, gives the plan-vs-fact chart planned values across the whole week.
        ActivityPlan plan = new ActivityPlan();
        plan.name = "Every day";
        plan.periodic = true;
        plan.activated = true;
        plan.startDate = daysAgo(20);
        plan.setProfile(profile);
        helper.getActivityPlanDao().create(plan);
        ActivityPlanDay planDay = new ActivityPlanDay();
        planDay.activityPlan = plan;
        helper.getActivityPlanDayDao().create(planDay);
        ScheduledActivity scheduled = new ScheduledActivity();
        scheduled.activity = running;
        scheduled.duration = 45;
        scheduled.activityPlanDay = planDay;
        helper.getScheduledActivityDao().create(scheduled);

        // day i (0 = today): eaten 2000 - 50 i kcal of 250 g carbs, 70 g fat, 80 g protein and 2 l
        // of water; 30 min running (300 kcal); weight 70 - 0.5 i kg
        for (int i = 0; i < 7; i++) {
            // Day 0 is today and day 6 the oldest, so the weight runs from 70 kg today down to 67
            // kg six days ago.
            Date day = daysAgo(i);
            DayFoodLog log = new DayFoodLog();
            log.date = day;
            log.calories = 2000 - 50 * i;
            log.carbohydrate = 250;
            log.fat = 70;
            log.protein = 80;
            log.water = 2;
            log.fiber = 20;
            log.sugar = 40;
            helper.getDayFoodLogDao().createOrUpdate(log);

            ActivityLog activityLog = new ActivityLog();
            activityLog.activity = running;
            activityLog.duration = 30;
            activityLog.date = day;
            activityLog.setProfile(profile);
            helper.getActivityLogDao().create(activityLog);

            BodyRecord body = new BodyRecord();
            body.date = day;
            // Waist grows by 1 cm a day going back (80 to 86), and it is the girth the body chart
            // is switched to.
            body.weight = 70 - 0.5f * i;
            body.height = 170;
            body.waist = 80 + i;
            helper.getBodyRecordDao().createOrUpdate(body);

            BloodPressure pressure = new BloodPressure();
            pressure.date = day;
            pressure.high = 120 + i;
            pressure.low = 80;
            helper.getBloodPressureDao().createOrUpdate(pressure);

            BloodSugar sugar = new BloodSugar();
            sugar.date = day;
            sugar.sugar = 5 + 0.1f * i;
            helper.getBloodSugarDao().createOrUpdate(sugar);

            Mood mood = new Mood();
            mood.date = day;
            // Moods cycle through the first three MoodType values, so each of them is logged at
            // least twice in the week.
            mood.type = MoodType.values()[i % 3];
            helper.getMoodDao().createOrUpdate(mood);
        }

        // the plan as My plan saves it with the recommended values
        MyPlan myPlan = new MyPlan(helper);
        // Order matters: the minimum date is computed first, the target date is set to it, and
        // only then are the calories and day norms derived before the plan is copied into the
        // stored Plan entity.
        myPlan.calculateMinimumDate();
        myPlan.targetDate = myPlan.minimumDate;
        myPlan.calculateCaloriesByTargetDate();
        myPlan.automaticDayNorms();
        Plan planEntity = new Plan();
        MyPlanUtil.fillPlanEntity(planEntity, myPlan);
        helper.getPlanDao().createOrUpdate(planEntity);
    }

    @After
    public void closeScreens() {
        // each screen holds the database helper until it is destroyed
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        // Released after the screens are destroyed, so the helper taken in setup is the last one
        // given back.
        OpenHelperManager.releaseHelper();
    }

    /**
     * Hour and minute are set to 0 so records land early in their day; subtracting DAY_OF_YEAR
     * also crosses month and year boundaries correctly.
     */
    private Date daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return calendar.getTime();
    }

    private <T extends ChartActivity> T openChart(Class<T> chartClass) {
        // Opens a chart directly with today as its date extra, without going through the Summary
        // tab.
        return open(chartClass, new Intent(app, chartClass).putExtra("date", today));
    }

    /** Opens a chart as the user does: its category on the Summary tab, then its button. */
    private <T extends ChartActivity> T chartFromSummary(Class<T> chartClass, int categoryButton, int chartButton) {
        // Each call opens a new main screen on the Summary tab, so earlier category clicks do not
        // carry over.
        TabsActivity tabs = openTabs();
        clickIn(tabs, categoryButton);
        clickIn(tabs, chartButton);
        return open(chartClass, shadowOf(tabs).getNextStartedActivity());
    }

    /** Starts the screen the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        Class<T> screenClass;
        try {
            // The class to build is taken from the intent, not from type, so
            // open(ChartActivity.class, intent) builds the concrete chart the intent names; type
            // only fixes the return cast.
            screenClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // setup() takes the activity to resumed and visible; registering the controller is what
        // lets teardown destroy it.
        ActivityController<T> controller = Robolectric.buildActivity(screenClass, intent).setup();
        screens.add(controller);
        idle();
        return controller.get();
    }

    /** The main screen on its Summary tab. */
    private TabsActivity openTabs() {
        // A plain intent with no extras, so the main screen starts on its defaults before the tab
        // is switched.
        TabsActivity tabs = open(TabsActivity.class, new Intent(app, TabsActivity.class));
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag("summary");
        idle();
        return tabs;
    }

    private static void clickIn(TabsActivity tabs, int id) {
        click(tabs, id);
        // Category and chart buttons change fragments inside the tabs screen, and running the
        // pending transactions here makes the new views findable right after the click.
        tabs.getSupportFragmentManager().executePendingTransactions();
        idle();
    }

    /** What the view painted, as the canvas recorded it. */
    private static ShadowLegacyCanvas draw(View view) {
        // Bitmap.createBitmap rejects a width or height of 0, which an unmeasured view can report,
        // so each side is at least 1 pixel.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()),
                Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return (ShadowLegacyCanvas) Shadow.extract(canvas);
    }

    /**
     * Matches whole drawn strings exactly, so a label drawn as part of a longer string does not
     * count.
     */
    private static boolean paintedText(ShadowLegacyCanvas canvas, String text) {
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            if (text.equals(canvas.getDrawnTextEvent(i).text)) {
                return true;
            }
        }
        return false;
    }

    // ---- job 1: the 11 charts ------------------------------------------------------------------

    @Test
    public void eachChartOpensFromItsSummaryButtonDrawsTheRangeAndShowsItsInfo() {
        TabsActivity tabs = openTabs();
        // Each row holds the category button, the chart button inside that category, and the chart
        // class the second tap must open.
        Object[][] buttons = {
                {R.id.foodSummaryButton, R.id.nutrientBalanceButton, PieChartActivity.class},
                {R.id.foodSummaryButton, R.id.burnedEatenButton, BurnedVsEatenChartActivity.class},
                {R.id.foodSummaryButton, R.id.waterIntakeButton, WaterIntakeChartActivity.class},
                {R.id.foodSummaryButton, R.id.nutrientIntakeButton, NutrientIntakeChartActivity.class},
                {R.id.activitySummaryButton, R.id.planFactButton, PlanVsFactChartActivity.class},
                {R.id.activitySummaryButton, R.id.burnedCaloriesButton, BurnedCaloriesChartActivity.class},
                {R.id.diarySummaryButton, R.id.weightButton, WeightChartActivity.class},
                {R.id.diarySummaryButton, R.id.bodyButton, BodyChartActivity.class},
                {R.id.diarySummaryButton, R.id.bloodPressureButton, BloodPressureChartActivity.class},
                {R.id.diarySummaryButton, R.id.bloodSugarButton, BloodSugarChartActivity.class},
                {R.id.diarySummaryButton, R.id.moodButton, MoodChartActivity.class}};
        for (Object[] row : buttons) {
            Class<?> chartClass = (Class<?>) row[2];
            String name = chartClass.getSimpleName();
            clickIn(tabs, (Integer) row[0]);
            clickIn(tabs, (Integer) row[1]);
            Intent started = shadowOf(tabs).getNextStartedActivity();
            assertEquals(chartClass.getName(), started.getComponent().getClassName());
            ChartActivity chart = open(ChartActivity.class, started);
            // Pops the category fragment so the next row's category button is on screen again.
            tabs.getSupportFragmentManager().popBackStackImmediate();

            // The title resource is looked up by the chart's full class name; an id of 0 means no
            // such string exists.
            int titleId = app.getResources().getIdentifier(chartClass.getName(), "string", app.getPackageName());
            assertTrue(name, titleId != 0);
            assertEquals(name, app.getString(titleId),
                    ((TextView) chart.findViewById(R.id.chartTitle)).getText().toString());
            if (chart instanceof BodyChartActivity) {
                // the logged girth is the waist: pick it in the body part dialog
                click(chart, R.id.bodyPartsSelector);
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
            }
            click(chart, R.id.btn_week);
            // The week range spans 6 whole days between first and last date (7 days inclusive),
            // and the month range spans 30 (31 days inclusive).
            assertEquals(name, 6, daysBetween(chart.getFirstDate(), chart.getLastDate()));
            assertTrue(name + " paints the week", painted(chart));
            click(chart, R.id.btn_month);
            assertEquals(name, 30, daysBetween(chart.getFirstDate(), chart.getLastDate()));
            assertTrue(name + " paints the month", painted(chart));

            click(chart, R.id.infoImage);
            AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
            // The info dialog shows the chart's info string with its HTML markup turned into plain
            // text.
            assertEquals(name, Html.fromHtml(app.getString(chart.getInfoId())).toString(),
                    shadowOf(info).getMessage().toString());
        }
    }

    private static int daysBetween(Date first, Date last) {
        // Rounds the millisecond difference to whole days, so a one-hour shift from a
        // daylight-saving change still counts as a full day: 6 days minus 1 hour is 5.96, which
        // rounds to 6.
        return Math.round((last.getTime() - first.getTime()) / (24 * 3600 * 1000f));
    }

    /** More than the empty frame: slices, dots, or labels of bars and grid. */
    private static boolean painted(ChartActivity chart) {
        // A chart shown in the scrolling view counts as painted if it drew any text at all.
        View scrolled = chart.findViewById(R.id.scrollChartImage);
        if (scrolled.getVisibility() == View.VISIBLE) {
            return draw(scrolled).getTextHistoryCount() > 0;
        }
        ShadowLegacyCanvas canvas = draw(chart.findViewById(R.id.chartImage));
        // Otherwise it needs an arc or a circle, or at least four text draws, since a threshold of
        // 3 is not enough on its own.
        return canvas.getArcPaintHistoryCount() + canvas.getCirclePaintHistoryCount() > 0
                || canvas.getTextHistoryCount() > 3;
    }

    @Test
    public void pieBarAndLineChartsShowTheLoggedNumbers() {
        PieChartActivity pie = chartFromSummary(PieChartActivity.class, R.id.foodSummaryButton, R.id.nutrientBalanceButton);
        click(pie, R.id.btn_week);
        ShadowLegacyCanvas pieCanvas = draw(pie.findViewById(R.id.chartImage));
        // a week of 250 g carbs, 70 g fat, 80 g protein a day: 1750 + 490 + 560 = 2800 g
        assertEquals(3, pieCanvas.getArcPaintHistoryCount());
        // The slices come in the order fat, protein, carbs: 490, 560 and 1750 g of 2800 g give 63,
        // 72 and 225 degrees.
        assertEquals(360f * 490 / 2800, pieCanvas.getDrawnArc(0).sweepAngle, 0.01f);
        assertEquals(360f * 560 / 2800, pieCanvas.getDrawnArc(1).sweepAngle, 0.01f);
        assertEquals(360f * 1750 / 2800, pieCanvas.getDrawnArc(2).sweepAngle, 0.01f);

        BurnedVsEatenChartActivity bars = chartFromSummary(BurnedVsEatenChartActivity.class, R.id.foodSummaryButton, R.id.burnedEatenButton);
        List<ChartDot> day = ((BarChartActivity) bars).prepareData();
        // Today's data: burned first (one 30-minute run, 300 kcal), then eaten (day 0, 2000 kcal).
        assertEquals(300f, day.get(0).yValue, 0.01f);
        assertEquals(2000f, day.get(1).yValue, 0.01f);
        click(bars, R.id.btn_week);
        List<ChartDot> week = ((BarChartActivity) bars).prepareData();
        assertEquals(7 * 300f, week.get(0).yValue, 0.01f);
        // Eaten over the week is the sum of 2000 - 50 i for i = 0 to 6: 14000 - 50 * 21 = 12950
        // kcal.
        assertEquals(7 * 2000f - 50 * 21, week.get(1).yValue, 0.01f);
        ShadowLegacyCanvas barCanvas = draw(bars.findViewById(R.id.chartImage));
        assertTrue(paintedText(barCanvas, app.getString(R.string.burned)));
        assertTrue(paintedText(barCanvas, app.getString(R.string.eaten)));
        // the y axis ends on the first whole grid step above 12950 kcal: steps of 3000 up to 15000
        assertTrue(paintedText(barCanvas, "15000"));

        WeightChartActivity line = chartFromSummary(WeightChartActivity.class, R.id.diarySummaryButton, R.id.weightButton);
        List<ChartLineHolder> lines = ((LinearChartActivity) line).prepareData();
        assertEquals(7, lines.get(0).dots.size());
        // Dots run from oldest to newest: the first is six days ago at 70 - 3 = 67 kg, the last is
        // today at 70 kg.
        assertEquals(67f, lines.get(0).dots.get(0).yValue, 0.01f);
        assertEquals(70f, lines.get(0).dots.get(6).yValue, 0.01f);
        // One circle is drawn per dot, seven for the week.
        assertEquals(7, draw(line.findViewById(R.id.chartImage)).getCirclePaintHistoryCount());
    }

    // ---- job 2: favourite charts ---------------------------------------------------------------

    @Test
    public void favouritesShowTheFreeChartsAndFollowTheEdit() {
        TabsActivity tabs = openTabs();
        clickIn(tabs, R.id.favoritesButton);
        // Free: only the four free charts, in their default order
        assertEquals(Arrays.asList("Nutrient balance", "Weight", "Burned vs eaten", "Plan vs fact"),
                rowTexts((ListView) tabs.findViewById(android.R.id.list)));

        // The editor starts from the same four charts, in the same order, that the plain list
        // shows.
        clickIn(tabs, R.id.editButton);
        DynamicListView edit = (DynamicListView) tabs.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("Nutrient balance", "Weight", "Burned vs eaten", "Plan vs fact"), rowTexts(edit));
        // Unticks the second row, Weight, which is why it is absent from the list after saving.
        edit.getChildAt(1).findViewById(R.id.checkBox).performClick();
        // drag "Plan vs fact" by its grabber above the first row
        View grabber = edit.getChildAt(3).findViewById(R.id.icon);
        float x = edit.getChildAt(3).getLeft() + grabber.getLeft() + grabber.getWidth() / 2f;
        float y = edit.getChildAt(3).getTop() + grabber.getTop() + grabber.getHeight() / 2f;
        // The drop point is 2 pixels below the top of the first row, so the dragged row goes
        // before it.
        float top = edit.getChildAt(0).getTop() + 2;
        touch(edit, MotionEvent.ACTION_DOWN, x, y);
        // An intermediate move is sent before the final one, so the list sees a drag in progress
        // and not just a jump.
        touch(edit, MotionEvent.ACTION_MOVE, x, (y + top) / 2);
        touch(edit, MotionEvent.ACTION_MOVE, x, top);
        touch(edit, MotionEvent.ACTION_UP, x, top);
        assertEquals(Arrays.asList("Plan vs fact", "Nutrient balance", "Weight", "Burned vs eaten"), rowTexts(edit));
        clickIn(tabs, R.id.saveButton);

        ListView favourites = (ListView) tabs.findViewById(android.R.id.list);
        // After saving, the list keeps the dragged order and leaves out the unticked chart.
        assertEquals(Arrays.asList("Plan vs fact", "Nutrient balance", "Burned vs eaten"), rowTexts(favourites));
        favourites.performItemClick(favourites.getChildAt(0), 0, 0);
        assertEquals(PlanVsFactChartActivity.class.getName(),
                shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFavouriteDroppedOnTheLineBetweenRowsLandsThere() {
        TabsActivity tabs = openTabs();
        clickIn(tabs, R.id.favoritesButton);
        clickIn(tabs, R.id.editButton);
        DynamicListView edit = (DynamicListView) tabs.findViewById(android.R.id.list);
        View grabber = edit.getChildAt(3).findViewById(R.id.icon);
        float x = edit.getChildAt(3).getLeft() + grabber.getLeft() + grabber.getWidth() / 2f;
        float y = edit.getChildAt(3).getTop() + grabber.getTop() + grabber.getHeight() / 2f;
        // Halfway through the divider above the second row: the drop counts as between rows 0 and
        // 1, so the dragged row ends up at index 1.
        float line = edit.getChildAt(1).getTop() - edit.getDividerHeight() / 2f;
        touch(edit, MotionEvent.ACTION_DOWN, x, y);
        touch(edit, MotionEvent.ACTION_MOVE, x, line);
        touch(edit, MotionEvent.ACTION_UP, x, line);
        assertEquals(Arrays.asList("Nutrient balance", "Plan vs fact", "Weight", "Burned vs eaten"), rowTexts(edit));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment; the event is recycled after dispatch, and
        // idle runs anything the view posted.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /** The label of each row as the list shows it. */
    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built from the adapter with no view to recycle, so rows outside the visible
            // area are read too, unlike clickRow in ProfileScreens.
            View row = list.getAdapter().getView(i, null, list);
            // A row may be a bare TextView or a layout with a label child.
            TextView label = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.label);
            texts.add(label.getText().toString());
        }
        return texts;
    }

    // ---- job 3: share a chart ------------------------------------------------------------------

    @Test
    public void facebookButtonPostsTheChartPictureAndCaption() throws Exception {
        // A fresh directory per run, so files from earlier runs cannot satisfy the checks on
        // post-1.txt and post-1.picture.
        File posts = Files.createTempDirectory("facebook-posts").toFile();
        System.setProperty("facebook.posts", posts.getPath());
        PieChartActivity pie = chartFromSummary(PieChartActivity.class, R.id.foodSummaryButton, R.id.nutrientBalanceButton);
        click(pie, R.id.facebookButton);
        File post = new File(posts, "post-1.txt");
        // The published toast shows up only after the post has been written, so the test polls
        // instead of idling once.
        waitUntil("post published", () -> app.getString(R.string.facebook_post_published)
                .equals(ShadowToast.getTextOfLatestToast()));
        String text = new String(Files.readAllBytes(post.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("POST me/photos"));
        assertTrue(text, text.contains("caption=" + app.getString(R.string.facebook_image_caption_chart_nutrient_balance)));
        assertTrue(new File(posts, "post-1.picture").length() > 0);
    }

    // ---- job 4: My plan -----------------------------------------------------------------------

    @Test
    public void myPlanTargetsFollowTheGoalAndSaveTheSplit() throws Exception {
        TabsActivity tabs = openTabs();
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag("more");
        clickIn(tabs, R.id.myPlanItem);
        MyPlanActivity screen = open(MyPlanActivity.class, shadowOf(tabs).getNextStartedActivity());
        // A MyPlan built from the same helper recomputes the profile's estimated energy
        // requirement, and the screen's defaults are compared against it.
        float eer = new MyPlan(helper).eer;
        // targets computed from the profile: keep 70 kg, eat the estimated energy requirement
        assertEquals("70.0 kg", secondText(screen, R.id.targetWeightItem));
        // The screen shows kcal rounded to a whole number.
        assertEquals(Math.round(eer) + " kcal", secondText(screen, R.id.targetFoodCaloriesItem));

        edit(screen, R.id.targetWeightItem, "58");
        // losing 12 kg at the fastest 2 lb a week takes 92.6 days and 1000 kcal a day less
        assertEquals(dateIn(12 / (MeasuresConverter.kgFromLbs(2) / 7)), secondText(screen, R.id.targetDatetItem));
        int fastCalories = calories(screen);
        // The 15 kcal tolerance allows for rounding in the screen's own calorie calculation.
        assertEquals(eer - 1000, fastCalories, 15);

        screen.findViewById(R.id.targetWeeklyRateItem).performClick();
        AlertDialog rates = ShadowAlertDialog.getLatestAlertDialog();
        // Item 4 of the rate dialog is the 0.45 kg-a-week choice that the next step selects.
        assertEquals("Lose 0.45 kg per week", shadowOf(rates).getItems()[4].toString());
        shadowOf(rates).clickOnItem(4);
        idle();
        // 0.45 kg a week: 186.7 days and about 496 kcal a day less
        assertEquals(dateIn(12 / (0.45f / 7)), secondText(screen, R.id.targetDatetItem));
        assertEquals(eer - 496, calories(screen), 15);

        LimitedSeekBar carbs = (LimitedSeekBar) screen.findViewById(R.id.carbSeekBar);
        LimitedSeekBar fat = (LimitedSeekBar) screen.findViewById(R.id.fatSeekBar);
        LimitedSeekBar protein = (LimitedSeekBar) screen.findViewById(R.id.proteinSeekBar);
        // Progress 35 is what the assertion below reads back as a carb value of 45; the three
        // shares then total 45 + 25 + 30 = 100 %.
        drag((SeekBar) carbs.findViewById(R.id.seekBar), 45 - 10);
        assertEquals(45, carbs.getValue());
        assertEquals(25, fat.getValue());
        assertEquals(30, protein.getValue());

        click(screen, R.id.saveButton);
        assertTrue(screen.isFinishing());
        Plan saved = helper.getPlanDao().getPlan();
        assertEquals(58f, saved.targetWeight, 0.01f);
        assertEquals(calories(screen), saved.myCalories, 0.5f);
        assertEquals(45f, saved.carbsPercent, 0.01f);
        assertEquals(30f, saved.proteinsPercent, 0.01f);
        // Carb grams follow from the saved calories and the 45 % share at 4 kcal a gram; for
        // example, 1500 kcal gives 168.75 g.
        assertEquals(saved.myCalories * 0.45f / 4, saved.carbs, 0.01f);

        // the Food tab's goal follows: the saved calories plus the 300 kcal burned today
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag("food");
        idle();
        // The goal on the Food tab is the saved daily calories plus today's burned 300 kcal, in
        // the kilocalorie format.
        assertEquals(String.format(app.getString(R.string.kilocalorie_format), saved.myCalories + 300),
                ((TextView) tabs.findViewById(R.id.remainingValueText)).getText().toString());
    }

    private static String secondText(android.app.Activity screen, int itemId) {
        return ((TwoLinesListItem) screen.findViewById(itemId)).getSecondaryTextView().getText().toString();
    }

    private static int calories(android.app.Activity screen) {
        // Parses the number shown before " kcal"; any other formatting makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(secondText(screen, R.id.targetFoodCaloriesItem).replace(" kcal", ""));
    }

    private String dateIn(float days) {
        // The whole-day offset is turned into milliseconds before the cast to long, so 92.6 days
        // keeps its fraction of a day.
        Date date = new Date(System.currentTimeMillis() + (long) (days * 24 * 3600 * 1000));
        return new SimpleDateFormat(app.getString(R.string.calendar_date_format)).format(date);
    }

    /** Types the value into the item's editor and presses OK. */
    private static void edit(android.app.Activity screen, int itemId, String value) {
        screen.findViewById(itemId).performClick();
        AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) editor.findViewById(R.id.editText)).setText(value);
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Drags the bar's thumb to the given progress with the finger. */
    private static void drag(SeekBar bar, int progress) {
        float available = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // Maps progress to a point along the track between the paddings; for example, width 300,
        // padding 10 on each side, max 100 and progress 35 give 10 + 280 * 35 / 100 = 108.
        float x = bar.getPaddingLeft() + available * progress / bar.getMax();
        float y = bar.getHeight() / 2f;
        // The finger lands 40 pixels to the left and moves in two steps to the target, so the bar
        // registers a drag.
        touch(bar, MotionEvent.ACTION_DOWN, x - 40, y);
        touch(bar, MotionEvent.ACTION_MOVE, x - 20, y);
        touch(bar, MotionEvent.ACTION_MOVE, x, y);
        touch(bar, MotionEvent.ACTION_UP, x, y);
    }

    // ---- rules the jobs rest on ----------------------------------------------------------------

    @Test
    public void weightCaptionShowsTheWeightInTheProfilesUnit() throws Exception {
        WeightChartActivity metric = openChart(WeightChartActivity.class);
        // The metric caption shows the profile's 70 kg in the kilogram format.
        assertEquals(String.format(app.getString(R.string.facebook_image_caption_chart_weight),
                String.format(app.getString(R.string.kilogram_format), 70f)), ((ChartActivity) metric).getFacebookImageCaption());

        profile.measurementSystem = MeasurementSystem.IMPERIAL;
        helper.getProfileDao().update(profile);
        // The profile must be reloaded into the helper before the second chart opens, or that
        // chart would still see metric units.
        helper.refreshCurrentProfile();
        WeightChartActivity imperial = openChart(WeightChartActivity.class);
        // 70 kg are 154.3 lbs, not "70.0 lbs"
        assertTrue(((ChartActivity) imperial).getFacebookImageCaption(),
                ((ChartActivity) imperial).getFacebookImageCaption().contains("154.3 lbs"));
    }

    /** A man over 70 gets the men's water and fiber targets. */
    @Test
    public void myPlanNormsOfAManOver70AreMens() throws Exception {
        profile.gender = Gender.MALE;
        // 75 * 365 days falls a few days short of 75 calendar years because of leap days, but the
        // age is still well over 70.
        profile.birthday = daysAgo(75 * 365);
        helper.getProfileDao().update(profile);
        helper.refreshCurrentProfile();
        MyPlan plan = new MyPlan(helper);
        assertEquals(3.7f, plan.waterNorm, 0.001f);
        assertEquals(30f, plan.fiberNorm, 0.001f);
    }

    @Test
    public void myPlanKeepsGramsAndLimitsInStepWithItsCalories() throws Exception {
        Plan plan = helper.getPlanDao().getPlan();
        plan.myCalories = 1800;
        plan.carbsPercent = 40;
        plan.fatsPercent = 30;
        plan.proteinsPercent = 30;
        helper.getPlanDao().createOrUpdate(plan);
        // The screen is opened after the plan is saved, so it reads the 1800 kcal and 40/30/30
        // split from the stored plan.
        MyPlanActivity screen = open(MyPlanActivity.class, new Intent(app, MyPlanActivity.class));
        // the saved split of the saved calories: 1800 kcal * 40 % / 4 = 180 g of carbs
        LimitedSeekBar carbs = (LimitedSeekBar) screen.findViewById(R.id.carbSeekBar);
        assertEquals("180 g", ((TextView) carbs.findViewById(R.id.valueLabel)).getText().toString());

        // new calories give new sugar and fat limits, and the items show them
        edit(screen, R.id.targetFoodCaloriesItem, "1500");
        // The expected values repeat the screen's formulas for 1500 kcal: about 95.9 g of sugar
        // and about 11.7 g of saturated fat.
        assertEquals(String.format(app.getString(R.string.gram_format), 1500 * 0.25f / 3.91f),
                secondText(screen, R.id.sugarItem));
        assertEquals(String.format(app.getString(R.string.gram_format), 1500 * 0.07f / 9f),
                secondText(screen, R.id.saturatedFatItem));
        click(screen, R.id.saveButton);
        Plan saved = helper.getPlanDao().getPlan();
        // Saving keeps the 40 % carb share, so the grams follow the new calories: 1500 * 40 % / 4
        // = 150 g.
        assertEquals(150f, saved.carbs, 0.01f);
        assertEquals(1500 * 0.25f / 3.91f, saved.mySugar, 0.01f);
    }
}
