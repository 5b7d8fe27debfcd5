package com.pelnenix.swc2012.client.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.pelnenix.swc2012.client.Navigator;
import com.pelnenix.swc2012.client.model.Contact;
import com.pelnenix.util.AnalyticsEngine;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.OidGenerator;
import com.pelnenix.util.StringUtility;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.HashMap;
import java.util.Hashtable;

public class QRScanController extends AViewController {

	private static final String LIST_NAME_KEY = "listName";
	private static final String TABLE_NAME_KEY = "tableName";
	private static final String MECARD_KEY = "MECARD";
	private static final String WEB_KEY = "WEB";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null dialog means the scan did not start directly. Cancelling that dialog finishes
		// this activity, so the user is not left on an empty screen.
		AlertDialog alert = IntentIntegrator.initiateScan(this);
		if (alert != null) {
			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
		
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
		}
	}

	
	/**
	 * FragmentActivity refuses request codes wider than 16 bits, and the scanner's is wider: this
	 * goes past that check. The result still comes to onActivityResult below.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode, null);
	}

	/**
	 * Returning to this activity, for example after a page it opened is closed, finishes it
	 * instead of showing an empty host with no scan running.
	 */
	@Override
	protected void onRestart() {
	    super.onRestart();
	    finish();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		String resultString = scanResult.getContents();
		if (resultString != null) {
			// Surrounding whitespace is trimmed so the prefix checks below see the real start of
			// the text.
			resultString = resultString.trim();
			boolean success = false;
			if ( (resultString.toLowerCase().startsWith("http://")) || (resultString.startsWith("nx://")) || (resultString.toLowerCase().startsWith("https://"))) {
				logResultToMetrics(parseTableFromUrlForMetrics(resultString));
				success = Navigator.getInstance().openUrl(resultString, this);
			}
			// MECARD text never starts with a URL scheme, so at most one of these two branches
			// runs for a given scan.
			if (resultString.startsWith(MECARD_KEY)) {
				logResultToMetrics(MECARD_KEY);
				Contact contact = Contact.fromMecard(resultString);
				if (contact != null) {
					//check to see if the contact already exists
					String criteria = "";
					String email = contact.getEmailOne();
					if (email != null) {
						criteria += " email_one = '" + email.replace("'", "''") + "'";
					}
					Contact foundContact = null;
					if (criteria != null) {
						try {
							foundContact = Contact.findFirstByCriteria(Contact.class, criteria);
						} catch (SQLException e) {
							CCLogger.error("there was an error while trying to query for contacts. This might be due to a malformed SQL query.");
						}
					}
					// A stored contact with the same email is reused and the scanned one is
					// dropped. Otherwise the scanned contact gets a fresh oid and is saved, so
					// either way contact has an oid for the detail URL below.
					if ((contact == null) || (foundContact != null && email != null)) {
						//show a toast that says, "contact already exists"
						showToast("contact already exists");
						contact = foundContact;
					}else{
							try {
								contact.setOid(OidGenerator.generateOidString());
								contact.save();
								showToast("added contact");
							} catch (Exception e) {
								CCLogger.error("An error occured while saving contact information.");
								e.printStackTrace();
							}
							
					}
					String contactUrl = Navigator.detailUrlWithTableNameAndOid( "contacts", contact.getOid());
					success = Navigator.getInstance().openUrl(contactUrl, this);
				}
			}
			// This covers text that matched no scheme, a MECARD that could not be parsed, and a
			// link Navigator refused. The raw text is echoed in the toast.
			if(!success){
				showToast("Nothing to do with result: '" + resultString + "'");
			}
			finish();
		}
	}

	/**
	 * Empty or null text shows nothing. Toasts appear at the top of the screen, offset 20 pixels
	 * down.
	 */
	protected void showToast(String toastText){
		if(!StringUtility.isNullOrEmpty(toastText)){
			Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 0, 20);
			toast.show();
		}
		
	}

	@Override
	public View getParentLayout() {
		return null;
	}
	
	/**
	 * Records a "qr_scan" action whose single table_name property is the given value. Null or
	 * empty values are not logged.
	 */
	protected void logResultToMetrics(String scanEvent){
		if (!StringUtility.isNullOrEmpty(scanEvent)) {
			final String logString = "qr_scan";
			HashMap<String, String> extraParams = new HashMap<String, String>(1);
			extraParams.put("table_name", scanEvent);
			AnalyticsEngine.getInstance().logActionWithProperties(logString, extraParams);
		}
	}

	protected String parseTableFromUrlForMetrics(String url){
		String tableNameOrWeb = "";
		if(StringUtility.isNullOrEmpty(url)){
			tableNameOrWeb = null;
		}else{
			Hashtable<String, String> urlParams = Navigator.parseQueryParameters(url);
			if (url.startsWith("nx://")) {
				if (urlParams != null) {
					if (urlParams.get(TABLE_NAME_KEY) != null) {
						tableNameOrWeb = urlParams.get(TABLE_NAME_KEY);
					} else {
						tableNameOrWeb = urlParams.get(LIST_NAME_KEY);
					}
				}
				if (StringUtility.isNullOrEmpty(tableNameOrWeb)) {
					tableNameOrWeb = url;
				}
			} else {
				tableNameOrWeb = WEB_KEY;
			}
		}

		return tableNameOrWeb;
	}
	
	
	

}
