/*
 * Resolves the launcher activity declared for this package and starts it. It then waits for that
 * activity to start the next screen, starts that screen and prints its title bar, tab titles, page
 * URL and options menu entries.
 */
package de.syrezo.android.webapp;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TabWidget;
import android.widget.TextView;

import de.syrezo.android.eifelwetter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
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
		// The first matching activity is taken; get throws if the manifest declares no launcher
		// activity.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(app, launcher.activityInfo.name);
		Activity splash = start(main);
		System.out.println("Splash: " + ((TextView) splash.findViewById(R.id.versionTextView)).getText());

		Intent next = null;
		// Polls for up to 100 × 50 ms = 5 s. If nothing is started, next stays null and start
		// fails on getComponent.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(50);
			next = App.nextStarted();
		}
		// The cast holds only if the screen the splash starts is a TabActivity.
		TabActivity screen = (TabActivity) start(next);

		System.out.println("Title bar: " + App.title(screen));
		TabWidget tabs = screen.getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			TextView title = tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
			System.out.println("Tab " + (i + 1) + ": " + title.getText());
		}
		System.out.println("Page: " + App.webView(screen.getCurrentActivity()).getUrl());
		// No menu is ever shown here, so a RoboMenu is filled by calling onCreateOptionsMenu
		// directly.
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("Menu: " + menu.getItem(i).getTitle());
		}
	}

	private static Activity start(Intent intent) throws ClassNotFoundException {
		// Needs an explicit component. setClassName gives one for the launcher intent, and the
		// splash's own start intent carries one too.
		return App.start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent);
	}
}
