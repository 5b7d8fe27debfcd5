/*
 * Checks the list behind the Info launch item: its title, every row label in display order, and
 * that tapping a row starts the screen for that row's target with the identifying extras.
 */
package com.pelnenix.swc2012.client.controller;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.pelnenix.swc2012.AppHost;
import java.util.Arrays;
import org.junit.Test;

public class CustomListTest extends AppHost {

    @Test
    public void itemsInOrderWithTheInlineListExpandedAndATapOpensTheItemsUrl() {
        CustomListController info = tapLaunchItem(startToHome(), "Info");
        assertEquals("Info", ListTest.titleOf(info));
        assertEquals(Arrays.asList("Venue", "About this app", "Call the help desk", "Conference website",
                "Saved contacts", "Northwind Systems"), ListTest.rows(ListTest.listOf(info)));

        // ListTest.tapRow hands back the Intent the row tap started, so only the target class and
        // extras are checked here, without building that screen.
        Intent venue = ListTest.tapRow(info, "Venue");
        assertEquals(StaticHtmlController.class.getName(), venue.getComponent().getClassName());
        assertEquals("events/swc2012evt/templates/html/venue.html", venue.getStringExtra("templatePath"));

        // A sponsor row opens the generic detail screen, keyed by the organisation's oid.
        Intent sponsor = ListTest.tapRow(info, "Northwind Systems");
        assertEquals(DetailController.class.getName(), sponsor.getComponent().getClassName());
        assertEquals("org0000001", sponsor.getStringExtra("oid"));
    }
}
