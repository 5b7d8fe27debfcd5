/*
 * A splash activity that counts down a delay on a background task, then shows a progress dialog
 * and launches TaskStartupAsync. The elapsed counter and the active flag are static, so a
 * recreated splash keeps the time already waited, and the waiting task sees the pause state.
 * onResume and onPause toggle that flag, and setBarProgress updates the dialog that onCreateDialog
 * builds.
 */
package com.pelnenix.swc2012.client.controller.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import com.pelnenix.persistence.FileManager;
import com.pelnenix.swc2012.R;
import com.pelnenix.swc2012.client.service.TaskStartupAsync;
import com.pelnenix.util.CCLogger;

/**
 * Splash screen that waits for the configured delay and then runs the startup tasks with a progress dialog.
 */
public class SplashController extends Activity {
    static final int DIALOG_PROGRESS = 0;
    /**
     * Milliseconds already waited, shared by every instance and never reset in this class.
     */
    static int _waited = 0;
    static boolean _splashIsActive = true;

    ISplashControllerDelegate _delegate;
    ProgressDialog _progressDialog;

    /**
     * Non-null while the wait is running; onStart checks it so that a second wait is not started.
     */
    private AsyncTask<?, ?, ?> _splashTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	CCLogger.log(getClass().getName() + ":onCreate");
	super.onCreate(savedInstanceState);
	setContentView(R.layout.view_splash);
    }

    @Override
    protected void onStart() {
	super.onStart();

	if (_waited > 0) {
	    CCLogger.log("Wait counter will be resumed from " + _waited);
	}

	// The wait starts only when file storage and the web view database are usable; otherwise no
	// startup task is launched from here.
	if (FileManager.canAccessFileSystem(this) && FileManager.canBuildWebViewDatabase(this) && _splashTask == null) {
	    _splashTask = new AsyncTask<Void, Void, Void>() {

		@Override
		protected Void doInBackground(final Void... nothing) {
		    // The resource is in seconds: a value of 3 gives 3000 ms, reached after 30 ticks of
		    // 100 ms.
		    final int splashDelay = getResources().getInteger(R.integer.default_splash_view_delay) * 1000;
		    while (_waited < splashDelay && !isCancelled()) {
			// While paused, the loop keeps cycling without sleeping or counting, so the remaining
			// time is held until onResume sets the flag again.
			if (_splashIsActive) {
			    try {
				Thread.sleep(100);
				_waited += 100;
			    } catch (final Exception e) {
				CCLogger.error(toString() + ":splash async encountered error " + e.getMessage());
			    }
			}
		    }
		    return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
		    _splashTask = null;
		    doStartupTasks();
		}

	    }.execute((Void) null);
	}
    }

    @Override
    protected void onResume() {
	CCLogger.log(getClass().getName() + ":onResume");
	_splashIsActive = true;
	super.onResume();
    }

    @Override
    protected void onPause() {
	super.onPause();
	CCLogger.log(getClass().getName() + ":onPause");
	_splashIsActive = false;
    }

    @Override
    protected void onDestroy() {
	// A splash made again, after a rotation for example, runs its own wait, which goes on from
	// _waited; this one's wait ends here and does not start the app a second time.
	if (_splashTask != null)
	    _splashTask.cancel(false);
	super.onDestroy();
    }

    @Override
    public void finish() {
	CCLogger.log(getClass().getName() + ":finish");
	if (_progressDialog != null)
	    _progressDialog.dismiss();
	_progressDialog = null;
	super.finish();
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
	if (id == DIALOG_PROGRESS) {
	    _progressDialog = new ProgressDialog(this);
	    _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    _progressDialog.setMessage("Initializing...");
	    _progressDialog.setCancelable(false);
	}

	// For any other id, the current field value is returned, which may be null.
	return _progressDialog;
    }

    public void doStartupTasks() {
	// The dialog is skipped when the activity is finishing or paused, but the startup task still
	// runs.
	if (!isFinishing() && _splashIsActive)
	    showDialog(DIALOG_PROGRESS);

	TaskStartupAsync task = new TaskStartupAsync(this);
	task.execute(this);
    }

    public ISplashControllerDelegate getDelegate() {
	return _delegate;
    }

    public void setDelegate(ISplashControllerDelegate delegate) {
	_delegate = delegate;
    }

    public void setBarProgress(int progressPercent) {
	// Clamps the value to 0..100, so 150 becomes 100 and -5 becomes 0; with no dialog shown, the
	// value is dropped.
	if (progressPercent > 100) {
	    progressPercent = 100;
	}
	if (progressPercent < 0) {
	    progressPercent = 0;
	}

	if (_progressDialog != null) {
	    _progressDialog.setProgress(progressPercent);
	}
    }
}
