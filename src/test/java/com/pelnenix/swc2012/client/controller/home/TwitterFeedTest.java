/*
 * Robolectric tests of the tweet feed in the home screen's notification fragment. With the bundled
 * query, the area is shown and lists the event's tweets. With an empty defaultTwitterQuery and the
 * feed enabled, the adapter still fills with the followed account's tweets, but the area is GONE.
 * Rows are compared as pairs of user/date line and tweet text, and only the last four strings, the
 * two oldest tweets, are compared.
 */
package com.pelnenix.swc2012.client.controller.home;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class TwitterFeedTest extends AppHost {

    @Test
    public void homeListsTheTweetsOfTheEventQuery() {
        HomeController home = startToHome();
        View area = home.getSupportFragmentManager().findFragmentById(R.id.notificationActivity).getView();
        ListView feed = (ListView) area.findViewById(android.R.id.list);
        // getChildCount counts rows actually laid out, which is only possible here because the
        // area is visible.
        waitFor(() -> feed.getChildCount() >= 2);

        assertEquals(View.VISIBLE, area.getVisibility());
        assertEquals(List.of("noradev  14 May", "Great opening keynote by Ada Brooks #swc2012",
                "swc2012  13 May", "Registration opens tomorrow at 8:00. See you in Portland! #swc2012"), oldest(rows(feed)));
    }

    @Test
    public void withoutAQueryItFollowsTheUserAndOnlyOneShowsIt() throws Exception {
        // The settings are changed after the splash is launched but before home is opened, so they
        // are in place when home builds its fragment.
        SplashController splash = launch(launcherIntent());
        setSetting("defaultTwitterQuery", "");
        setSetting("homeNotificationFeedEnabled", "true");
        HomeController home = open(splash);
        View area = home.getSupportFragmentManager().findFragmentById(R.id.notificationActivity).getView();
        ListView feed = (ListView) area.findViewById(android.R.id.list);
        // The area is GONE and lays out no rows, so the adapter's count is watched instead of the
        // list's children.
        waitFor(() -> feed.getAdapter().getCount() >= 2);

        assertEquals(View.GONE, area.getVisibility());
        assertEquals(List.of("swc2012  14 May", "Web Performance Basics moves to Hall A, same time.",
                "swc2012  13 May", "Registration opens tomorrow at 8:00. See you in Portland! #swc2012"), oldest(rows(feed)));
    }

    /** The run's other tests may have tweeted: the bundled tweets are the oldest. */
    private static List<String> oldest(List<String> rows) {
        // Each row contributes two strings, so the last four are the last two rows. For example, 6
        // strings give subList(2, 6); fewer than four throws.
        return rows.subList(rows.size() - 4, rows.size());
    }

    /** The rows the feed's adapter gives its list (laid out only while the feed shows). */
    private static List<String> rows(ListView feed) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for every position, so rows
            // can be read even when the list lays none out.
            View row = feed.getAdapter().getView(i, null, feed);
            rows.add(((TextView) row.findViewById(R.id.view_twitter_cell_userName)).getText().toString());
            rows.add(((TextView) row.findViewById(R.id.view_twitter_cell_tweet)).getText().toString());
        }
        return rows;
    }
}
