/*
 * Picks a list data source from the intent extras and turns taps on list rows into navigation
 * URLs. It extends AListViewController and only supplies the data source choice, the layout id and
 * the click handling. A click reads the tapped item, takes a URL from it according to its type,
 * may first show a contact-sharing dialog or a setup prompt, and then passes the URL to the
 * inherited navigateToUrl.
 */
package com.pelnenix.swc2012.client.controller;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.Navigator;
import com.pelnenix.swc2012.client.dialog.ShareContactInfoDialog;
import com.pelnenix.swc2012.client.model.Contact;
import com.pelnenix.swc2012.client.model.list.AggregatedRow;
import com.pelnenix.swc2012.client.model.list.ListAggregatedDataSource;
import com.pelnenix.swc2012.client.model.list.ListDataSource;
import com.pelnenix.swc2012.client.model.list.ListSectionedDataSource;
import com.pelnenix.util.CCLogger;

import java.util.Map;

public class ListController extends AListViewController {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setupDataSource(Bundle intentExtras) {
		// Without extras no data source is assigned here, so _dataSource keeps whatever value it
		// already had.
		if (intentExtras == null) {
			return;
		}
		String groupRuleName = intentExtras.getString("groupRule");
		String sectionRuleName = intentExtras.getString("sectionRule");

		// "groupRule" wins over "sectionRule": if both are present the aggregated source is used,
		// and the plain ListDataSource is used only when neither is present.
		if (groupRuleName != null) {
			_dataSource = new ListAggregatedDataSource(this, intentExtras);
		}else 
		if(sectionRuleName != null){
			_dataSource = new ListSectionedDataSource(this, intentExtras);
		}else{
			_dataSource = new ListDataSource(this, intentExtras);
		}
	}

	@Override
	protected int specifyContentViewId() {
		return R.layout.view_list_layout;
	}
	
	protected String query(){
		return _dataSource == null ? null : _dataSource.query();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		// The item may be an AggregatedRow, a Cursor or a Map, and each shape carries its target
		// in a different place; any other type leaves navigateUrl null.
		Object theObject = this.getListFragment().getListView().getItemAtPosition(position);

		String navigateUrl = null;
		if (theObject instanceof AggregatedRow) {
			AggregatedRow theRow = (AggregatedRow) theObject;
			navigateUrl = theRow.getRowDetailUrl();
			
		} else if(theObject instanceof Cursor) {
			
			Cursor cursor = (Cursor)theObject;
			// The cursor returned for this position is read by its "tableName" and "oid" columns
			// to build a detail URL.
			String tableName = cursor.getString(cursor.getColumnIndex("tableName"));
			String oid = cursor.getString(cursor.getColumnIndex("oid"));
			navigateUrl = Navigator.detailUrlWithTableNameAndOid(tableName, oid);
		}
		else if(theObject instanceof Map<?, ?>){
			Map<?,?> parametersMap = (Map)theObject;
			String tableName = (String)parametersMap.get("_TABLE_NAME_");
			navigateUrl = (String)parametersMap.get("_URL_");
			// Attendee rows need the user's own contact info. Without it the URL is replaced by
			// the contact editor with a prompt; with it the share dialog opens and the row's _URL_
			// is still navigated to below.
			if("attendees".equalsIgnoreCase(tableName)){
				String attendeeOid;
				//Check if user has contact info
				Contact myContact = Contact.fetchMyContactInfo();
				
				if(myContact == null){
					navigateUrl = "nx://editUsersContact";
					Toast prompt = Toast.makeText(this, "You'll need to set up your contact info before sharing", Toast.LENGTH_LONG);
					prompt.show();
				}else{
					attendeeOid = (String)parametersMap.get("_OID_");
					_selectedObject = attendeeOid;
					showDialog((String)_selectedObject);
				}
			}
		}
		
		CCLogger.log("Got the object: " + theObject);
		// This runs after any dialog is shown, so an attendee tap both opens the dialog and
		// navigates.
		super.navigateToUrl(navigateUrl, this);
		
	}
	
	public void showDialog(String selectedObject) {
	    // DialogFragment.show() will take care of adding the fragment
	    // in a transaction.
	    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    // The "dialog" tag is shared with the new fragment below, so an earlier share dialog is
	    // found by the same tag.
	    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
	    if (prev != null) {
	        ft.remove(prev);
	    }
	    

	    // Create and show the dialog.
	    ShareContactInfoDialog newFragment = new ShareContactInfoDialog(selectedObject);
	    newFragment.show(getSupportFragmentManager(), "dialog");
	}
	
}
