/*
 * Robolectric tests that drive AdvertsActivity against StubServer and wait until the switcher has
 * a page, since pages appear only after loading. One test checks the bundled advert and the intent
 * its button starts. The other first writes a long advert into the retriever's private "adverts"
 * file and checks that the page shows its text in full.
 */
package com.soldaria.advert;

import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.stubs.StubServer;

import java.io.OutputStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Other apps: the ad server has no adverts, so the bundled advert is shown and "Get now" opens
 * its link on the ad host.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertsJobTest {

    @BeforeClass
    public static void stubs() {
        // The server is started once for the whole class.
        StubServer.start();
    }

    @Test
    public void bundledAdvertShowsWhenTheServerHasNone() throws Exception {
        // setup() runs the activity through create, start and resume.
        ActivityController<AdvertsActivity> controller = Robolectric.buildActivity(AdvertsActivity.class).setup();
        AdvertsActivity activity = controller.get();
        waitUntil("an advert", () -> findSwitcher(activity).getChildCount() > 0);
        AdvertsViewSwitcher pages = findSwitcher(activity);
        // Exactly one page is expected, the bundled one.
        assertEquals(1, pages.getChildCount());
        View page = pages.getChildAt(0);
        assertEquals("Calorie counter Pro", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.nextImg).getVisibility());
        // Confirms that the ad server's JSON endpoint was asked; on failure the message lists
        // every request made.
        assertTrue(StubServer.requests().toString(), StubServer.requests().toString().contains("ads.example/json/"));

        page.findViewById(R.id.getNowBtn).performClick();
        // getNextStartedActivity returns the intent that the click started.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://ads.example/apps/caloriecounter-pro", opened.getDataString());
    }

    @Test
    public void cachedAdvertKeepsItsRussianTextWhole() throws Exception {
        StringBuilder text = new StringBuilder();
        // The repeated piece is 43 characters and 77 bytes in UTF-8, since each Cyrillic letter
        // takes two bytes. Forty copies give 1720 characters and 3080 bytes.
        for (int i = 0; i < 40; i++) {
            text.append("Без баннеров, с диетами и всеми графиками. ");
        }
        // The private context is read by reflection so the file lands where the retriever itself
        // reads.
        Field field = AdvertsRetriever.class.getDeclaredField("mContext");
        field.setAccessible(true);
        Context files = (Context) field.get(AdvertsRetriever.getInstance(RuntimeEnvironment.getApplication()));
        try (OutputStream out = files.openFileOutput("adverts", Context.MODE_PRIVATE)) {
            // The JSON is encoded explicitly as UTF-8 so the bytes don't depend on the platform
            // charset.
            out.write(("{\"id_adblock\":\"ru\",\"adverts\":[{\"title\":\"Счётчик калорий Про\",\"text\":\""
                    + text + "\"}]}").getBytes("UTF-8"));
        }
        try {
            AdvertsActivity activity = Robolectric.buildActivity(AdvertsActivity.class).setup().get();
            waitUntil("an advert", () -> findSwitcher(activity).getChildCount() > 0);
            View page = findSwitcher(activity).getChildAt(0);
            assertEquals(text.toString(), ((TextView) page.findViewById(R.id.text)).getText().toString());
        } finally {
            // Deleted in finally so the file doesn't outlast this test, even after a failure.
            files.deleteFile("adverts");
        }
    }

    private static AdvertsViewSwitcher findSwitcher(AdvertsActivity activity) {
        // The switcher is taken to be the first child of the content view.
        return (AdvertsViewSwitcher) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
