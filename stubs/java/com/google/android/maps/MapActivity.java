// Stand-in for the Google Maps v1 add-on (retired, served by no registry): the activity base
// that a screen holding a MapView extends.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    /** Whether the map shows a route; the subclass answers. */
    protected abstract boolean isRouteDisplayed();
}
