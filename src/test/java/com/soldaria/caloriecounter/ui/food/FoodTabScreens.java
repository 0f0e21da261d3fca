/*
 * Gives the Food tab's job tests a shared fixture and the ways a user works its screens. Before
 * each test it stores a profile and a plan in the app's database and marks that profile active
 * through the default shared preferences. After that, every view helper looks inside whichever
 * fragment currently fills the tab content area of the activity a subclass opened. A subclass must
 * assign activity (and controller) before any view helper runs, because current() reads that
 * field. Each tap or dialog confirm is followed by idle(), so work the screen posted has run
 * before the next lookup.
 */
package com.soldaria.caloriecounter.ui.food;

import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.idle;
import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.waitUntil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.DatabaseHelper;
import com.soldaria.caloriecounter.db.entities.DayFoodLog;
import com.soldaria.caloriecounter.db.entities.Plan;
import com.soldaria.caloriecounter.db.entities.Profile;
import com.soldaria.caloriecounter.db.masterdata.Gender;
import com.soldaria.caloriecounter.db.masterdata.Lifestyle;
import com.soldaria.caloriecounter.db.masterdata.MeasurementSystem;
import com.soldaria.caloriecounter.ui.TabsActivity;
import com.soldaria.caloriecounter.util.adapter.BaseEndlessAdapter;
import com.soldaria.stubs.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

/**
 * Test helper shared by the Food tab's job tests: the main screen they open and the ways a user
 * works its screens (taps, dialogs, list rows), with the stand-in server up.
 */
public abstract class FoodTabScreens {

    protected Context context;
    protected DatabaseHelper helper;
    /**
     * Null until a subclass opens the tab activity; current() and every helper built on it need it
     * set.
     */
    protected TabsActivity activity;
    protected ActivityController<TabsActivity> controller;
    protected Profile profile;

    @BeforeClass
    public static void startStubs() {
        // Runs once per test class, ahead of every setUp, so the screens' requests have a server
        // to reach.
        StubServer.start();
    }

    /** Ann, the active profile, with a plan of 2000 kcal, 70 g fat and 2 l of water. */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Rows created through this helper go into the same database the screens read.
        helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        profile = new Profile();
        profile.name = "Ann";
        // First constant of each enum, so every required profile field holds a valid value.
        profile.gender = Gender.values()[0];
        profile.birthday = new Date(0);
        profile.height = 170;
        profile.weight = 60;
        profile.measurementSystem = MeasurementSystem.values()[0];
        profile.lifestyle = Lifestyle.values()[0];
        profile.email = "ann@example.com";
        // ORMLite's create fills in the generated profile.id, which the preference write below
        // stores as the active profile.
        helper.getProfileDao().create(profile);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("active_profile", profile.id).commit();
        // Runs after the commit, so it sees the id just stored.
        helper.refreshCurrentProfile();
        Plan plan = new Plan();
        plan.setProfile(profile);
        plan.myCalories = 2000;
        plan.fats = 70;
        plan.water = 2f;
        helper.getPlanDao().create(plan);
    }

    /** Shows the list's pending row, as scrolling would, and waits for the page it fetches. */
    protected void fetchPage() throws Exception {
        // The cast holds only for screens whose list is endless; on any other adapter it throws
        // ClassCastException.
        final BaseEndlessAdapter adapter = (BaseEndlessAdapter) adapter();
        // Once the adapter has stopped appending there is no pending row, so there is nothing to
        // fetch.
        if (!adapter.isKeepOnAppending()) {
            return;
        }
        final int before = adapter.getWrapped().getCount();
        // Asking for the view at position "before" (one past the last loaded row) is what
        // scrolling to the pending row does, and that starts the fetch. With 0 rows loaded this
        // asks for position 0.
        adapter.getView(before, null, list());
        // Waiting also ends when appending stops, so an empty last page does not hang the test.
        waitUntil("page", () -> adapter.getWrapped().getCount() != before || !adapter.isKeepOnAppending());
        idle();
    }

    protected void enterText(int itemId, String value) {
        click(itemId);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected DayFoodLog todayLog() throws Exception {
        // Looks up today's day log; the DAO is passed so the log can reach its foods.
        return helper.getDayFoodLogDao().findByDate(new Date(), helper.getActiveFoodDao());
    }

    protected Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    protected View view(int id) {
        return current().getView().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected void back() {
        activity.onBackPressed();
        idle();
    }

    protected ListView list() {
        return (ListView) view(android.R.id.list);
    }

    protected ListAdapter adapter() {
        ListAdapter adapter = list().getAdapter();
        // ListView wraps the adapter in a HeaderViewListAdapter once headers or footers are added,
        // so the helpers unwrap it to reach the screen's own adapter.
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    /** Rows of the list, without the pending and footer rows. */
    protected int listCount() {
        ListAdapter adapter = adapter();
        // For an endless list this counts only the wrapped rows, leaving out the pending row.
        return adapter instanceof BaseEndlessAdapter
                ? ((BaseEndlessAdapter) adapter).getWrapped().getCount() : adapter.getCount();
    }

    protected View rowView(int position) {
        return adapter().getView(position, null, list());
    }

    protected String rowText(int position) {
        return ((TextView) rowView(position)).getText().toString();
    }

    protected void clickRow(int position) {
        ListView list = list();
        // Position and id come from the unwrapped adapter.
        list.performItemClick(rowView(position), position, adapter().getItemId(position));
        idle();
    }

    protected void clickFooter() {
        ListView list = list();
        // One past the last row of the unwrapped adapter. In the wrapping adapter, with no header
        // rows, that is the first footer; with 2 rows the footer is at position 2. The position
        // also serves as the item id.
        int position = adapter().getCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }
}
