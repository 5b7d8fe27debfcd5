/*
 * Tests the My Card form. Saving needs an e-mail address or a display name: with only a first
 * name, the form shows a toast, stores nothing and stays open. Once a padded e-mail address and an
 * organisation are added, saving stores the trimmed values as the user's own contact and closes
 * the form. Reopening the form fills it in from that stored record.
 */
package com.pelnenix.swc2012.client.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import com.pelnenix.swc2012.AppHost;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.controller.home.HomeController;
import com.pelnenix.swc2012.client.model.Contact;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EditContactTest extends AppHost {

    /**
     * Casts to EditText, so an id from another view type fails with an exception.
     */
    static EditText field(EditContactController form, int id) {
        return (EditText) form.findViewById(id);
    }

    @Test
    public void myCardNeedsAnEmailOrDisplayNameAndIsSavedAsMine() {
        HomeController home = startToHome();
        EditContactController form = tapLaunchItem(home, "My Card");
        assertEquals("Edit contact info", ListTest.titleOf(form));
        assertEquals("", field(form, R.id.edit_contact_display_name).getText().toString());

        field(form, R.id.edit_contact_first_name).setText("Hana");
        form.findViewById(R.id.edit_contact_save).performClick();
        assertEquals("Please enter an e-mail address or a display name.", ShadowToast.getTextOfLatestToast());
        // Nothing is stored by the rejected save, so the user still has no contact record.
        assertNull(Contact.fetchMyContactInfo());
        assertFalse(form.isFinishing());

        // The spaces around the address test the trimming, which the stored value checked below
        // confirms.
        field(form, R.id.edit_contact_email_one).setText(" hana@northwind.example ");
        field(form, R.id.edit_contact_organization_name).setText("Northwind Systems");
        form.findViewById(R.id.edit_contact_save).performClick();
        assertEquals("Contact saved.", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        Contact mine = Contact.fetchMyContactInfo();
        assertEquals("hana@northwind.example", mine.getEmailOne());
        assertEquals("Hana", mine.getFirstName());
        assertEquals("Northwind Systems", mine.getOrganizationName());

        // The same home screen opens the form a second time; the fields come back filled from the
        // stored contact.
        EditContactController again = tapLaunchItem(home, "My Card");
        assertEquals("hana@northwind.example", field(again, R.id.edit_contact_email_one).getText().toString());
        assertEquals("Hana", field(again, R.id.edit_contact_first_name).getText().toString());
    }
}
