/*
 * Robolectric tests of the Dropbox sync, driven both through the screens and through
 * DropBoxManager.start directly. The remote side is a per-test temporary folder, and StubServer
 * answers clock reads with a settable offset. State that survives between tests lives in statics:
 * the manager instance, the database helper, the stored session and the preferences. setUp and
 * tearDown reset these. The helpers create a current profile, sign it in, and open screens with
 * AsyncTasks running inline, so each assertion sees finished work.
 */
package com.soldaria.caloriecounter.common.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.DatabaseHelper;
import com.soldaria.caloriecounter.db.entities.BodyRecord;
import com.soldaria.caloriecounter.db.entities.Profile;
import com.soldaria.caloriecounter.db.masterdata.Gender;
import com.soldaria.caloriecounter.db.masterdata.Lifestyle;
import com.soldaria.caloriecounter.db.masterdata.MeasurementSystem;
import com.soldaria.caloriecounter.ui.TabsActivity;
import com.soldaria.caloriecounter.ui.profile.ProfileScreens;
import com.soldaria.caloriecounter.ui.profile.ProfilesActivity;
import com.soldaria.caloriecounter.util.PreferenceUtils;
import com.soldaria.caloriecounter.util.file.PathUtils;
import com.soldaria.caloriecounter.util.sync.CheckSumUtils;
import com.soldaria.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.Map;
import java.util.TreeMap;

/**
 * The Dropbox jobs: connect a profile, sync now, load a profile from Dropbox, and the clock check.
 * The remote tree is the Dropbox stand-in's folder (system property dropbox.root), one per test.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxJobsTest {

    @Rule
    public TemporaryFolder remote = new TemporaryFolder();

    @Rule
    public TemporaryFolder aside = new TemporaryFolder();

    @BeforeClass
    public static void stubs() {
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // The previous test's manager is stopped first so it can't act on this test's folder.
        forgetManager();
        // a sign-in granted in an earlier test and never finished is not this test's
        AndroidAuthSession pending = DropBoxSessionStore.newSession(app()).getSession();
        if (pending.authenticationSuccessful()) {
            pending.finishAuthentication();
        }
        // Must be set before any manager is created, because the remote tree is located through
        // it.
        System.setProperty("dropbox.root", remote.getRoot().getAbsolutePath());
        StubServer.setClockOffset(0);
    }

    @After
    public void tearDown() throws Exception {
        // Reset here as well, so a clock test that fails doesn't leave the offset set.
        StubServer.setClockOffset(0);
        forgetManager();
        System.clearProperty("dropbox.root");
        ProfileScreens.releaseHelpers();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The manager lives as long as the app's process; a new test is a new process. */
    private static void forgetManager() throws Exception {
        // The private static instance is stopped and cleared, so the next getInstanceForProfile
        // builds a new manager.
        Field field = DropBoxManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        DropBoxManager manager = (DropBoxManager) field.get(null);
        if (manager != null) {
            manager.stop();
        }
        field.set(null, null);
    }

    private static DatabaseHelper helper() {
        return OpenHelperManager.getHelper(app(), DatabaseHelper.class);
    }

    /** A stored profile, made the current one, with one weight record. */
    private static Profile currentProfile(String name) throws Exception {
        DatabaseHelper helper = helper();
        Profile p = new Profile();
        p.name = name;
        p.gender = Gender.FEMALE;
        // Epoch as birthday; only a fixed value is needed.
        p.birthday = new Date(0);
        p.weight = 62.5f;
        p.height = 168f;
        p.lifestyle = Lifestyle.MOSTLY_SEATED;
        p.measurementSystem = MeasurementSystem.METRIC;
        p.dropboxActivated = true;
        helper.getProfileDao().create(p);
        // Stored in preferences first, so refreshCurrentProfile makes this profile the helper's
        // current one.
        PreferenceUtils.saveProfile(PreferenceManager.getDefaultSharedPreferences(app()), p);
        helper.refreshCurrentProfile();
        BodyRecord record = new BodyRecord();
        // Differs from the profile weight of 62.5, so the load test can tell the record apart
        // after the restore.
        record.weight = 61.8f;
        record.date = new Date();
        helper.getBodyRecordDao().createOrUpdate(record);
        return p;
    }

    /** Signs the profile in to Dropbox the way the screens do: the sign-in grants, the session is stored. */
    private static void connect(Profile profile) {
        DropboxAPI<AndroidAuthSession> api = DropBoxSessionStore.newSession(app());
        // The server side grants at once, so authentication starts and finishes back to back. The
        // session is saved under the profile id, where restore looks for it.
        api.getSession().startAuthentication(app());
        api.getSession().finishAuthentication();
        DropBoxSessionStore.save(api, app(), profile.id);
    }

    private static DropBoxManager manager() {
        return DropBoxManager.getInstanceForProfile(app(), helper(), new Handler(Looper.getMainLooper()));
    }

    private static File photo(File dir, String name, String content) throws IOException {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /** Every remote file with its size and modification time. */
    private Map<String, String> remoteTree() throws IOException {
        Map<String, String> tree = new TreeMap<String, String>();
        for (File f : Files.walk(remote.getRoot().toPath()).map(java.nio.file.Path::toFile).toArray(File[]::new)) {
            if (f.isFile()) {
                tree.put(f.getAbsolutePath().substring(remote.getRoot().getAbsolutePath().length()),
                        f.length() + " " + Files.getLastModifiedTime(f.toPath()).toMillis());
            }
        }
        return tree;
    }

    private File remoteImages() {
        return new File(remote.getRoot(), "CalorieCounterFree_Android/images");
    }

    private File remoteDb() {
        return new File(remote.getRoot(), "CalorieCounterFree_Android/db");
    }

    @Test
    public void connectInProfileEditingStoresTheSessionOnSave() throws Exception {
        ProfilesActivity list = ProfileScreens.launch();
        Activity form = ProfileScreens.createProfile(list, "Anna", null, null, "62.5", "168");
        // Set before the tabs are built, so their background work also runs inline.
        runTasksAtOnce();
        // The tabs receive the intent the form started, as they would inside the app.
        ActivityController<TabsActivity> controller = Robolectric.buildActivity(TabsActivity.class,
                shadowOf(form).getNextStartedActivity()).setup();
        TabsActivity tabs = controller.get();
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag("more");
        ProfileScreens.idle();
        // No sync button while the profile has Dropbox off.
        assertEquals(View.GONE, tabs.findViewById(R.id.syncNowButton).getVisibility());
        ProfileScreens.click(tabs, R.id.profileItem);
        ProfileScreens.click(tabs, R.id.nextButton);

        ProfileScreens.click(tabs, R.id.activateDropboxItem);
        // the Dropbox sign-in screen grants and the user comes back
        controller.pause().resume();
        ProfileScreens.idle();
        ProfileScreens.click(tabs, R.id.saveButton);

        // The profile is found by name and must now have Dropbox on and a linked stored session.
        Profile anna = helper().getProfileDao().queryForEq("name", "Anna").get(0);
        assertTrue(anna.dropboxActivated);
        assertTrue(DropBoxSessionStore.restore(app(), anna.id).getSession().isLinked());
        View syncNow = tabs.findViewById(R.id.syncNowButton);
        assertEquals(View.VISIBLE, syncNow.getVisibility());
        assertTrue(syncNow.isEnabled());
    }

    /**
     * Three syncs in a row. The first uploads the photo, the dump and its hash; the second changes
     * nothing; the third fetches a photo that appeared remotely.
     */
    @Test
    public void syncNowSendsPhotosAndDumpThenNothingThenFetchesARemotePhoto() throws Exception {
        Profile anna = currentProfile("Anna");
        connect(anna);
        File images = PathUtils.getImagesDirectory(anna);
        photo(images, "photo1.jpg", "first photo");
        TabsActivity tabs = moreTab().get();

        syncNow(tabs);

        assertEquals("first photo", new String(Files.readAllBytes(new File(remoteImages(), "photo1.jpg").toPath()), "UTF-8"));
        File dump = new File(remoteDb(), "db_dump.json");
        assertTrue(dump.isFile());
        assertTrue(new String(Files.readAllBytes(dump.toPath()), "UTF-8").contains("Anna"));
        assertTrue(new File(remoteDb(), "db_dump.hash").isFile());
        Map<String, String> before = remoteTree();

        // A 20 ms pause ensures that any rewrite by the second sync would show as a new
        // modification time in the tree.
        Thread.sleep(20);
        syncNow(tabs);
        assertEquals(before, remoteTree());

        photo(remoteImages(), "photo2.jpg", "taken on another phone");
        syncNow(tabs);
        assertEquals("taken on another phone", new String(Files.readAllBytes(new File(images, "photo2.jpg").toPath()), "UTF-8"));
        // No toast means no sync error was reported.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aPhotoEditedAfterItsSyncGoesUpAgain() throws Exception {
        Profile anna = currentProfile("Anna");
        connect(anna);
        File photo = photo(PathUtils.getImagesDirectory(anna), "photo1.jpg", "first photo");
        // Calls start directly; a true result means a successful run that has finished before the
        // next line.
        assertTrue(manager().start());

        photo(PathUtils.getImagesDirectory(anna), "photo1.jpg", "first photo, cropped");
        // Moved 5 s later so the local copy is clearly newer than the uploaded one.
        photo.setLastModified(photo.lastModified() + 5000);
        assertTrue(manager().start());

        assertEquals("first photo, cropped", new String(Files.readAllBytes(new File(remoteImages(), "photo1.jpg").toPath()), "UTF-8"));
    }

    @Test
    public void aDeviceClockTenMinutesOffIsRefusedWithItsWarning() throws Exception {
        Profile anna = currentProfile("Anna");
        connect(anna);
        photo(PathUtils.getImagesDirectory(anna), "photo1.jpg", "first photo");
        TabsActivity tabs = moreTab().get();
        // Puts the remote clock 601 s ahead, one second past ten minutes.
        StubServer.setClockOffset(601);
        long remoteNow = System.currentTimeMillis() / 1000 + 601;

        syncNow(tabs);

        boolean warned = false;
        // The warning shows the remote time to the second, and the exact moment of the read is
        // unknown. Any of the 5 seconds from remoteNow - 2 to remoteNow + 2 is accepted.
        for (long t = remoteNow - 2; t <= remoteNow + 2; t++) {
            warned |= ShadowToast.showedToast(String.format(app().getString(R.string.warning_sync_denied_due_wrong_time),
                    new Date(t * 1000).toLocaleString()));
        }
        assertTrue(warned);
        // The general sync error is the latest toast, after the clock warning.
        assertEquals(app().getString(R.string.error_dropbox_sync), ShadowToast.getTextOfLatestToast());
        // Nothing went up, so the refusal came before any upload.
        assertFalse(new File(remoteImages(), "photo1.jpg").exists());
        assertFalse(new File(remoteDb(), "db_dump.json").exists());
    }

    /** A new install of the app: its database, files and settings are gone, the remote folder stays. */
    private static void reinstall() throws Exception {
        // The manager and helpers are released before the database file and data directory are
        // deleted. Both preference files are cleared, including the stored sessions.
        forgetManager();
        ProfileScreens.releaseHelpers();
        app().deleteDatabase("calorie_counter.db");
        deleteTree(PathUtils.getApplicationDataDirectory());
        PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().commit();
        app().getSharedPreferences("dropbox-session", 0).edit().clear().commit();
    }

    /**
     * Depth-first, so each directory is empty when it is deleted.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /** Background work of the screens (their AsyncTasks) runs at once. */
    private static void runTasksAtOnce() {
        // Each AsyncTask's background work runs on the calling thread, so the screens' work
        // finishes inside the click.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /** The main screen of the current profile, on its More tab. */
    private static ActivityController<TabsActivity> moreTab() {
        runTasksAtOnce();
        ActivityController<TabsActivity> controller = Robolectric.buildActivity(TabsActivity.class).setup();
        ((TabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag("more");
        // Runs the main looper's pending work so that the tab's views are laid out and bound.
        ProfileScreens.idle();
        return controller;
    }

    private static void syncNow(TabsActivity tabs) {
        View button = tabs.findViewById(R.id.syncNowButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(button.isEnabled());
        button.performClick();
        ProfileScreens.idle();
        // The button must be enabled again once the sync has finished.
        assertTrue(button.isEnabled());
    }

    /** The profile list, its background work run at once. */
    private static ActivityController<ProfilesActivity> profileList() {
        runTasksAtOnce();
        ActivityController<ProfilesActivity> controller = Robolectric.buildActivity(ProfilesActivity.class).setup();
        ProfileScreens.idle();
        return controller;
    }

    /** Taps "Load profile from Dropbox", lets the stand-in's sign-in grant and comes back to the list. */
    private static ProfilesActivity loadFromDropbox(ActivityController<ProfilesActivity> controller) {
        ProfilesActivity list = controller.get();
        ProfileScreens.clickRow((ListView) list.findViewById(R.id.profileListView), list.getString(R.string.loadDropboxProfile));
        // Pausing and resuming mimics the return from the sign-in screen, which triggers the load.
        controller.pause().resume();
        ProfileScreens.idle();
        return list;
    }

    /**
     * Sync, reinstall and load, then check that the profile, its current-profile id, its record
     * and its photo are all restored.
     */
    @Test
    public void loadProfileFromDropboxBringsTheProfileBackOnAFreshInstall() throws Exception {
        Profile anna = currentProfile("Anna");
        connect(anna);
        photo(PathUtils.getImagesDirectory(anna), "photo1.jpg", "first photo");
        assertTrue(manager().start());
        reinstall();

        ActivityController<ProfilesActivity> controller = profileList();
        ProfilesActivity list = loadFromDropbox(controller);

        TabsActivity tabs = ProfileScreens.next(list, TabsActivity.class);
        assertTrue(list.isFinishing());
        DatabaseHelper helper = helper();
        List<Profile> profiles = helper.getProfileDao().queryForAll();
        assertEquals(1, profiles.size());
        Profile back = profiles.get(0);
        assertEquals("Anna", back.name);
        assertEquals(back.id, PreferenceUtils.readProfileId(PreferenceManager.getDefaultSharedPreferences(app())));
        assertEquals("Anna", helper.getCurrentProfile().name);
        List<BodyRecord> records = helper.getBodyRecordDao().queryForAll();
        assertEquals(1, records.size());
        assertEquals(61.8f, records.get(0).weight, 0.001f);
        assertEquals("first photo", new String(Files.readAllBytes(
                new File(PathUtils.getImagesDirectory(back), "photo1.jpg").toPath()), "UTF-8"));
        // the profile that opened syncs on from its More tab
        controller.destroy();
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag("more");
        ProfileScreens.idle();
        photo(PathUtils.getImagesDirectory(back), "photo2.jpg", "second photo");
        syncNow(tabs);
        assertTrue(new File(remoteImages(), "photo2.jpg").isFile());
        // After a further sync there is still one profile, so the restored profile wasn't added a
        // second time.
        assertEquals(1, helper().getProfileDao().queryForAll().size());
    }

    @Test
    public void loadProfileFromAnEmptyDropboxSaysSoAndLeavesNoProfileThenATryLaterLoads() throws Exception {
        Profile anna = currentProfile("Anna");
        connect(anna);
        assertTrue(manager().start());
        File otherPhone = new File(aside.getRoot(), "CalorieCounterFree_Android");
        // Moving the remote app folder aside makes Dropbox look empty to the first load.
        assertTrue(new File(remote.getRoot(), "CalorieCounterFree_Android").renameTo(otherPhone));
        reinstall();
        ActivityController<ProfilesActivity> controller = profileList();

        ProfilesActivity list = loadFromDropbox(controller);

        assertEquals(app().getString(R.string.error_dropbox_sync_remote_folder_not_exists), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
        assertEquals(0, helper().getProfileDao().queryForAll().size());
        // With no profiles stored, only the list's two action rows remain.
        assertEquals(2, ((ListView) list.findViewById(R.id.profileListView)).getAdapter().getCount());

        // the other phone's sync fills the folder; a second tap on the same list loads it
        assertTrue(otherPhone.renameTo(new File(remote.getRoot(), "CalorieCounterFree_Android")));
        // The same list is reused, so the retry runs from the screen that failed.
        loadFromDropbox(controller);

        ProfileScreens.next(list, TabsActivity.class);
        assertEquals("Anna", helper().getCurrentProfile().name);
    }

    /**
     * Counts the GET requests that StubServer logged for the clock path.
     */
    private static int clockReads() {
        int n = 0;
        for (String request : StubServer.requests()) {
            if (request.startsWith("GET time.example/")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void aLiveLockOfAnotherDeviceHoldsThePhotosAndAnExpiredOneIsCleared() throws Exception {
        Profile anna = currentProfile("Anna");
        connect(anna);
        photo(PathUtils.getImagesDirectory(anna), "photo1.jpg", "first photo");
        remoteImages().mkdirs();
        long now = System.currentTimeMillis() / 1000;
        // Lock files are named .lock_state_ plus seconds. This one is 10 s old and must still
        // count as live.
        File live = photo(remoteImages(), ".lock_state_" + (now - 10), "");

        assertTrue(manager().start());
        // Clock reads are sampled after start; within the next 0.5 s at most one more read is
        // allowed.
        int reads = clockReads();
        Thread.sleep(500);

        assertTrue(live.exists());
        assertFalse(new File(remoteImages(), "photo1.jpg").exists());
        // the other device's lock is asked about again later, not hundreds of times a second
        assertTrue("clock read " + (clockReads() - reads) + " times in 0.5 s", clockReads() - reads <= 1);
        // The manager is dropped so the second start is a fresh one.
        forgetManager();

        // Renaming backdates the lock to 121 s. This one must count as expired, so the expiry lies
        // between 10 s and 121 s.
        assertTrue(live.renameTo(new File(remoteImages(), ".lock_state_" + (now - 121))));
        assertTrue(manager().start());

        assertEquals("first photo", new String(Files.readAllBytes(new File(remoteImages(), "photo1.jpg").toPath()), "UTF-8"));
        // Only photo1.jpg remains, so the expired lock was deleted.
        assertEquals(1, remoteImages().list().length);
    }

    @Test
    public void theDumpGoesUpWhenTheDataChangedAndANewerOneFromAnotherPhoneComesIn() throws Exception {
        Profile anna = currentProfile("Anna");
        connect(anna);
        assertTrue(manager().start());
        File dump = new File(remoteDb(), "db_dump.json");
        File hash = new File(remoteDb(), "db_dump.hash");
        // The first dump is kept so the next start can be shown to rewrite it.
        byte[] first = Files.readAllBytes(dump.toPath());

        BodyRecord record = new BodyRecord();
        record.weight = 61.2f;
        record.date = new Date();
        helper().getBodyRecordDao().createOrUpdate(record);
        assertTrue(manager().start());

        byte[] second = Files.readAllBytes(dump.toPath());
        assertFalse(Arrays.equals(first, second));
        // The hash file holds CheckSumUtils.generateCheckSum of the exact dump bytes.
        assertTrue(Arrays.equals(CheckSumUtils.generateCheckSum(second), Files.readAllBytes(hash.toPath())));

        // another phone renamed the profile and synced a little later
        byte[] renamed = new String(second, "UTF-8").replace("\"Anna\"", "\"Anna B\"").getBytes("UTF-8");
        // A matching hash is written too, so the edited dump looks like a genuine sync from
        // another phone.
        Files.write(dump.toPath(), renamed);
        Files.write(hash.toPath(), CheckSumUtils.generateCheckSum(renamed));
        // A modification time 5 s ahead makes the remote dump newer than the local data.
        dump.setLastModified(System.currentTimeMillis() + 5000);
        assertTrue(manager().start());

        assertEquals("Anna B", helper().getCurrentProfile().name);
        // Both records remain, 61.8 and 61.2, so the imported dump carries the second record.
        assertEquals(2, helper().getBodyRecordDao().queryForAll().size());
    }

    /**
     * With no stored session, tapping sync first starts the sign-in. The return from it, mimicked
     * by pause and resume, stores the session and runs the sync.
     */
    @Test
    public void syncNowWithoutAStoredSessionSignsInFirstThenSyncs() throws Exception {
        Profile anna = currentProfile("Anna");
        photo(PathUtils.getImagesDirectory(anna), "photo1.jpg", "first photo");
        ActivityController<TabsActivity> controller = moreTab();

        syncNow(controller.get());
        controller.pause().resume();
        ProfileScreens.idle();

        assertTrue(DropBoxSessionStore.restore(app(), anna.id).getSession().isLinked());
        assertTrue(new File(remoteImages(), "photo1.jpg").isFile());
        assertTrue(controller.get().findViewById(R.id.syncNowButton).isEnabled());
    }
}
