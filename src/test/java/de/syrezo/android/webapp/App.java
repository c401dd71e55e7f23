/*
 * Shared helpers for the Robolectric tests. start runs an activity through its whole lifecycle and
 * drains the main looper; the other methods reach into the screens by view id or through
 * Robolectric shadows. A test usually begins with tabScreen, takes the shown tab's page, then that
 * page's WebView and client. It then drives the client and checks title, reloadShown and
 * nextStarted.
 */
package de.syrezo.android.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import de.syrezo.android.eifelwetter.R;
import de.syrezo.android.webapp.activities.TabViewActivity;
import de.syrezo.android.webapp.activities.WebViewActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app's screens as the app joins them, and reads what they show. */
final class App {

	static final String NAME = "Regional Weather";

	private App() {
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// setup only runs the lifecycle calls. Idling the main looper then runs whatever the
		// activity posted meanwhile, so callers see the settled screen.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The tab screen as the splash starts it; it also sets the app's URL handler and items. */
	static TabViewActivity tabScreen() {
		return start(TabViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				TabViewActivity.class));
	}

	static WebViewActivity page(TabViewActivity tabs) {
		// The cast holds only while the shown tab runs a WebViewActivity. getCurrentActivity comes
		// from the LocalActivityManager shadow, which tracks the last tab started.
		return (WebViewActivity) tabs.getCurrentActivity();
	}

	static WebView webView(Activity activity) {
		return (WebView) activity.findViewById(R.id.webView1);
	}

	static WebViewClient client(WebView webView) {
		// Read from the WebView's shadow, which keeps the last client the app set.
		return shadowOf(webView).getWebViewClient();
	}

	static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.titlebarTitle)).getText().toString();
	}

	static boolean reloadShown(Activity activity) {
		return activity.findViewById(R.id.titlebarRefreshButton).getVisibility() == View.VISIBLE;
	}

	static Intent nextStarted() {
		// Each call removes one recorded start from Robolectric's queue, so a second call sees the
		// next start, or null when there is none.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
