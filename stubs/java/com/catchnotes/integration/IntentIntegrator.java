// Stand-in for the Catch Notes integration helper, which no registry serves (the notes app is
// gone): it hands a pre-filled note or a note search to whatever notes app is installed.
package com.catchnotes.integration;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

public class IntentIntegrator {

    /** Where the note editor should put its cursor, as an offset into the text. */
    public static final String EXTRA_CURSOR_POSITION = "com.catchnotes.integration.extra.CURSOR_POSITION";

    private static final String NO_NOTES_APP = "No notes app is installed.";

    private final Activity _activity;

    public IntentIntegrator(Activity activity) {
        _activity = activity;
    }

    public boolean createNote(String text) {
        return createNote(text, text == null ? 0 : text.length());
    }

    /**
     * Opens a new note holding text, with the cursor at cursorPos. False when no app takes it.
     */
    public boolean createNote(String text, int cursorPos) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(EXTRA_CURSOR_POSITION, cursorPos);
        return start(intent);
    }

    /**
     * Opens the notes matching query, e.g. "#event". The app's own search activity also takes
     * ACTION_SEARCH, so only another app's search is used. False when there is none.
     */
    public boolean viewNotes(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        List<ResolveInfo> handlers = _activity.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo handler : handlers) {
            String handlerPackage = handler.activityInfo.packageName;
            if (!handlerPackage.equals(_activity.getPackageName())) {
                intent.setClassName(handlerPackage, handler.activityInfo.name);
                return start(intent);
            }
        }
        noNotesApp();
        return false;
    }

    private boolean start(Intent intent) {
        try {
            _activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            noNotesApp();
            return false;
        }
    }

    private void noNotesApp() {
        Log.i("IntentIntegrator", NO_NOTES_APP);
        Toast.makeText(_activity, NO_NOTES_APP, Toast.LENGTH_SHORT).show();
    }
}
