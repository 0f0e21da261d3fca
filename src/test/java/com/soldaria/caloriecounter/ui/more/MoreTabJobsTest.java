/*
 * Robolectric tests that go through the app the way a user does. The ProfileScreens helpers launch
 * the profile list, create a profile, follow on to TabsActivity and switch it to the "more" tab,
 * and every job is then driven by clicks, text entry and list choices inside that activity.
 * Results are checked in three places: in the database through stored(), in toasts and alerts, and
 * in the comments the StubServer help desk holds for a ticket. The stub server is started once for
 * the class, and ProfileScreens releases its helpers after each test.
 */
package com.soldaria.caloriecounter.ui.more;

import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.choose;
import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.click;
import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.closeAlert;
import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.createProfile;
import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.enter;
import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.idle;
import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.launch;
import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.next;
import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.db.DatabaseHelper;
import com.soldaria.caloriecounter.db.entities.Profile;
import com.soldaria.caloriecounter.db.masterdata.Lifestyle;
import com.soldaria.caloriecounter.ui.TabsActivity;
import com.soldaria.caloriecounter.ui.more.livesupport.zenddesk.VMZendeskComment;
import com.soldaria.caloriecounter.ui.more.livesupport.zenddesk.VMZendeskTicket;
import com.soldaria.caloriecounter.ui.profile.ProfileScreens;
import com.soldaria.caloriecounter.ui.profile.ProfilesActivity;
import com.soldaria.caloriecounter.util.PreferenceUtils;
import com.soldaria.stubs.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs begun from the More tab: edit profile, change password, delete profile, live support,
 * log out.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTabJobsTest {

    @BeforeClass
    public static void stubs() {
        // Started once before the first test; the help-desk tests read tickets and comments back
        // from it.
        StubServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // Gives back the database helpers the ProfileScreens steps took during the test.
        ProfileScreens.releaseHelpers();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates "Anna" through the start screens and opens the More tab of the main screen. */
    private static TabsActivity openMore(String password) {
        // Uses a fixed email so that callers which don't care about the address only pass a
        // password, or null.
        return openMore(password, "anna@mail.example");
    }

    private static TabsActivity openMore(String password, String email) {
        ProfilesActivity list = launch();
        // Creates the profile with weight 62.5 and height 168 and takes the screen that follows as
        // TabsActivity.
        TabsActivity tabs = next(createProfile(list, "Anna", password, email, "62.5", "168"),
                TabsActivity.class);
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag("more");
        // Idling lets the More tab's content attach; the profile item being found confirms the tab
        // is showing.
        idle();
        assertNotNull(tabs.findViewById(R.id.profileItem));
        return tabs;
    }

    private static Profile stored(String name) throws Exception {
        // A helper is taken and released within each call, so the lookup leaves no helper held; it
        // returns null when no profile has the name, otherwise the first match.
        DatabaseHelper helper = OpenHelperManager.getHelper(app(), DatabaseHelper.class);
        List<Profile> found = helper.getProfileDao().queryForEq("name", name);
        OpenHelperManager.releaseHelper();
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void editProfileSavesWeightAndLifestyle() throws Exception {
        // A null password creates a profile without one.
        TabsActivity tabs = openMore(null);
        click(tabs, R.id.profileItem);
        click(tabs, R.id.nextButton);
        enter(tabs, R.id.weightItem, "60");
        // The lifestyle is chosen by its position, which is the enum's ordinal.
        choose(tabs, R.id.lifestyleItem, Lifestyle.HIGHLY_ACTIVE.ordinal());
        click(tabs, R.id.saveButton);

        Profile anna = stored("Anna");
        assertEquals(60f, anna.weight, 0.001f);
        assertEquals(Lifestyle.HIGHLY_ACTIVE, anna.lifestyle);
        // After saving, the More tab's profile item is shown again.
        assertNotNull(tabs.findViewById(R.id.profileItem));
    }

    @Test
    public void currentProfileStaysAsStoredWhileAnEditIsOpen() throws Exception {
        TabsActivity tabs = openMore(null);
        click(tabs, R.id.profileItem);
        click(tabs, R.id.nextButton);
        enter(tabs, R.id.weightItem, "80");

        // Another screen reads the current profile meanwhile: it sees the stored one.
        DatabaseHelper helper = OpenHelperManager.getHelper(tabs, DatabaseHelper.class);
        assertEquals(62.5f, helper.getCurrentProfile().weight, 0.001f);
        OpenHelperManager.releaseHelper();

        // ...and the edit is saved as entered.
        click(tabs, R.id.saveButton);
        // Saving then stores the typed 80.
        assertEquals(80f, stored("Anna").weight, 0.001f);
    }

    @Test
    public void changePasswordRefusesAWrongOldOne() throws Exception {
        TabsActivity tabs = openMore("secret");
        click(tabs, R.id.profileItem);
        click(tabs, R.id.changePasswordItem);
        ((EditText) tabs.findViewById(R.id.oldPasswordEditText)).setText("wrong");
        ((EditText) tabs.findViewById(R.id.newPasswordEditText)).setText("new1");
        ((EditText) tabs.findViewById(R.id.conformPasswordEditText)).setText("new1");
        click(tabs, R.id.saveButton);
        // A wrong old password brings an alert with the invalid-password text, and the stored
        // password stays "secret".
        assertEquals(app().getString(R.string.old_password_is_invalid), closeAlert());
        assertEquals("secret", stored("Anna").password);

        ((EditText) tabs.findViewById(R.id.oldPasswordEditText)).setText("secret");
        click(tabs, R.id.saveButton);
        assertEquals(app().getString(R.string.message_password_changed), ShadowToast.getTextOfLatestToast());
        assertEquals("new1", stored("Anna").password);
    }

    @Test
    public void changedPasswordOutlastsLiveSupportRegistrationAndTheNextProfileSave() throws Exception {
        TabsActivity tabs = openMore("kiwi7");
        click(tabs, R.id.profileItem);
        click(tabs, R.id.changePasswordItem);
        ((EditText) tabs.findViewById(R.id.oldPasswordEditText)).setText("kiwi7");
        ((EditText) tabs.findViewById(R.id.newPasswordEditText)).setText("mango3");
        ((EditText) tabs.findViewById(R.id.conformPasswordEditText)).setText("mango3");
        click(tabs, R.id.saveButton);
        // Back leaves the change-password screen, and idling lets the More tab return.
        tabs.onBackPressed();
        idle();

        click(tabs, R.id.liveSupportItem);
        // Registering for live support must not put the earlier password back.
        click(tabs, R.id.regButton);
        assertEquals("mango3", stored("Anna").password);
        // back from the question form and from live support
        tabs.onBackPressed();
        tabs.onBackPressed();
        idle();

        click(tabs, R.id.profileItem);
        click(tabs, R.id.nextButton);
        // Saving the profile unchanged must also keep the new password "mango3".
        click(tabs, R.id.saveButton);
        assertEquals("mango3", stored("Anna").password);
    }

    @Test
    public void deleteProfileReturnsToTheListWithoutIt() throws Exception {
        TabsActivity tabs = openMore(null);
        click(tabs, R.id.profileItem);
        click(tabs, R.id.nextButton);
        click(tabs, R.id.deleteButton);
        // Deletion only happens after the confirmation dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertNull(stored("Anna"));
        assertTrue(tabs.isFinishing());
        // next fails unless the deletion started the profile list, whose adapter then holds two
        // rows.
        ProfilesActivity list = next(tabs, ProfilesActivity.class);
        assertEquals(2, ((ListView) list.findViewById(R.id.profileListView)).getAdapter().getCount());
    }

    @Test
    public void liveSupportRegistersAsksReadsAndReplies() throws Exception {
        TabsActivity tabs = openMore(null);
        click(tabs, R.id.liveSupportItem);
        ((EditText) tabs.findViewById(R.id.regEmail)).setText("anna@mail");
        click(tabs, R.id.regButton);
        assertEquals(app().getString(R.string.email_is_invalid), closeAlert());
        ((EditText) tabs.findViewById(R.id.regEmail)).setText("anna@mail.example");
        click(tabs, R.id.regButton);

        // Sending with an empty subject and question shows a toast asking for both.
        click(tabs, R.id.sendButton);
        assertEquals(app().getString(R.string.lsToastFillSubjAndQuestion), ShadowToast.getTextOfLatestToast());
        ((TextView) tabs.findViewById(R.id.subjectInput)).setText("Water");
        ((TextView) tabs.findViewById(R.id.questionInput)).setText("How do I log water?");
        click(tabs, R.id.sendButton);
        // The new-question toast shows the ticket was created, so the ticket list can be read.
        waitFor(R.string.lsToastSuccessNewQuestion);

        ListView tickets = (ListView) tabs.findViewById(R.id.lsTicketsList);
        assertEquals(1, tickets.getAdapter().getCount());
        // The ticket id from the first list row is used to read the server's comments; the first
        // comment is the question.
        String id = ((VMZendeskTicket) tickets.getAdapter().getItem(0)).identifier;
        assertEquals("How do I log water?", StubServer.helpDeskComments(id).get(0));

        // The server adds a reply, and opening the ticket loads its messages until the question
        // and the reply are both listed.
        StubServer.helpDeskReply(id, "Tap a glass on the Food tab.");
        shadowOf(tickets).performItemClick(0);
        idle();
        ListView messages = (ListView) tabs.findViewById(R.id.messageList);
        waitUntil("two messages", () -> messages.getAdapter().getCount() == 2);

        click(tabs, R.id.replyButton);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Thanks!");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(R.string.lsToastSuccessReply);
        // The reply becomes the ticket's third comment on the server, after the question and the
        // help desk's answer.
        assertEquals("Thanks!", StubServer.helpDeskComments(id).get(2));
        // each saved comment is numbered after those stored before it
        DatabaseHelper helper = OpenHelperManager.getHelper(app(), DatabaseHelper.class);
        List<String> stored = new ArrayList<String>();
        // Reading the stored comments in id order gives positions 0, 1 and 2 for question, answer
        // and reply.
        for (VMZendeskComment comment : helper.getVmZendeskCommentDao().queryBuilder().orderBy("id", true).query()) {
            stored.add(comment.position + " " + comment.text);
        }
        OpenHelperManager.releaseHelper();
        assertEquals(Arrays.asList("0 How do I log water?", "1 Tap a glass on the Food tab.", "2 Thanks!"), stored);
    }

    @Test
    public void liveSupportRegistersTheProfilesEmailWithAnUpperCaseDomain() throws Exception {
        // An email whose domain is upper case is expected to be accepted.
        TabsActivity tabs = openMore(null, "anna@mail.EXAMPLE");
        click(tabs, R.id.liveSupportItem);
        click(tabs, R.id.regButton);
        // Registration raises no alert, and the email is stored with its case unchanged.
        assertNull(closeAlert());
        assertEquals("anna@mail.EXAMPLE", stored("Anna").liveSupportEmail);
    }

    @Test
    public void logoutClearsSessionsAndReturnsToTheList() throws Exception {
        TabsActivity tabs = openMore(null);
        // Logout waits for its confirmation dialog before doing anything.
        click(tabs, R.id.logoutButton);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // After logout, the profile id read from the default preferences is 0.
        assertEquals(0, PreferenceUtils.readProfileId(PreferenceManager.getDefaultSharedPreferences(app())));
        assertTrue(tabs.isFinishing());
        // next fails unless logout started the profile list.
        next(tabs, ProfilesActivity.class);
    }

    /**
     * Resolves the string resource first, then polls until the latest toast has exactly that text;
     * the same text names the wait.
     */
    private static void waitFor(int toast) throws Exception {
        String expected = app().getString(toast);
        waitUntil(expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }
}
