/*
 * Checks that the Feedback launch item finishes at once and starts a chooser wrapping a send
 * intent whose recipient, subject and body come from the item's mail URL.
 */
package com.pelnenix.swc2012.client.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.pelnenix.swc2012.AppHost;
import org.junit.Test;

public class MailDispatchTest extends AppHost {

    @Test
    public void feedbackHandsTheMailFromTheUrlToAMailApp() {
        MailDispatchHelper mail = tapLaunchItem(startToHome(), "Feedback");
        // Finishing is checked before the started intent, since the helper only hands off to a
        // mail app.
        assertTrue(mail.isFinishing());

        Intent chooser = shadowOf(mail).getNextStartedActivity();
        // A chooser wraps the send intent, which is read from its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[] {"feedback@swc2012.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("SWC 2012 feedback", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Tell us what you think.", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
