/*
 * Test helper that drives the profile screens under Robolectric by tapping their own views and
 * dialogs. Each action runs the main looper afterwards, so posted work such as dialog callbacks
 * and activity starts has finished before the caller asserts. Screens are chained: a tap records
 * an intent, and next() builds the activity that intent names. createProfile strings the single
 * steps into the whole new-profile flow. releaseHelpers clears the shared database-helper count
 * that screens leave behind between tests.
 */
package com.soldaria.caloriecounter.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.util.ui.TwoLinesListItem;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Test helper: drives the start screens the way a user does, through their own views and dialogs,
 * and the taps and waits every job test shares.
 */
public final class ProfileScreens {
    private ProfileScreens() {
    }

    /**
     * Runs every task queued on the main looper so far, which is what the other helpers rely on
     * after each tap.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, so a condition that never holds fails after about 15 s
        // of polling rather than hanging the test.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                // A RuntimeException from the condition, for example a cast or lookup on a view
                // that is being replaced, is treated as not yet, and polling continues.
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException e) {
                // the screen is still changing
            }
            // Sleeps 20 ms between checks so work on other threads can progress before the looper
            // is idled again.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Builds the profile list through its full lifecycle (create, start, resume, visible) and
     * idles, so its list rows exist before the test reads them.
     */
    public static ProfilesActivity launch() {
        ProfilesActivity list = Robolectric.buildActivity(ProfilesActivity.class).setup().get();
        idle();
        return list;
    }

    /** Opens the activity the given one started last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the recorded intent, so a second call looks at a later
        // start; the class check fails fast if the tap opened a different screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Only rows that are currently laid out as children are searched, and each row must have a
     * TextView with id label; the click is delivered with the row's own position and adapter id.
     */
    public static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = (TextView) list.getChildAt(i).findViewById(R.id.label);
            if (label.getText().toString().equals(text)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Expects the item to open an AlertDialog that contains an EditText with id editText; the text
     * is confirmed through the positive button, as a user would.
     */
    public static void enter(Activity activity, int itemId, String text) {
        ((TwoLinesListItem) activity.findViewById(itemId)).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The index is the position in the list dialog the item opens, counted from 0.
     */
    public static void choose(Activity activity, int itemId, int index) {
        ((TwoLinesListItem) activity.findViewById(itemId)).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    /**
     * The month is 0-based as in Calendar, so pickDate(..., 1990, 4, 1) sets 1 May 1990.
     */
    public static void pickDate(Activity activity, int itemId, int year, int month, int day) {
        ((TwoLinesListItem) activity.findViewById(itemId)).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static void click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    /** The message of the alert now showing, which the user closes; null if none shows. */
    public static String closeAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert can be one that was already dismissed, so only a dialog that is still
        // showing counts; calling this again after a close returns null.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    /** Creates a profile through the list, the new-profile screens and the finish dialogs. */
    public static Activity createProfile(ProfilesActivity list, String name, String password, String email,
                                         String weight, String height) {
        // Rows are matched by the same string resource the list uses for its add row.
        clickRow((ListView) list.findViewById(R.id.profileListView), list.getString(R.string.addNewProfile));
        NewProfileActivity form = next(list, NewProfileActivity.class);
        enter(form, R.id.nameItem, name);
        if (password != null) {
            enter(form, R.id.passwordItem, password);
            enter(form, R.id.confirmPasswordItem, password);
        }
        if (email != null) {
            enter(form, R.id.emailItem, email);
        }
        click(form, R.id.nextButton);
        // Fills only the fields this flow needs; the other second-page choices keep the values the
        // form starts with.
        pickDate(form, R.id.birthdayItem, 1990, 4, 1);
        enter(form, R.id.weightItem, weight);
        enter(form, R.id.heightItem, height);
        click(form, R.id.finishButton);
        // The alert shown after finishing is closed without checking its message; the returned
        // form is the activity that starts the main screen, so callers pass it to next().
        closeAlert();
        return form;
    }

    /** Lets go of the database helpers the screens of a test still hold, so the next test opens its own. */
    public static void releaseHelpers() throws Exception {
        // instanceCount is a private static field of OpenHelperManager, so reflection is the way
        // to read it; since it is static it outlives a single test. Each releaseHelper call lowers
        // the count by one, and the loop stops once it reaches 0.
        Field count = OpenHelperManager.class.getDeclaredField("instanceCount");
        count.setAccessible(true);
        while (count.getInt(null) > 0) {
            OpenHelperManager.releaseHelper();
        }
    }
}
