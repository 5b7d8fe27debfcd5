package com.pelnenix.swc2012.client.helper;

import android.content.Intent;
import android.net.Uri;

public class CsvExportMailDispatchHelper extends MailDispatchHelper  {
	@Override
	protected Intent setupEmailIntent() {
		Intent setupEmailIntent = super.setupEmailIntent();
		if (setupEmailIntent == null) {
			setupEmailIntent = null;
		} else if (_intentExtras != null) {
			String tableName = _intentExtras.getString("tableName");
			
			setupEmailIntent.setType("plain/text");
			
			if (tableName != null && tableName.trim().length() > 0) {
				String csvFileLocation = TableExporter.csvExport(tableName);
				// A null export path leaves the mail without an attachment.
				if (csvFileLocation != null) {
					Uri uri = Uri.parse("file://" + csvFileLocation);
					setupEmailIntent.putExtra(Intent.EXTRA_STREAM, uri);
				}
			}
		}
		
		return setupEmailIntent;
	}
}
