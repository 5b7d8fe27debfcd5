/*
 * Fills a form from the device user's own contact when one exists and, on save, copies every field
 * back into it, creating a new Contact the first time. onCreate loads the contact into _contact,
 * which saveContact then fills and saves, so an existing contact is updated in place rather than
 * duplicated. All field access goes through setFieldText and fieldText, which skip null values on
 * the way in and turn blank or missing fields into null on the way out.
 */
package com.pelnenix.swc2012.client.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.model.Contact;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.StringUtility;

/**
 * The form of the device user's own contact (the "is_me" contact), reached through
 * nx://editUsersContact. An e-mail address or a display name is required to save.
 */
public class EditContactController extends AViewController {

	/**
	 * Shared by onCreate and saveContact, so a save updates the loaded contact rather than a new
	 * one.
	 */
	private Contact _contact;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_contact);

		// The title bar fragment may be absent from the layout, in which case the default title
		// stays.
		TitleBarFragment titleBar = (TitleBarFragment)getSupportFragmentManager().findFragmentById(R.id.titleBarActivity);
		if(titleBar != null) {
			titleBar.setTitleBarTitle(getString(R.string.edit_contact_info));
		}

		// Null until the user saves a contact for the first time.
		_contact = Contact.fetchMyContactInfo();
		if(_contact != null) {
			setFieldText(R.id.edit_contact_display_name, _contact.getDisplayName());
			setFieldText(R.id.edit_contact_first_name, _contact.getFirstName());
			setFieldText(R.id.edit_contact_last_name, _contact.getLastName());
			setFieldText(R.id.edit_contact_role, _contact.getTitle());
			setFieldText(R.id.edit_contact_organization_name, _contact.getOrganizationName());
			setFieldText(R.id.edit_contact_email_one, _contact.getEmailOne());
			setFieldText(R.id.edit_contact_email_two, _contact.getEmailTwo());
			setFieldText(R.id.edit_contact_phone_work, _contact.getPhoneWork());
			setFieldText(R.id.edit_contact_phone_mobile, _contact.getPhoneMobile());
			setFieldText(R.id.edit_contact_phone_other, _contact.getPhoneOther());
			setFieldText(R.id.edit_contact_phone_other_type, _contact.getPhoneOtherType());
			setFieldText(R.id.edit_contact_website, _contact.getWebsite());
			setFieldText(R.id.edit_contact_city, _contact.getCity());
			setFieldText(R.id.edit_contact_state, _contact.getState());
			setFieldText(R.id.edit_contact_zipcode, _contact.getZipcode());
		}
	}

	/**
	 * The save button's android:onClick. Saves the form as the is_me contact and closes the
	 * screen; without an e-mail address and a display name nothing is saved.
	 */
	public void saveContact(View theView) {
		String displayName = fieldText(R.id.edit_contact_display_name);
		String emailOne = fieldText(R.id.edit_contact_email_one);
		// fieldText has already trimmed both values and turned blank ones into null, so whitespace
		// alone counts as missing: a display name of "  " with an empty e-mail stops here with the
		// toast.
		if(displayName == null && emailOne == null) {
			Toast.makeText(this, R.string.message_need_email_or_display_name, Toast.LENGTH_LONG).show();
			return;
		}

		// Nothing was loaded, so a new contact is made; if its save then fails, a retry reuses
		// this same object.
		if(_contact == null) {
			_contact = new Contact();
		}
		// Every field is written, nulls included, so a field the user cleared also clears the
		// stored value.
		_contact.setDisplayName(displayName);
		_contact.setFirstName(fieldText(R.id.edit_contact_first_name));
		_contact.setLastName(fieldText(R.id.edit_contact_last_name));
		_contact.setTitle(fieldText(R.id.edit_contact_role));
		_contact.setOrganizationName(fieldText(R.id.edit_contact_organization_name));
		_contact.setEmailOne(emailOne);
		_contact.setEmailTwo(fieldText(R.id.edit_contact_email_two));
		_contact.setPhoneWork(fieldText(R.id.edit_contact_phone_work));
		_contact.setPhoneMobile(fieldText(R.id.edit_contact_phone_mobile));
		_contact.setPhoneOther(fieldText(R.id.edit_contact_phone_other));
		_contact.setPhoneOtherType(fieldText(R.id.edit_contact_phone_other_type));
		_contact.setWebsite(fieldText(R.id.edit_contact_website));
		_contact.setCity(fieldText(R.id.edit_contact_city));
		_contact.setState(fieldText(R.id.edit_contact_state));
		_contact.setZipcode(fieldText(R.id.edit_contact_zipcode));
		_contact.setIsMe(1);
		// Changed on the device, so up-sync sends it.
		_contact.setUpdatedBy("C");

		// When saving fails, no toast shows and the screen stays open with the entered text; only
		// the log records the error.
		try {
			_contact.save();
			Toast.makeText(this, R.string.message_contact_saved, Toast.LENGTH_SHORT).show();
			finish();
		} catch (Exception e) {
			CCLogger.error("EditContactController:saveContact error " + e.getMessage());
			CCLogger.trace(e);
		}
	}

	/**
	 * Leaves the field at its layout default when the contact has no value or the field is not in
	 * the layout.
	 */
	private void setFieldText(int fieldId, String value) {
		EditText field = (EditText)findViewById(fieldId);
		if(field != null && value != null) {
			field.setText(value);
		}
	}

	/**
	 * The trimmed text of a field, or null when it is empty.
	 */
	private String fieldText(int fieldId) {
		// A field missing from the layout reads as null, the same as an empty one.
		EditText field = (EditText)findViewById(fieldId);
		String toReturn = (field == null) ? null : field.getText().toString().trim();
		return StringUtility.isNullOrEmpty(toReturn) ? null : toReturn;
	}

	@Override
	public View getParentLayout() {
		return this.findViewById(R.id.layout_list_view_parent_frame);
	}
}
