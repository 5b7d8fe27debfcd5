package com.pelnenix.swc2012;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import com.pelnenix.swc2012.client.model.Event;
import org.junit.Test;

/**
 * Starts the program as its host would: the server stand-in, then the launcher's SplashController
 * under Robolectric until startup opens the home screen, and prints what the home screen shows.
 * Run it with: mvn -B test -Dtest=StartExample
 */
public class StartExample extends AppHost {

    @Test
    public void start() {
        System.out.println("Server stand-in at " + server().getBaseUrl());
        HomeController home = startToHome();
        System.out.println("Home screen of " + Event.getSelectedEvent().getName() + ":");
        print(home.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == R.id.launch_button) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
