/*
 * Starts WebViewActivity both as a tab of the tab screen and alone from a hand-built intent. It
 * checks the URL built from BASE_URL and PARAM, the page's own title bar, its WebView client and
 * settings, and what back does online and offline. Online, back first goes back in the WebView
 * and, once at the tab's base URL, switches to the start tab. Offline, back skips the WebView's
 * history.
 */
package de.syrezo.android.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import de.syrezo.android.webapp.activities.TabViewActivity;
import de.syrezo.android.webapp.activities.WebViewActivity;
import de.syrezo.android.webapp.common.BkWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	private static WebViewActivity standalone(String baseUrl, String param, boolean reloadable) {
		// Carries the same extras that ItemManager puts into its intents.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("BASE_URL", baseUrl).putExtra("PARAM", param).putExtra("UID", "page")
				.putExtra("TITLE", "Page").putExtra("RELOADABLE", reloadable);
		return App.start(WebViewActivity.class, intent);
	}

	@Test
	public void loadsBaseUrlAndParamMappedByParseUrlWithItsOwnTitleBar() {
		// The tab screen is started first because it sets the app's URL handler and items, which
		// the standalone pages below use.
		App.tabScreen();
		String[][] cases = { { "bktp://www.example.org/event", "/7", "http://www.example.org/event/7" },
				{ "bktp://local/info.html", "", "file:///android_asset/info.html" },
				{ "https://www.example.org/a", "?b=1", "https://www.example.org/a?b=1" } };
		for (String[] c : cases) {
			assertEquals(c[2], App.webView(standalone(c[0], c[1], false)).getUrl());
		}

		WebViewActivity page = standalone("bktp://www.example.org/event", "", true);
		assertEquals(App.NAME + " - Page", App.title(page));
		assertTrue(App.reloadShown(page));
		WebView webView = App.webView(page);
		assertTrue(App.client(webView) instanceof BkWebViewClient);
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertTrue(webView.getSettings().getDomStorageEnabled());
		assertFalse(App.reloadShown(standalone("bktp://www.example.org/event", "", false)));
	}

	@Test
	public void backOnlineGoesBackInPageUntilTheTabsBaseUrlThenToStartTab() {
		TabViewActivity tabs = App.tabScreen();
		tabs.getTabHost().setCurrentTab(2);
		WebViewActivity page = App.page(tabs);
		WebView webView = App.webView(page);
		String base = webView.getUrl();
		webView.loadUrl("http://www.example.org/ticker/2.html");
		// Set by hand so the WebView reports history to go back to.
		shadowOf(webView).setCanGoBack(true);

		// With history and away from the base URL, back calls goBack once and stays on tab 2.
		page.onBackPressed();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertEquals(2, tabs.getTabHost().getCurrentTab());

		webView.loadUrl(base);
		// At the tab's base URL, back makes no further goBack call and switches to tab 0.
		page.onBackPressed();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertEquals(0, tabs.getTabHost().getCurrentTab());
	}

	@Test
	public void backOfflineGoesThroughTabsAndLeavesAStandalonePage() {
		TabViewActivity tabs = App.tabScreen();
		ConnectivityManager connectivity = (ConnectivityManager) tabs
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);

		tabs.getTabHost().setCurrentTab(1);
		WebViewActivity page = App.page(tabs);
		shadowOf(App.webView(page)).setCanGoBack(true);
		// Offline, back makes no goBack call despite the history and moves to the start tab.
		page.onBackPressed();
		assertEquals(0, shadowOf(App.webView(page)).getGoBackInvocations());
		assertEquals(0, tabs.getTabHost().getCurrentTab());

		// Back on the start tab finishes the tab screen.
		App.page(tabs).onBackPressed();
		assertTrue(tabs.isFinishing());

		WebViewActivity alone = standalone("bktp://www.example.org/event", "", false);
		alone.onBackPressed();
		assertTrue(alone.isFinishing());
	}
}
