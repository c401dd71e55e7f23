package de.syrezo.android.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import de.syrezo.android.eifelwetter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * The start: does what the device's launcher does and prints the screen the app then shows. Not a
 * test of the suite; run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(app, launcher.activityInfo.name);
		Activity splash = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
		System.out.println("Splash: " + ((TextView) splash.findViewById(R.id.versionTextView)).getText());

		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			next = shadowOf(app).getNextStartedActivity();
		}
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Title bar: " + ((TextView) screen.findViewById(R.id.titlebarTitle)).getText());
		TabHost tabs = ((android.app.TabActivity) screen).getTabHost();
		for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
			TextView title = tabs.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
			System.out.println("Tab " + (i + 1) + ": " + title.getText());
		}
		WebView page = ((android.app.TabActivity) screen).getCurrentActivity().findViewById(R.id.webView1);
		System.out.println("Page: " + page.getUrl());
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("Menu: " + menu.getItem(i).getTitle());
		}
	}
}
