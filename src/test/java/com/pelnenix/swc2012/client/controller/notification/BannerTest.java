/*
 * Checks that the banner on the Sessions list changes between banners and that tapping it starts a
 * detail screen for whichever banner is showing. The test waits for the first image, then taps
 * repeatedly and collects each opened target as "table/oid" until two distinct targets have been
 * seen or two minutes pass.
 */
package com.pelnenix.swc2012.client.controller.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.controller.ListController;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

public class BannerTest extends AppHost {

    @Test
    public void theBannersRotateOnAListAndATapOpensTheBannersUrlOrDetail() throws Exception {
        ListController sessions = tapLaunchItem(startToHome(), "Sessions");
        ImageSwitcher banner = (ImageSwitcher) sessions.findViewById(R.id.banner_view);
        // Tapping before an image is drawn would have no banner to open, so the loop starts only
        // once the current view shows a drawable.
        waitFor(() -> banner.getCurrentView() != null && ((ImageView) banner.getCurrentView()).getDrawable() != null);

        // A banner shows for six seconds, the next one is drawn at random: tap until both have shown.
        Set<String> opened = new HashSet<String>();
        // A time cap ends the loop if the second banner never comes up; the final assertion then
        // fails.
        long end = System.currentTimeMillis() + 120000;
        while (opened.size() < 2 && System.currentTimeMillis() < end) {
            banner.performClick();
            // Every tap must start an activity; keying by table and oid lets repeated taps on the
            // same banner count once.
            Intent detail = shadowOf(sessions).getNextStartedActivity();
            assertNotNull(detail);
            opened.add(detail.getStringExtra("tableName") + "/" + detail.getStringExtra("oid"));
            // The sleep lets real time pass and the idle runs any tasks queued on the main looper,
            // so scheduled work can move on between taps.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The set must match exactly, so an unexpected target fails the test even if two targets
        // were found.
        assertEquals(new HashSet<String>(Arrays.asList("organizations/org0000001", "activities/act0000005")), opened);
    }
}
