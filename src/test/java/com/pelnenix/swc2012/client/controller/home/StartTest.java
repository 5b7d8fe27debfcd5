package com.pelnenix.swc2012.client.controller.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.ApplicationDelegate;
import java.util.TimeZone;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppHost {

    @Test
    public void launcherShowsTheSplash() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ApplicationDelegate);
        assertEquals("UTC", TimeZone.getDefault().getID());
        SplashController splash = Robolectric.buildActivity(SplashController.class, launcherIntent()).create().get();
        assertNotNull(splash.findViewById(R.id.layout_splash));
    }
}
