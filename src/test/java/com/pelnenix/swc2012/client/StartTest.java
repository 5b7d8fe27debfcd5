package com.pelnenix.swc2012.client;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.controller.home.SplashController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheSplash() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ApplicationDelegate);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashController splash = Robolectric.buildActivity(SplashController.class, launch).create().get();
        assertNotNull(splash.findViewById(R.id.layout_splash));
    }
}
