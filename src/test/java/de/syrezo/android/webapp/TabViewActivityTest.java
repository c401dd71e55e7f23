/*
 * Starts the tab screen from res/raw/info.xml and checks its four tab indicators, the title bar
 * and reload button that follow the shown tab, and the options menu holding the items after the
 * fourth. It also checks SwipeTabHost's flings. Tabs change through TabHost.setCurrentTab or
 * through synthetic MotionEvents fed to onInterceptTouchEvent. Each tab's page is the activity the
 * in-process LocalActivityManager shadow started, reached through App.page.
 */
package de.syrezo.android.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import de.syrezo.android.eifelwetter.R;
import de.syrezo.android.eifelwetter.RadarActivity;
import de.syrezo.android.webapp.activities.TabViewActivity;
import de.syrezo.android.webapp.activities.WebViewActivity;
import de.syrezo.android.webapp.common.SwipeTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class TabViewActivityTest {

	@Test
	public void showsFirstFourTabsAndTitleBarOfTheShownTab() {
		TabViewActivity tabs = App.tabScreen();
		TabWidget widget = tabs.getTabWidget();
		String[] titles = { "Home", "Measurements", "Ticker", "Info" };
		assertEquals(titles.length, widget.getTabCount());
		for (int i = 0; i < titles.length; i++) {
			View indicator = widget.getChildTabViewAt(i);
			assertEquals(titles[i],
					((TextView) indicator.findViewById(android.R.id.title)).getText().toString());
			assertNotNull(((ImageView) indicator.findViewById(android.R.id.icon)).getDrawable());
		}
		assertEquals(App.NAME + " - Home", App.title(tabs));
		assertTrue(App.reloadShown(tabs));
		// The LocalActivityManager shadow sets the tab activity as each page's parent, as on a
		// device.
		assertSame(tabs, App.page(tabs).getParent());

		tabs.getTabHost().setCurrentTab(3);
		assertEquals(App.NAME + " - Info", App.title(tabs));
		assertFalse(App.reloadShown(tabs));
		assertEquals("file:///android_asset/info.html", App.webView(App.page(tabs)).getUrl());
	}

	@Test
	public void tabChangeReturnsToBaseUrlAndReloadAndProgressFollowThePage() {
		TabViewActivity tabs = App.tabScreen();
		tabs.getTabHost().setCurrentTab(1);
		WebView webView = App.webView(App.page(tabs));
		webView.loadUrl("http://www.example.org/elsewhere.html");
		// Leaving the tab and coming back reloads the tab's base URL in place of the page it had
		// moved to.
		tabs.getTabHost().setCurrentTab(0);
		tabs.getTabHost().setCurrentTab(1);
		assertEquals("http://www.example.org/measurements.html", webView.getUrl());

		// The refresh button belongs to the tab screen but reloads the shown tab's WebView.
		tabs.findViewById(R.id.titlebarRefreshButton).performClick();
		assertEquals(1, shadowOf(webView).getReloadInvocations());

		View progress = tabs.findViewById(R.id.progressBar);
		// The page's start and finish callbacks show and hide the tab screen's progress bar.
		App.client(webView).onPageStarted(webView, webView.getUrl(), null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		App.client(webView).onPageFinished(webView, webView.getUrl());
		assertEquals(View.INVISIBLE, progress.getVisibility());
	}

	@Test
	public void optionsMenuHoldsItemsPastTheFourthAndStartsThem() {
		TabViewActivity tabs = App.tabScreen();
		RoboMenu menu = new RoboMenu(tabs);
		tabs.onCreateOptionsMenu(menu);
		// Six items fill four tabs, so two remain for the menu, in info.xml order.
		assertEquals(2, menu.size());
		assertEquals("Radar", menu.getItem(0).getTitle().toString());
		assertEquals("Comment", menu.getItem(1).getTitle().toString());
		assertNotNull(menu.getItem(1).getIcon());

		tabs.onOptionsItemSelected(menu.getItem(1));
		Intent started = App.nextStarted();
		assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("comment", started.getStringExtra("UID"));
		tabs.onOptionsItemSelected(menu.getItem(0));
		assertEquals(RadarActivity.class.getName(), App.nextStarted().getComponent().getClassName());
	}

	@Test
	public void fastHorizontalFlingMovesOneTabWithoutWrapping() {
		TabViewActivity tabs = App.tabScreen();
		SwipeTabHost host = (SwipeTabHost) tabs.getTabHost();

		// On the first tab, a finger moving right does not wrap to the last tab.
		fling(host, 300, 0);
		assertEquals(0, host.getCurrentTab());
		// Moving left goes to the next tab and animates the newly shown view.
		fling(host, -300, 0);
		assertEquals(1, host.getCurrentTab());
		assertNotNull(host.getCurrentView().getAnimation());
		// 30 px in 100 ms does not move the tab, and neither does a diagonal with dy as large as
		// dx.
		fling(host, -30, 0);
		assertEquals(1, host.getCurrentTab());
		fling(host, -300, 300);
		assertEquals(1, host.getCurrentTab());
		fling(host, 300, 0);
		assertEquals(0, host.getCurrentTab());

		// On the last tab, moving left does not wrap to the first tab.
		host.setCurrentTab(3);
		fling(host, -300, 0);
		assertEquals(3, host.getCurrentTab());
	}

	/** A finger moving dx, dy pixels in 100 ms. */
	private static void fling(SwipeTabHost host, int dx, int dy) {
		long t = SystemClock.uptimeMillis();
		// All three events share one down time and fall at 0, 50 and 100 ms. x runs from 400 by dx
		// × t / 100, so dx = −300 gives 400, 250 and 100.
		int[][] steps = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 50 },
				{ MotionEvent.ACTION_UP, 100 } };
		for (int[] step : steps) {
			MotionEvent event = MotionEvent.obtain(t, t + step[1], step[0], 400 + dx * step[1] / 100f,
					400 + dy * step[1] / 100f, 0);
			// The events go only to onInterceptTouchEvent, where the host sees them; no view
			// dispatch takes place.
			host.onInterceptTouchEvent(event);
			event.recycle();
		}
	}
}
