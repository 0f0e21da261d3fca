/*
 * Runs the sharing screens under Robolectric against a stub server, with one listener registered
 * on both FacebookEvents and TwitterEvents. Each test starts a share screen the way callers do,
 * through ActivityStarter from a plain Activity. It picks up the started intent, opens the screen
 * with a controller and clicks post. It then waits on the listener's latch for "published" or
 * "failed". Facebook posts are checked through the files written into the folder named by the
 * facebook.posts property. Twitter posts are checked through the stub's recorded statuses and the
 * browser intent for the authorization page. Every controller opened is destroyed in tearDown.
 */
package com.soldaria.caloriecounter.share;

import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.idle;
import static com.soldaria.caloriecounter.ui.profile.ProfileScreens.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.caloriecounter.R;
import com.soldaria.caloriecounter.share.facebook.FacebookActivity;
import com.soldaria.caloriecounter.share.facebook.FacebookEvents;
import com.soldaria.caloriecounter.share.twitter.TwitterActivity;
import com.soldaria.caloriecounter.share.twitter.TwitterEvents;
import com.soldaria.caloriecounter.share.twitter.TwitterSessionStore;
import com.soldaria.stubs.StubServer;
import com.soldaria.caloriecounter.util.ActivityStarter;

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

import twitter4j.auth.AccessToken;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Sharing jobs: Facebook link and picture posts, Twitter status updates. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    /**
     * A fresh folder for each test, removed afterwards, so post numbering starts at 1 in every
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set as the facebook.posts system property before any screen opens; post(n) reads post-n.txt
     * from here.
     */
    private File posts;
    /**
     * One instance per test, so its single-count latch is still fresh when the test starts.
     */
    private final Heard heard = new Heard();
    /** Share screens opened by a test; destroyed after it so they give back the database helper. */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /** Listener as the food, activities and chart screens register it; counts down once. */
    static class Heard implements PostListener {
        /**
         * Counts down on the first event only; a later event still overwrites result but cannot
         * release the latch again.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile because the poster's thread writes it while the test thread reads it.
         */
        volatile String result;

        public void onPostPublished() {
            result = "published";
            done.countDown();
        }

        public void onPostPublishingFailed() {
            result = "failed";
            done.countDown();
        }

        /**
         * Gives up after 10 seconds and returns whatever is set, which is null if nothing was
         * heard, so a missing event fails the assertion instead of hanging.
         */
        String await() throws InterruptedException {
            done.await(10, TimeUnit.SECONDS);
            return result;
        }
    }

    @BeforeClass
    public static void stubs() {
        // Starts once for the whole class; every test relies on the stub answering Facebook and
        // Twitter calls.
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        posts = tmp.newFolder("facebook-posts");
        System.setProperty("facebook.posts", posts.getPath());
        // Registered before any screen opens so no event is missed; tearDown removes the same
        // instance from both sources.
        FacebookEvents.addPostListener(heard);
        TwitterEvents.addPostListener(heard);
    }

    @After
    public void tearDown() {
        FacebookEvents.removePostListener(heard);
        TwitterEvents.removePostListener(heard);
        for (ActivityController<?> controller : opened) {
            // Takes each screen through pause, stop and destroy, the reverse of what setup ran, so
            // destruction happens even when an assertion failed.
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        // setup() runs create, start, post-create, resume and makes the screen visible, so its
        // views can be found and clicked at once.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** Starts the share screen the way the calling screens do, through ActivityStarter. */
    private static Intent started(Activity caller) {
        // Returns the intent ActivityStarter queued on the caller and removes it from the queue,
        // so the next call yields the next start, or null if there is none.
        return shadowOf(caller).getNextStartedActivity();
    }

    private List<String> post(int n) throws Exception {
        // Lines are read as UTF-8; the first holds the request line and the rest hold key=value
        // pairs, as the assertions below expect.
        return Files.readAllLines(new File(posts, "post-" + n + ".txt").toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void facebookMessageWithLinkIsPostedAndHeard() throws Exception {
        Activity main = Robolectric.setupActivity(Activity.class);
        ActivityStarter.startFacebookActivity(main, "Ate 1800 of 2000 kcal today",
                "http://caloriecounter.example/", "Calorie counter", "Counts what you eat");
        FacebookActivity share = open(FacebookActivity.class, started(main)).get();

        EditText message = (EditText) share.findViewById(R.id.message);
        assertEquals("Ate 1800 of 2000 kcal today", message.getText().toString());
        assertEquals("Calorie counter", ((TextView) share.findViewById(R.id.link_name)).getText().toString());
        assertEquals(View.VISIBLE, share.findViewById(R.id.link_description).getVisibility());
        // With no picture given, the link fields show and the photo preview stays hidden.
        assertEquals(View.GONE, share.findViewById(R.id.photoPreview).getVisibility());

        // The edited text, not the original extra, is what must reach the post file.
        message.setText("Ate 1800 of 2000 kcal today, and ran");
        share.findViewById(R.id.button_post).performClick();

        assertEquals("published", heard.await());
        // A published post finishes the screen.
        assertTrue(share.isFinishing());
        List<String> post = post(1);
        assertEquals("POST me/feed", post.get(0));
        assertTrue(post.contains("message=Ate 1800 of 2000 kcal today, and ran"));
        assertTrue(post.contains("link=http://caloriecounter.example/"));
        assertTrue(post.contains("name=Calorie counter"));
        assertTrue(post.contains("description=Counts what you eat"));
    }

    @Test
    public void facebookPictureIsPostedWithItsCaption() throws Exception {
        File photo = new File(tmp.newFolder("images"), "photo 1.png");
        FileOutputStream out = new FileOutputStream(photo);
        // An 8 by 8 bitmap is enough for a readable PNG; PNG is lossless, so the quality value 0
        // is ignored. The file name has a space and is passed unencoded in the file URI.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, out);
        out.close();

        Activity main = Robolectric.setupActivity(Activity.class);
        // The two-argument form takes a picture URI and a caption, which switches the screen into
        // picture mode.
        ActivityStarter.startFacebookActivity(main, "file://" + photo.getPath(), "17.12.26 09:30");
        FacebookActivity share = open(FacebookActivity.class, started(main)).get();

        ImageView preview = (ImageView) share.findViewById(R.id.photoPreview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertTrue(preview.getDrawable() != null);
        assertEquals(View.GONE, share.findViewById(R.id.link_name).getVisibility());

        share.findViewById(R.id.button_post).performClick();

        assertEquals("published", heard.await());
        List<String> post = post(1);
        assertEquals("POST me/photos", post.get(0));
        assertTrue(post.contains("caption=17.12.26 09:30"));
        assertTrue(post.contains("picture=post-1.picture"));
        // The picture file in the posts folder must hold the exact bytes of the source image.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(posts, "post-1.picture").toPath()));
    }

    @Test
    public void facebookPictureThatCannotBeReadIsHeardAsFailed() throws Exception {
        Activity main = Robolectric.setupActivity(Activity.class);
        // This file is never created, so reading the picture fails when post is clicked.
        ActivityStarter.startFacebookActivity(main, "file://" + new File(tmp.getRoot(), "gone.png").getPath(), "caption");
        FacebookActivity share = open(FacebookActivity.class, started(main)).get();

        share.findViewById(R.id.button_post).performClick();

        assertEquals("failed", heard.await());
        // A failed post writes no post file.
        assertFalse(new File(posts, "post-1.txt").exists());
    }

    /** Waits for the screen to open a page in the browser (posted from twitter4j's thread). */
    private static Intent browserOpenedBy(Activity activity) throws Exception {
        // A one-slot array lets the lambda store the intent it finds, since a local variable it
        // captures cannot be reassigned.
        Intent[] opened = new Intent[1];
        waitUntil("a page opened", () -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return opened[0];
    }

    /** What the browser does: load the authorization page and follow it to the app's callback. */
    private static Intent callbackOf(Intent page) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(page.getDataString()).openConnection();
        // Redirects are not followed, so the 302 and its Location header stay visible to the test.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        // The Location target becomes a VIEW intent, the way a browser would hand the callback
        // back to the app.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(connection.getHeaderField("Location")));
    }

    @Test
    public void twitterStatusIsUpdatedAfterSignInAndARefusedOneFails() throws Exception {
        Activity main = Robolectric.setupActivity(Activity.class);
        ActivityStarter.starTwitterActivity(main, "Burned 420 kcal today");
        ActivityController<TwitterActivity> controller = open(TwitterActivity.class, started(main));
        TwitterActivity share = controller.get();
        assertEquals("Burned 420 kcal today",
                ((TextView) share.findViewById(R.id.message)).getText().toString());

        share.findViewById(R.id.button_post).performClick();
        Intent page = browserOpenedBy(share);
        // The authorization page must come from the stub host and carry an oauth_token, or
        // callbackOf cannot follow it.
        assertTrue(page.getDataString().startsWith("http://api.twitter.com/oauth/authorize?oauth_token="));
        // Delivers the callback through newIntent, which reaches the running screen's onNewIntent.
        controller.newIntent(callbackOf(page));

        assertEquals("published", heard.await());
        assertTrue(StubServer.twitterStatuses().contains("Burned 420 kcal today"));
        // Runs the main looper's queued tasks first, because finishing is posted there after the
        // event fires.
        idle();
        assertTrue(share.isFinishing());

        // signed in now: the stored token is used, and the stand-in refuses an empty status
        Heard second = new Heard();
        TwitterEvents.addPostListener(second);
        try {
            // An empty status, which the stub refuses; no browser step is expected because the
            // first sign-in left a stored token.
            ActivityStarter.starTwitterActivity(main, "");
            TwitterActivity empty = open(TwitterActivity.class, started(main)).get();
            empty.findViewById(R.id.button_post).performClick();
            assertEquals("failed", second.await());
        } finally {
            TwitterEvents.removePostListener(second);
        }
    }

    /** A stored token that the server no longer accepts fails the post once; the next post signs in. */
    @Test
    public void aRevokedTwitterTokenIsDroppedSoTheNextPostSignsIn() throws Exception {
        Activity main = Robolectric.setupActivity(Activity.class);
        // Stored before the screen opens, so the first post uses this token instead of signing in.
        TwitterSessionStore.save(new AccessToken("revoked-token", "revoked-secret"), main);
        ActivityStarter.starTwitterActivity(main, "Burned 300 kcal today");
        open(TwitterActivity.class, started(main)).get().findViewById(R.id.button_post).performClick();
        // The stub rejects the stored token, and the post is heard as failed.
        assertEquals("failed", heard.await());

        ActivityStarter.starTwitterActivity(main, "Burned 300 kcal today");
        TwitterActivity again = open(TwitterActivity.class, started(main)).get();
        again.findViewById(R.id.button_post).performClick();
        // Opening the authorization page again shows that the rejected token was dropped from the
        // store.
        assertTrue(browserOpenedBy(again).getDataString().startsWith("http://api.twitter.com/oauth/authorize?"));
    }
}
