/*
 * Exercises the favorite star on list rows and detail pages, and the Favorites list that shows the
 * starred items. One test stars and unstars from a session detail, a session row, the Favorites
 * list and a flat list opened by URL, and checks the database and the list after each step.
 * Another turns favorites off and checks that no star shows. The two row helpers are shared with
 * other tests in the package.
 */
package com.pelnenix.swc2012.client.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.controller.DetailController;
import com.pelnenix.swc2012.client.controller.ListController;
import com.pelnenix.swc2012.client.controller.ListTest;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import com.pelnenix.swc2012.client.model.Favorite;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FavoriteTest extends AppHost {

    /** The row on screen that shows this text. */
    static View rowShowing(ListView list, String text) {
        // Only child views currently laid out are searched, so a row scrolled off screen is not
        // found and the method throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * The click goes to the surrounding area while the checkbox in the same row is returned, so
     * callers read the state the click produced.
     */
    static CheckBox tapStar(ListView list, String text) {
        View row = rowShowing(list, text);
        row.findViewById(R.id.favorite_button_area).performClick();
        return (CheckBox) row.findViewById(R.id.favorite_button);
    }

    @Test
    public void theStarOnAListRowAndOnADetailPageAddsAndRemovesTheFavorite() {
        HomeController home = startToHome();
        ListController sessions = tapLaunchItem(home, "Sessions");
        ListTest.tapRow(sessions, "Opening Keynote");
        // The detail screen started from the tapped row; its star begins unchecked, so this
        // session is not yet a favorite.
        CheckBox detailStar = (CheckBox) open(sessions).findViewById(R.id.favorite_button);
        assertFalse(detailStar.isChecked());
        detailStar.performClick();
        assertTrue(detailStar.isChecked());
        assertTrue(tapStar(ListTest.listOf(sessions), "Registration Open").isChecked());

        findText(home.getWindow().getDecorView(), "Favorites").performClick();
        // The Favorites screen is built from the intent home started, giving a controller whose
        // lifecycle the test can drive below.
        ActivityController<ListController> favorites =
                Robolectric.buildActivity(ListController.class, shadowOf(home).getNextStartedActivity()).setup();
        // Rows list as "title | start time"; the two items starred above are both shown.
        assertEquals(Arrays.asList("Opening Keynote | 2012-05-14 09:00:00", "Registration Open | 2012-05-14 08:00:00"),
                ListTest.rows(ListTest.listOf(favorites.get())));

        ListTest.tapRow(favorites.get(), "Opening Keynote");
        favorites.pause().stop();
        detailStar = (CheckBox) open(favorites.get()).findViewById(R.id.favorite_button);
        assertTrue(detailStar.isChecked());
        detailStar.performClick();
        assertFalse(detailStar.isChecked());
        assertNull(Favorite.favoriteWithTableNameAndEntityOid("activities", "act0000001"));
        favorites.restart().resume();
        ListView favoriteList = ListTest.listOf(favorites.get());
        assertEquals(Arrays.asList("Registration Open | 2012-05-14 08:00:00"), ListTest.rows(favoriteList));

        // Unstarring from a list row also deletes the stored favorite.
        assertFalse(tapStar(favoriteList, "Registration Open").isChecked());
        assertNull(Favorite.favoriteWithTableNameAndEntityOid("activities", "act0000006"));

        // A list opened by URL with cellFavoriting=1 gets stars even without the launch item's
        // setup.
        ListView flat = ListTest.listOf(ListTest.openUrl(home, "nx://list/?tableName=v_activities"
                + "&displayTitleFieldName=name&displaySubtitleFieldName=location_name&cellFavoriting=1"));
        assertTrue(tapStar(flat, "Closing Keynote").isChecked());
        View redrawn = null;
        // Views are built fresh from the adapter until one shows the title, so the checked state
        // must come from stored data, not from the clicked view.
        for (int i = 0; redrawn == null; i++) {
            View row = flat.getAdapter().getView(i, null, flat);
            redrawn = findText(row, "Closing Keynote") != null ? row : null;
        }
        assertTrue(((CheckBox) redrawn.findViewById(R.id.favorite_button)).isChecked());
    }

    @Test
    public void withFavoritesDisabledNoStarShows() throws Exception {
        HomeController home = startToHome();
        // The setting is changed after home starts; lists and detail screens opened afterwards
        // must hide the star, GONE on a row and INVISIBLE on the detail page.
        setSetting("favoritesEnabled", "0");
        View row = rowShowing(ListTest.listOf(tapLaunchItem(home, "Sessions")), "Opening Keynote");
        assertEquals(View.GONE, row.findViewById(R.id.favorite_button_area).getVisibility());
        DetailController sponsor = tapLaunchItem(home, "Sponsor");
        assertEquals(View.INVISIBLE, sponsor.findViewById(R.id.favorite_button).getVisibility());
    }
}
