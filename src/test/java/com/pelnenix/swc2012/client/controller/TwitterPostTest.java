/*
 * Runs the tweet screen against the test server through a failed login, a retry, a successful
 * login, an over-long tweet and a new process. Login happens in a dialog over the screen; a
 * failure replaces it with a retry dialog whose positive button shows the same login dialog again.
 * A sent tweet is cut to 140 characters and the screen finishes. After a new process the home feed
 * lists the tweet and the screen name still shows. newProcess clears the static that holds the
 * logged-in client, as a restart would.
 */
package com.pelnenix.swc2012.client.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import com.pelnenix.swc2012.client.model.AppSetting;
import com.pelnenix.swc2012.client.model.social.TwitterEngine;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TwitterPostTest extends AppHost {

    @Test
    public void loginThenTweetWithTheEventHashtag() throws Exception {
        newProcess();
        HomeController home = startToHome();
        TwitterPostController post = tapLaunchItem(home, "Tweet");
        EditText tweet = (EditText) post.findViewById(R.id.tweet_area);
        // The text area opens already filled with the event hashtag.
        assertEquals("Hello from #swc2012", tweet.getText().toString());

        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        logIn(login, "swc2012", "wrong");
        // The login answer arrives asynchronously, so this waits for a dialog other than the login
        // one instead of idling once.
        waitFor(() -> ShadowDialog.getLatestDialog() != login);
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(post.getString(R.string.twitter_retry_authenticate_dialog),
                shadowOf(failed).getMessage().toString());
        assertNull(AppSetting.settingValueForName("twitterAccessToken"));
        click(failed, DialogInterface.BUTTON_POSITIVE);
        // Retrying shows the original login dialog object again rather than a new dialog.
        assertSame(login, ShadowDialog.getLatestDialog());
        assertTrue(login.isShowing());

        logIn(login, "swc2012", "conference");
        waitFor(() -> "Logged in to Twitter.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isShowing());
        assertNotNull(AppSetting.settingValueForName("twitterAccessToken"));
        assertEquals("@swc2012", ((TextView) post.findViewById(R.id.tweet_screen_name)).getText().toString());
        assertEquals("Logged in to Twitter.", ShadowToast.getTextOfLatestToast());

        // The text is 20 + 4 × 41 = 184 characters, so only its first 140 should reach the server.
        String text = "Hello from #swc2012 " + "and a very long story about the keynote. ".repeat(4);
        tweet.setText(text);
        post.findViewById(R.id.tweet_send).performClick();
        waitFor(post::isFinishing);
        assertEquals("Tweet sent.", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> tweets = server().rows("tweets");
        // The sent tweet is expected as the last row of the server's tweets table.
        Map<String, Object> sent = tweets.get(tweets.size() - 1);
        assertEquals(text.substring(0, 140), sent.get("text"));
        assertEquals("swc2012", sent.get("from_user"));

        newProcess();
        home = startToHome();
        ListView feed = (ListView) home.findViewById(android.R.id.list);
        // The feed fills asynchronously; once at least three cells exist, the first one must show
        // the tweet just sent.
        waitFor(() -> feed.getChildCount() >= 3);
        assertEquals(text.substring(0, 140), ((TextView) feed.getChildAt(0)
                .findViewById(R.id.view_twitter_cell_tweet)).getText().toString());
        post = tapLaunchItem(home, "Tweet");
        assertEquals("@swc2012", ((TextView) post.findViewById(R.id.tweet_screen_name)).getText().toString());
    }

    private static void logIn(AlertDialog login, String user, String password) {
        ((EditText) login.findViewById(R.id.twitter_login)).setText(user);
        ((EditText) login.findViewById(R.id.twitter_password)).setText(password);
        click(login, DialogInterface.BUTTON_POSITIVE);
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work a dialog button posts before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new process: TwitterEngine keeps its logged-in Twitter in a static. */
    private static void newProcess() throws Exception {
        // The field is private and static, so it is reached by reflection and set to null on the
        // class itself.
        Field authenticated = TwitterEngine.class.getDeclaredField("_authenticatedTwitter");
        authenticated.setAccessible(true);
        authenticated.set(null, null);
    }
}
