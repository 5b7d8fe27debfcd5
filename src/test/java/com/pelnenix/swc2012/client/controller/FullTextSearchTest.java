/*
 * Tests the Search launch item from end to end. Tapping it opens a search dialog, and submitting a
 * query through the dialog's SearchView makes the home screen start the results list. The test
 * checks the result rows and the detail Intent that a result tap starts. Robolectric does not
 * resolve searchable configurations, so the class registers SearchService as a shadow through
 * @Config. The shadow reads the searchable meta-data from the manifest, and the SearchView needs
 * it to submit queries.
 */
package com.pelnenix.swc2012.client.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@Config(shadows = FullTextSearchTest.SearchService.class)
public class FullTextSearchTest extends AppHost {

    /**
     * Android's search service, which Robolectric leaves out: it finds the activity's searchable
     * configuration from the manifest (its own, else the app's default searchable activity).
     */
    @Implements(SearchManager.class)
    public static class SearchService {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName component) throws Exception {
            PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
            ActivityInfo activity = packages.getActivityInfo(component, PackageManager.GET_META_DATA);
            // metaData is null when the activity declares no meta-data at all, so that case also
            // falls back to the default.
            if (activity.metaData == null || !activity.metaData.containsKey("android.app.searchable")) {
                Bundle app = packages.getApplicationInfo(component.getPackageName(), PackageManager.GET_META_DATA).metaData;
                String searchable = app.getString("android.app.default_searchable");
                // A name starting with "." is relative to the package: ".Search" in package "a.b"
                // becomes "a.b.Search". Any other name is used as given.
                activity = packages.getActivityInfo(new ComponentName(component.getPackageName(),
                        searchable.startsWith(".") ? component.getPackageName() + searchable : searchable),
                        PackageManager.GET_META_DATA);
            }
            return SearchableInfo.getActivityMetaData(RuntimeEnvironment.getApplication(), activity, 0);
        }
    }

    /**
     * Searches depth first and returns the first SearchView found, or null. The loop condition
     * stops at once for a view that is not a ViewGroup.
     */
    static SearchView searchViewIn(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theSearchLaunchItemListsTheMatchesAndATapOpensTheDetail() {
        HomeController home = startToHome();
        findText(home.getWindow().getDecorView(), "Search").performClick();
        // Lets the main looper show the dialog that the tap posted, so it is the latest dialog
        // when the next line reads it.
        shadowOf(Looper.getMainLooper()).idle();
        // Passing true submits the query as well as setting it, which is what starts the results
        // screen.
        searchViewIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setQuery("sync", true);

        FullTextSearchListController results = open(home);
        assertEquals("Search", ListTest.titleOf(results));
        // The matches come from several tables: a person, an organisation and a session.
        assertEquals(Arrays.asList("Brooks, Ada", "Northwind Systems", "Offline-first Mobile Apps"),
                ListTest.rows(ListTest.listOf(results)));

        Intent detail = ListTest.tapRow(results, "Northwind Systems");
        assertEquals(DetailController.class.getName(), detail.getComponent().getClassName());
        assertEquals("organizations", detail.getStringExtra("tableName"));
        assertEquals("org0000001", detail.getStringExtra("oid"));
    }
}
