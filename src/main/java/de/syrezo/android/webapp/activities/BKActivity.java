/*
 * Base for activities that show a custom title bar with the app name, an optional item title, a
 * busy indicator and a reload button wired to the subclass's reload(). onCreate reads the title
 * and reloadable flag from the intent extras first, then builds the title bar only when the
 * activity has no parent. When a parent hosts the activity, the title bar fields stay null.
 */
package de.syrezo.android.webapp.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.syrezo.android.eifelwetter.R;
import de.syrezo.android.webapp.common.WebAppConstants;

public abstract class BKActivity extends Activity {
	private TextView titleView = null;
	private ImageButton reloadButton = null;
	private ProgressBar progressBar = null;

	private boolean isReloadable = false;
	private String title = "";
	/**
	 * Null for a standalone start, so subclasses can check it to tell whether they run inside a
	 * parent activity.
	 */
	protected Activity parentActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the title bar is built, because updateTitleBar reads the title and
		// reloadable flag it sets.
		this.extractExtras();
		this.parentActivity = this.getParent();
		if (parentActivity == null) {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.titlebar);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar);
			this.initTitlebarComponents();
			this.updateTitleBar();
		}
	}

	protected void extractExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(WebAppConstants.EXTRA_PROP_RELOADABLE)) {
				isReloadable = extras.getBoolean(WebAppConstants.EXTRA_PROP_RELOADABLE);
			}
			if (extras.containsKey(WebAppConstants.EXTRA_PROP_TITLE)) {
				this.title = extras.getString(WebAppConstants.EXTRA_PROP_TITLE);
			}
		}
	}

	/**
	 * Only logs when the title bar was never built, as happens when a parent hosts this activity.
	 */
	protected void setBusy(boolean isBusy) {
		if (this.progressBar == null) {
			Log.d(this.getClass().getSimpleName(), "ProgressBar not initialized.");
		} else {
			this.progressBar.setVisibility(isBusy ? View.VISIBLE : View.INVISIBLE);
		}
	}

	protected void updateTitleBar() {
		// add name of activity to app-name
		String appName = (String) getResources().getText(R.string.app_name);
		// An empty title leaves whatever text the titlebar layout provides.
		if (!"".equals(title)) {
			titleView.setText(appName + " - " + title);
		}

		this.reloadButton.setVisibility(this.isReloadable ? View.VISIBLE
				: View.INVISIBLE);
	}

	private void initTitlebarComponents() {
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.INVISIBLE);
		titleView = (TextView) findViewById(R.id.titlebarTitle);
		reloadButton = (ImageButton) findViewById(R.id.titlebarRefreshButton);
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});
	}
	
	public abstract void reload();
}
