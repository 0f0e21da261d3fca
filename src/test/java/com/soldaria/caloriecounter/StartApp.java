/*
 * Works as a launcher in the form of one test. It starts StubServer, opens the profile list, and
 * follows the branch named by the screen property using the same clicks and form entries a user
 * would. It then prints the final activity through ScreenText, including a showing dialog.
 */
package com.soldaria.caloriecounter;

import android.app.Activity;
import android.widget.ListView;

import com.soldaria.caloriecounter.ui.TabsActivity;
import com.soldaria.caloriecounter.ui.profile.LoginActivity;
import com.soldaria.caloriecounter.ui.profile.NewProfileActivity;
import com.soldaria.caloriecounter.ui.profile.ProfileScreens;
import com.soldaria.caloriecounter.ui.profile.ProfilesActivity;
import com.soldaria.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): opens the launcher activity under Robolectric with the stand-in
 * server up, as a user opens the app, and prints what the screen shows. -Dscreen names a later
 * screen, reached through the screens before it: new-profile, new-profile-ex, tabs, login.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        // An empty value stays on the profile list.
        String screen = System.getProperty("screen", "");
        ProfilesActivity list = ProfileScreens.launch();
        Activity shown = list;
        if (screen.equals("new-profile") || screen.equals("new-profile-ex")) {
            // Clicks the row whose text is the add-new-profile string.
            ProfileScreens.clickRow((ListView) list.findViewById(R.id.profileListView),
                    list.getString(R.string.addNewProfile));
            shown = ProfileScreens.next(list, NewProfileActivity.class);
            // The -ex variant also enters a name and presses next, showing the form's following
            // state.
            if (screen.equals("new-profile-ex")) {
                ProfileScreens.enter(shown, R.id.nameItem, "Demo");
                ProfileScreens.click(shown, R.id.nextButton);
            }
        } else if (screen.equals("tabs")) {
            // Creates a profile through the form and follows it to the main tabs.
            Activity form = ProfileScreens.createProfile(list, "Demo", null, null, "70", "175");
            shown = ProfileScreens.next(form, TabsActivity.class);
        } else if (screen.equals("login")) {
            // Creates a profile with the two extra fields filled. The list is then launched again,
            // and that profile's row opens LoginActivity.
            Activity form = ProfileScreens.createProfile(list, "Demo", "demo", "demo@mail.example", "70", "175");
            ProfileScreens.next(form, TabsActivity.class);
            ProfilesActivity again = ProfileScreens.launch();
            ProfileScreens.clickRow((ListView) again.findViewById(R.id.profileListView), "Demo");
            shown = ProfileScreens.next(again, LoginActivity.class);
        } else if (!screen.equals("")) {
            throw new IllegalArgumentException("unknown screen " + screen
                    + " (new-profile, new-profile-ex, tabs, login)");
        }
        // A blank line sets the dump apart from the test runner's output.
        System.out.println();
        for (String line : ScreenText.of(shown)) {
            System.out.println(line);
        }
    }
}
