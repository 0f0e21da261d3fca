/*
 * Robolectric tests of the start jobs: first launch, creating a profile, choosing one, logging in,
 * password reminder mail, and the calendar date shared between tabs. Profiles come either from the
 * real form (through ProfileScreens) or are written straight to the database by storeProfile.
 * Results are checked on the screens, in the stored rows, and in the active-profile preference. A
 * stub server, started once for the whole class, records the mails the mailer service sends. After
 * each test the database helpers still held by open screens are released.
 */
package com.soldaria.caloriecounter.ui.profile;

import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.click;
import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.clickRow;
import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.closeAlert;
import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.enter;
import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.idle;
import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.launch;
import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.next;
import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.ScreenText;
import com.soldaria.caloriecounter.db.DatabaseHelper;
import com.soldaria.caloriecounter.db.entities.Profile;
import com.soldaria.caloriecounter.db.masterdata.Gender;
import com.soldaria.caloriecounter.db.masterdata.Lifestyle;
import com.soldaria.caloriecounter.db.masterdata.MeasurementSystem;
import com.soldaria.caloriecounter.mail.MailerService;
import com.soldaria.caloriecounter.ui.TabsActivity;
import com.soldaria.caloriecounter.ui.summary.food.NutrientIntakeChartActivity;
import com.soldaria.caloriecounter.util.PreferenceUtils;
import com.soldaria.caloriecounter.util.TimeUtils;
import com.soldaria.caloriecounter.util.ui.TabFragment;
import com.soldaria.stubs.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The start jobs, run from the launcher through the real screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Started once per class, so the stub's mail list keeps entries from earlier tests; the mail
     * test compares counts instead of expecting an empty list.
     */
    @BeforeClass
    public static void startStubs() {
        StubServer.start();
    }

    /**
     * Screens opened by a test are never destroyed, so they still hold helpers; releasing them all
     * keeps the next test from inheriting this test's database.
     */
    @After
    public void tearDown() throws Exception {
        ProfileScreens.releaseHelpers();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String text(int res) {
        return app().getString(res);
    }

    /**
     * Writes the profile straight through the DAO, skipping the form and its checks; password and
     * email may be null.
     */
    private static Profile storeProfile(String name, String password, String email) throws Exception {
        DatabaseHelper helper = OpenHelperManager.getHelper(app(), DatabaseHelper.class);
        Profile p = new Profile();
        p.name = name;
        p.password = password;
        p.email = email;
        p.gender = Gender.FEMALE;
        // Calendar months are 0-based, so this birthday is 3 March 1985.
        p.birthday = new Calendar.Builder().setDate(1985, 2, 3).build().getTime();
        p.weight = 60f;
        p.height = 165f;
        p.lifestyle = Lifestyle.MOSTLY_SEATED;
        p.measurementSystem = MeasurementSystem.METRIC;
        // create fills in p.id with the generated key, which the tests compare with the active
        // profile id.
        helper.getProfileDao().create(p);
        // Released right away, so this helper does not add to the count that tearDown has to
        // clear.
        OpenHelperManager.releaseHelper();
        return p;
    }

    /**
     * Reads the profile id the screens store in the default shared preferences when a profile is
     * chosen.
     */
    private static int activeProfileId() {
        return PreferenceUtils.readProfileId(PreferenceManager.getDefaultSharedPreferences(app()));
    }

    @Test
    public void firstStartListsOnlyTheTwoActions() {
        ProfilesActivity list = launch();

        ListAdapter rows = ((ListView) list.findViewById(R.id.profileListView)).getAdapter();
        // With no stored profiles the adapter holds only the two action rows, and each is a
        // Profile whose name is the row's label.
        assertEquals(2, rows.getCount());
        assertEquals("Add new profile", ((Profile) rows.getItem(0)).name);
        assertEquals("Load profile from Dropbox", ((Profile) rows.getItem(1)).name);
    }

    @Test
    public void createProfileChecksEachFieldThenOpensTheMainScreen() throws Exception {
        ProfilesActivity list = launch();
        clickRow((ListView) list.findViewById(R.id.profileListView), "Add new profile");
        NewProfileActivity form = next(list, NewProfileActivity.class);

        // Each check shows its own alert, and the form stays on the first page until every field
        // passes: empty name, then a mismatched confirmation, then an address without a dot in its
        // domain.
        click(form, R.id.nextButton);
        assertEquals(text(R.string.name_is_empty), closeAlert());
        enter(form, R.id.nameItem, "Anna");
        enter(form, R.id.passwordItem, "secret");
        enter(form, R.id.confirmPasswordItem, "secret2");
        click(form, R.id.nextButton);
        assertEquals(text(R.string.password_not_match), closeAlert());
        enter(form, R.id.confirmPasswordItem, "secret");
        enter(form, R.id.emailItem, "anna@mail");
        click(form, R.id.nextButton);
        assertEquals(text(R.string.email_is_invalid), closeAlert());
        enter(form, R.id.emailItem, "anna@mail.example");
        click(form, R.id.nextButton);

        // second page: today's birthday is an age under 12, then the weight is missing
        assertNotNull(form.findViewById(R.id.finishButton));
        click(form, R.id.finishButton);
        assertEquals(text(R.string.wrong_age), closeAlert());
        // Index 1 of the gender list is the one stored as FEMALE, and index 1 of the lifestyle
        // list is the one stored as MOSTLY_SEATED, as the assertions below show.
        ProfileScreens.choose(form, R.id.genderItem, 1);
        pickDate(form, R.id.birthdayItem, 1990, 4, 1);
        ProfileScreens.choose(form, R.id.lifestyleItem, 1);
        ProfileScreens.choose(form, R.id.measurementItem, 0);
        click(form, R.id.finishButton);
        assertEquals(text(R.string.weight_is_empty), closeAlert());
        enter(form, R.id.weightItem, "62.5");
        enter(form, R.id.heightItem, "168");
        click(form, R.id.finishButton);

        assertEquals(text(R.string.successfully_registered), closeAlert());
        // The main screen opens only after the success alert is closed, and the form finishes
        // itself.
        TabsActivity tabs = next(form, TabsActivity.class);
        assertTrue(form.isFinishing());

        // This helper is held until the end of the test so the stored profile and plan can be read
        // back.
        DatabaseHelper helper = OpenHelperManager.getHelper(app(), DatabaseHelper.class);
        List<Profile> stored = helper.getProfileDao().queryForAll();
        assertEquals(1, stored.size());
        Profile anna = stored.get(0);
        assertEquals("Anna", anna.name);
        assertEquals("secret", anna.password);
        assertEquals("anna@mail.example", anna.email);
        assertEquals(Gender.FEMALE, anna.gender);
        assertEquals(Lifestyle.MOSTLY_SEATED, anna.lifestyle);
        assertEquals(62.5f, anna.weight, 0.001f);
        assertEquals(168f, anna.height, 0.001f);
        Calendar born = Calendar.getInstance();
        born.setTime(anna.birthday);
        assertEquals(1990, born.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, born.get(Calendar.MONTH));
        assertEquals(1, born.get(Calendar.DAY_OF_MONTH));
        // Registering a profile also makes it the active one and stores a plan for it.
        assertEquals(anna.id, activeProfileId());
        assertNotNull(helper.getPlanDao().getPlan());
        assertEquals("Food* | Summary | Activities | Diary | More",
                ScreenText.tabLabels((TabHost) tabs.findViewById(android.R.id.tabhost)));
        assertEquals(text(R.string.calendar_today), dateShown(tabs));
        // Gives back the helper taken above; tearDown releases the ones the screens still hold.
        OpenHelperManager.releaseHelper();
    }

    @Test
    public void newProfileFormShowsOneScreenAndStaysNewAcrossARotation() {
        ProfilesActivity list = launch();
        clickRow((ListView) list.findViewById(R.id.profileListView), "Add new profile");
        // The controller is built here instead of through next() because recreate() needs the
        // ActivityController, not just the activity.
        ActivityController<NewProfileActivity> rotated = Robolectric.buildActivity(NewProfileActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        enter(rotated.get(), R.id.nameItem, "Anna");
        click(rotated.get(), R.id.nextButton);
        // recreate() destroys and rebuilds the activity, as a rotation does, and the form restores
        // itself onto its second page.
        rotated.recreate();
        idle();
        NewProfileActivity form = rotated.get();
        // A single child shows that the restored form did not add a second page fragment on top of
        // the restored one.
        assertEquals(1, ((ViewGroup) form.findViewById(R.id.fragment_container)).getChildCount());
        form.onBackPressed();
        idle();
        // Back from the second page returns to the first page, where the password rows are shown
        // again.
        assertEquals(View.VISIBLE, form.findViewById(R.id.setPasswordItems).getVisibility());
    }

    @Test
    public void newProfilesNutrientChartOpensOnTheRecommendedPlan() {
        ProfilesActivity list = launch();
        TabsActivity tabs = next(ProfileScreens.createProfile(list, "Anna", null, null, "62.5", "168"), TabsActivity.class);
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag("summary");
        idle();
        click(tabs, R.id.foodSummaryButton);
        click(tabs, R.id.nutrientIntakeButton);
        NutrientIntakeChartActivity chart = next(tabs, NutrientIntakeChartActivity.class);
        // The my plan / RDA toggle shows only for a stored plan other than the recommended one.
        assertEquals(View.GONE, chart.findViewById(R.id.togglePlanGroup).getVisibility());
    }

    /**
     * Compares calendar day and year in the default time zone, so two times on the same local day
     * match whatever their hour.
     */
    private static boolean sameDay(java.util.Date a, java.util.Date b) {
        Calendar x = Calendar.getInstance();
        x.setTime(a);
        Calendar y = Calendar.getInstance();
        y.setTime(b);
        return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) && x.get(Calendar.DAY_OF_YEAR) == y.get(Calendar.DAY_OF_YEAR);
    }

    @Test
    public void choosingAProfileWithoutPasswordOpensTheMainScreen() throws Exception {
        Profile ben = storeProfile("Ben", null, null);
        storeProfile("Anna", "secret", "anna@mail.example");
        ProfilesActivity list = launch();
        // stored profiles by name, then the two action rows
        ListAdapter rows = ((ListView) list.findViewById(R.id.profileListView)).getAdapter();
        // Two stored profiles plus two action rows; the stored ones are sorted by name, so the
        // profile stored second is listed first.
        assertEquals(4, rows.getCount());
        assertEquals("Anna", ((Profile) rows.getItem(0)).name);
        assertEquals("Ben", ((Profile) rows.getItem(1)).name);
        assertEquals("Add new profile", ((Profile) rows.getItem(2)).name);

        // A profile without a password skips the login screen and opens the main screen directly.
        clickRow((ListView) list.findViewById(R.id.profileListView), "Ben");

        next(list, TabsActivity.class);
        assertTrue(list.isFinishing());
        assertEquals(ben.id, activeProfileId());
    }

    @Test
    public void loginRefusesAWrongPasswordAndTakesTheRightOne() throws Exception {
        Profile anna = storeProfile("Anna", "secret", "anna@mail.example");
        ProfilesActivity list = launch();
        clickRow((ListView) list.findViewById(R.id.profileListView), "Anna");
        LoginActivity login = next(list, LoginActivity.class);

        ((EditText) login.findViewById(R.id.passwordEdit)).setText("guess");
        click(login, R.id.loginButton);
        assertEquals(text(R.string.incorrect_password), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A refused login shows a toast, keeps the screen open and starts nothing.
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.passwordEdit)).setText("secret");
        click(login, R.id.loginButton);
        next(login, TabsActivity.class);
        assertTrue(login.isFinishing());
        // On success the login screen reports RESULT_OK to the screen that opened it and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(anna.id, activeProfileId());
    }

    @Test
    public void forgotPasswordMailsTheProfilesAddressOrSaysItIsMissing() throws Exception {
        storeProfile("Anna", "secret", "anna@mail.example");
        storeProfile("Ben", "hidden", null);
        ProfilesActivity list = launch();
        clickRow((ListView) list.findViewById(R.id.profileListView), "Anna");
        LoginActivity login = next(list, LoginActivity.class);
        // Counted before the tap because the stub server keeps mails from earlier tests in this
        // class.
        int mailsBefore = StubServer.mails().size();

        click(login, R.id.forgotPasswordButton);
        // The tap only starts the mailer service; runMailer performs the send, and the stub then
        // holds one more mail.
        runMailer(login);

        List<Map<String, String>> mails = StubServer.mails();
        assertEquals(mailsBefore + 1, mails.size());
        Map<String, String> mail = mails.get(mails.size() - 1);
        assertEquals("anna@mail.example", mail.get("email"));
        assertEquals(text(R.string.email_remind_password_subject), mail.get("subject"));
        assertTrue(mail.get("message").contains("secret"));
        assertEquals(text(R.string.message_password_sent_successfully), ShadowToast.getTextOfLatestToast());

        // A fresh list is launched because the earlier one has already moved on to the login
        // screen.
        ProfilesActivity again = launch();
        clickRow((ListView) again.findViewById(R.id.profileListView), "Ben");
        LoginActivity benLogin = next(again, LoginActivity.class);
        click(benLogin, R.id.forgotPasswordButton);
        assertEquals(text(R.string.message_email_not_defined), ShadowToast.getTextOfLatestToast());
        // runMailer consumed the first service intent, so any intent found here would have come
        // from the profile without an address.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void calendarDateIsKeptAcrossTabs() throws Exception {
        storeProfile("Ben", null, null);
        ProfilesActivity list = launch();
        clickRow((ListView) list.findViewById(R.id.profileListView), "Ben");
        TabsActivity tabs = next(list, TabsActivity.class);
        TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
        // The date bar starts on today on every tab.
        host.setCurrentTabByTag("diary");
        idle();
        Date today = new Date();
        assertEquals(text(R.string.calendar_today), dateShown(tabs));

        // The previous button moves the shared date back one day, and the summary tab then shows
        // that date instead of today.
        click(tabs, R.id.prevButton);
        host.setCurrentTabByTag("summary");
        idle();

        Date yesterday = TimeUtils.addDay(today, -1);
        // Dates other than today are shown in the calendar_date_format pattern, for example the
        // day before today when one step back has been taken.
        String shown = new SimpleDateFormat(text(R.string.calendar_date_format)).format(yesterday);
        assertEquals(shown, dateShown(tabs));
        TabFragment summary = (TabFragment) tabs.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        // The summary fragment's own date also moved, not only the label.
        assertTrue(sameDay(yesterday, summary.getDate()));

        host.setCurrentTabByTag("diary");
        idle();
        assertEquals(shown, dateShown(tabs));
    }

    private static String dateShown(Activity activity) {
        return ((TextView) activity.findViewById(R.id.currentDate)).getText().toString();
    }

    /** Runs the MailerService the screen asked for and waits for its answer on the main thread. */
    static void runMailer(Activity from) throws Exception {
        // Consumes the service intent the screen started, so a later getNextStartedService sees
        // only newer starts.
        Intent intent = shadowOf(app()).getNextStartedService();
        assertNotNull("no mail was sent", intent);
        assertEquals(MailerService.class.getName(), intent.getComponent().getClassName());
        // The service is created but not started, so its own threads do not run; the work is
        // called directly below.
        MailerService service = Robolectric.buildService(MailerService.class, intent).create().get();
        // what the service's worker thread runs for this intent
        Method handle = MailerService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        // onHandleIntent is protected, so it is called through reflection, on the test thread,
        // with the same intent.
        handle.setAccessible(true);
        handle.invoke(service, intent);
        // Idling delivers what the service posted to the main thread, such as the result toast the
        // test then reads.
        idle();
    }
}
