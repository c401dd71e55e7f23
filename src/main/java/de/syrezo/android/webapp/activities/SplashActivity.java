package de.syrezo.android.webapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import de.syrezo.android.eifelwetter.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows a full-screen splash with the app version, then, after the splash_duration resource in
 * milliseconds, opens TabViewActivity and closes itself. The Timer drives the delay and is
 * cancelled either on back press or after it fires.
 */
public class SplashActivity extends Activity {
	private final Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		((TextView) findViewById(R.id.versionTextView)).setText(getVersionString());

		/*
		 * Show Splash screen
		 */
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer's background thread, not the UI thread.
				// Start main activity TabView
				startActivity(new Intent(SplashActivity.this, TabViewActivity.class));
				finish();
				// The timer's thread ends after this, its only task.
				timer.cancel();
			}
		};
		timer.schedule(timerTask, getResources().getInteger(
				R.integer.splash_duration));
	}

	/**
	 *  Properly handle back button behavior
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cancelling drops the pending task, so leaving the splash with back does not open the tab
		// screen afterwards.
		timer.cancel();
	}

	private String getVersionString() {
		String version = null;
		try {
			PackageInfo pi = this.getPackageManager().getPackageInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);
			// Yields text such as "v 1.2"; when the package lookup fails, the unknown string
			// resource is returned instead.
			version = "v " + pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = getApplicationContext().getResources()
					.getText(R.string.unknown).toString();
		}
		return version;
	}
}
