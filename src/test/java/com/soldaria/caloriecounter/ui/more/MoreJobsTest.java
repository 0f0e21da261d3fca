/*
 * Robolectric tests that build the More tab's own activities directly with
 * Robolectric.buildActivity and check what each screen does. The screens covered are the More
 * screen after a recreate, the help list and its pages, the upgrade screen talking to a registered
 * billing binder, and export/import with external storage mounted or removed. The stub server is
 * started once for the class, and the ORMLite helper is released after each test. The
 * export/import tests seed a profile and one body record through annaWithABodyRecord. They then
 * poll with waitUntil until a toast appears before reading its text.
 */
package com.soldaria.caloriecounter.ui.more;

import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingStandIn;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.DatabaseHelper;
import com.soldaria.caloriecounter.db.entities.BodyRecord;
import com.soldaria.caloriecounter.db.entities.Profile;
import com.soldaria.caloriecounter.db.masterdata.Gender;
import com.soldaria.caloriecounter.db.masterdata.Lifestyle;
import com.soldaria.caloriecounter.db.masterdata.MeasurementSystem;
import com.soldaria.caloriecounter.purchase.AppVersion;
import com.soldaria.caloriecounter.purchase.AppVersionManager;
import com.soldaria.caloriecounter.util.PreferenceUtils;
import com.soldaria.caloriecounter.util.file.PathUtils;
import com.soldaria.stubs.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Jobs of the More tab's own screens: help, upgrade (behind the licence check), export/import.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

    @BeforeClass
    public static void stubs() {
        // Runs once before the first test of the class, so every test here talks to the same stub
        // server.
        StubServer.start();
    }

    @After
    public void tearDown() {
        // Balances the OpenHelperManager.getHelper calls of the export/import tests, because
        // ORMLite counts helper users and keeps the database open until the count drops.
        OpenHelperManager.releaseHelper();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void moreScreenHoldsOneMoreFragmentAfterARotation() {
        // setup() drives create, start and resume, and recreate() destroys and rebuilds the
        // activity as a rotation does; exactly one child in the container shows the restored
        // fragment was not added a second time.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) more.findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void helpOpensEachPageWithItsTextAndAboutShowsTheVersion() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The help items are reached through two levels of nesting under the content view, so this
        // depends on the layout keeping that shape.
        ViewGroup items = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        items = (ViewGroup) items.getChildAt(0);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            // Each item is clicked in turn, and its tag must be the name of a HelpPage constant,
            // since valueOf throws IllegalArgumentException for any other string.
            item.performClick();
            if (HelpPage.valueOf((String) item.getTag()) == HelpPage.ABOUT) {
                AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
                // About opens a dialog instead of a page; its message is the about text followed
                // by " 1.0", and the loop skips the page checks for it.
                assertEquals(app().getString(R.string.about_text) + " 1.0", shadowOf(about).getMessage().toString());
                continue;
            }
            // Robolectric only records started intents, so each recorded intent is replayed into a
            // new HelpPageActivity controller to see the page it opens.
            Intent started = shadowOf(help).getNextStartedActivity();
            HelpPageActivity page = Robolectric.buildActivity(HelpPageActivity.class, started).setup().get();
            titles.add(((TextView) page.findViewById(R.id.title)).getText().toString());
            // The WebView shadow keeps the last loadData call, and paragraph markup in it shows
            // the page's HTML text was loaded.
            assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.help_info)).getLastLoadData()
                    .data.contains("<p>"));
        }
        // Seven non-About items each add one title, and the seventh page is titled like the More
        // screen.
        assertEquals(7, titles.size());
        assertEquals(app().getString(R.string.title_more_screen), titles.get(6));
    }

    @Test
    public void purchaseRequestEndsUnpaidAndTheAppStaysFree() {
        // Collects one "request item" string for each billing call, in call order.
        final List<String> requests = new ArrayList<String>();
        // The store's billing service, bound the way the device binds it.
        Intent bind = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
        // Any bindService call with this intent now connects to the given component and binder;
        // the overriding sendBillingRequest records the request and then returns the parent's
        // reply.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "MarketBillingService"), new StoreBillingStandIn() {
                    @Override
                    public Bundle sendBillingRequest(Bundle request) {
                        requests.add(request.getString("BILLING_REQUEST") + " " + request.getString("ITEM_ID"));
                        return super.sendBillingRequest(request);
                    }
                });
        // The app version is defined before the screen opens, and it starts out free.
        AppVersionManager.getInstance(app()).defineAppVersion();
        assertTrue(AppVersion.isFree());

        UpgradeToProActivity upgrade = Robolectric.buildActivity(UpgradeToProActivity.class).setup().get();
        // Running the queued main-looper work lets the service connection and the resulting UI
        // updates finish before the buttons are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, upgrade.findViewById(R.id.subscriptionPannel).getVisibility());
        assertTrue(upgrade.findViewById(R.id.purchase1mButton).isEnabled());
        assertTrue(upgrade.findViewById(R.id.purchase12mButton).isEnabled());

        upgrade.findViewById(R.id.purchase12mButton).performClick();
        ShadowLooper.idleMainLooper();

        // The last request must be the purchase of the 12-month item, the button just clicked.
        assertEquals("REQUEST_PURCHASE soldaria.caloriecounter.free.subscription.12months", requests.get(requests.size() - 1));
        // A restore request carries no ITEM_ID, so getString yields null and the concatenation
        // reads "RESTORE_TRANSACTIONS null".
        assertTrue(requests.contains("RESTORE_TRANSACTIONS null"));
        // The purchase never completes: no dialog is shown, no subscription is stored in the
        // "purchase" preferences, and the app stays free.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(PreferenceUtils.readSubscription(app().getSharedPreferences("purchase", Context.MODE_PRIVATE)));
        assertTrue(AppVersion.isFree());
    }

    /** The current profile Anna, with one body record, which the test returns. */
    private static BodyRecord annaWithABodyRecord(DatabaseHelper helper) throws SQLException {
        Profile profile = new Profile();
        profile.name = "Anna";
        profile.gender = Gender.FEMALE;
        // Date(0) is the epoch, a fixed birthday independent of the clock.
        profile.birthday = new Date(0);
        profile.weight = 62.5f;
        profile.height = 168f;
        profile.lifestyle = Lifestyle.MOSTLY_SEATED;
        profile.measurementSystem = MeasurementSystem.METRIC;
        helper.getProfileDao().create(profile);
        // The created profile is written to the default preferences before the helper refreshes
        // its current profile, so the refresh runs after the profile exists.
        PreferenceUtils.saveProfile(PreferenceManager.getDefaultSharedPreferences(app()), profile);
        helper.refreshCurrentProfile();
        BodyRecord record = new BodyRecord();
        record.weight = 61.8f;
        // Dated now, so the record falls on the current day.
        record.date = new Date();
        helper.getBodyRecordDao().createOrUpdate(record);
        return record;
    }

    @Test
    public void exportThenImportRestoresTheProfileData() throws Exception {
        // With storage reported as mounted, export and import get past their storage check.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DatabaseHelper helper = OpenHelperManager.getHelper(app(), DatabaseHelper.class);
        BodyRecord record = annaWithABodyRecord(helper);
        // The Summary tab's first visit stores the profile's favourite charts (column "index").
        int charts = helper.getFavoriteDiagramDao().findAllActive().size();

        ExportImportActivity screen = Robolectric.buildActivity(ExportImportActivity.class).setup().get();
        screen.findViewById(R.id.exportdbtosdbutton).performClick();
        waitUntil("toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Export successful!", ShadowToast.getTextOfLatestToast());
        // The export writes profiledump.json into the application data directory.
        assertTrue(new File(PathUtils.getApplicationDataDirectory(), "profiledump.json").isFile());

        // Removing the record makes the import the only way it can come back.
        helper.getBodyRecordDao().delete(record);
        // Clearing toasts makes the next waitUntil wait for the import's own toast instead of
        // finding the export's.
        ShadowToast.reset();
        screen.findViewById(R.id.importdbtosdbutton).performClick();
        waitUntil("toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Import successful!", ShadowToast.getTextOfLatestToast());
        List<BodyRecord> restored = helper.getBodyRecordDao().queryForAll();
        assertEquals(1, restored.size());
        // The one restored record carries the exported weight 61.8, within 0.001.
        assertEquals(61.8f, restored.get(0).weight, 0.001f);
        assertEquals(charts, helper.getFavoriteDiagramDao().findAll().size());
    }

    @Test
    public void importBeforeAnyExportFailsAndKeepsTheProfileData() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DatabaseHelper helper = OpenHelperManager.getHelper(app(), DatabaseHelper.class);
        annaWithABodyRecord(helper);
        // Deleting any dump left by an earlier export makes the import find no file; delete simply
        // returns false when the file is absent.
        new File(PathUtils.getApplicationDataDirectory(), "profiledump.json").delete();

        // The controller is kept so the activity can be destroyed once the toast has shown.
        ActivityController<ExportImportActivity> screen = Robolectric.buildActivity(ExportImportActivity.class).setup();
        screen.get().findViewById(R.id.importdbtosdbutton).performClick();
        waitUntil("toast", () -> ShadowToast.getLatestToast() != null);
        screen.destroy();

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Import failed"));
        // The failed import leaves the seeded body record in place.
        assertEquals(1, helper.getBodyRecordDao().queryForAll().size());
    }

    @Test
    public void importWithoutStorageSaysImport() {
        // With storage removed, the import stops at the storage check; the toast is read right
        // after the click without waiting, so this message is shown during the click itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ExportImportActivity screen = Robolectric.buildActivity(ExportImportActivity.class).setup().get();
        screen.findViewById(R.id.importdbtosdbutton).performClick();
        assertEquals("External storage is not available, unable to import data.", ShadowToast.getTextOfLatestToast());
    }
}
