package de.syrezo.android.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.syrezo.android.webapp.activities.TabViewActivity;
import de.syrezo.android.webapp.activities.WebViewActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BkWebViewClientTest {

	@Test
	public void ttLinksLoadSubPagesOpenItemsAndSwitchTabs() {
		TabViewActivity tabs = App.tabScreen();
		WebView webView = App.webView(App.page(tabs));
		WebViewClient client = App.client(webView);

		// Returning true means the client handled the URL itself. details is a sub-page of a tab,
		// so it loads in the same WebView. The path after the uid loses its trailing slash and is
		// appended, giving .../details/more.
		assertTrue(client.shouldOverrideUrlLoading(webView, "tt://details/more/"));
		assertEquals("http://www.example.org/details/more", webView.getUrl());
		client.shouldOverrideUrlLoading(webView, "bktp://www.example.org/other.html");
		assertEquals("http://www.example.org/other.html", webView.getUrl());
		// An unknown uid does nothing: no activity starts and the WebView keeps its URL.
		client.shouldOverrideUrlLoading(webView, "tt://unknown/");
		assertNull(App.nextStarted());
		assertEquals("http://www.example.org/other.html", webView.getUrl());

		// A tab's uid switches the tab host to that tab instead of starting an activity.
		client.shouldOverrideUrlLoading(webView, "tt://ticker/");
		assertEquals("ticker", tabs.getCurrentTabTag());

		// The uid lookup ignores case. Event is neither a tab nor a sub-page, so it gets its own
		// WebViewActivity, and the path after the uid, without the trailing slash, travels as the
		// PARAM extra "/42".
		client.shouldOverrideUrlLoading(webView, "tt://Event/42/");
		Intent intent = App.nextStarted();
		assertEquals("/42", intent.getStringExtra("PARAM"));
		WebViewActivity event = App.start(WebViewActivity.class, intent);
		assertEquals("http://www.example.org/event/42", App.webView(event).getUrl());
		assertEquals(App.NAME + " - Event", App.title(event));
		assertTrue(App.reloadShown(event));

		// From a page outside the tab screen, a tab item starts the tab screen on that tab.
		WebView eventView = App.webView(event);
		App.client(eventView).shouldOverrideUrlLoading(eventView, "tt://measurements/");
		TabViewActivity started = App.start(TabViewActivity.class, App.nextStarted());
		assertEquals("measurements", started.getCurrentTabTag());
		assertEquals(App.NAME + " - Measurements", App.title(started));
	}

	@Test
	public void addToCalendarOpensEventEditorWithValuesReadFromThePage() throws Exception {
		WebView webView = App.webView(App.page(App.tabScreen()));
		WebViewClient client = App.client(webView);
		// Before the page has been read, the event opens without times.
		client.shouldOverrideUrlLoading(webView, "tt://add-to-calendar/");
		assertFalse(App.nextStarted().hasExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME));
		// When a page finishes, the client loads a javascript: URL that reports page values to
		// BKREADER, and the shadow records that URL as the current one.
		client.onPageFinished(webView, webView.getUrl());
		assertTrue(webView.getUrl().startsWith("javascript:window.BKREADER.readUntil("));

		// Robolectric's shadow keeps the objects added with addJavascriptInterface, so the test
		// can call them as the page script would.
		Object reader = shadowOf(webView).getJavascriptInterface("BKREADER");
		read(reader, "readTitle", "Sommerfest");
		read(reader, "readLocation", "Daun");
		read(reader, "readFrom", "2026-07-04 18:00:00 UTC");
		read(reader, "readUntil", "2026-07-04 23:00:00 UTC");
		// Begin and end are epoch milliseconds parsed from the readFrom and readUntil strings.
		// 1783206000000 − 1783188000000 = 18,000,000 ms, the five hours between them. The title
		// fills both TITLE and DESCRIPTION.
		client.shouldOverrideUrlLoading(webView, "tt://add-to-calendar/");
		Intent intent = App.nextStarted();
		assertEquals(Intent.ACTION_EDIT, intent.getAction());
		assertEquals("vnd.android.cursor.item/event", intent.getType());
		assertEquals("Sommerfest", intent.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("Sommerfest", intent.getStringExtra(CalendarContract.Events.DESCRIPTION));
		assertEquals("Daun", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
		assertEquals(1783188000000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(1783206000000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

		// A readFrom that does not parse drops both time extras, though readUntil still holds a
		// valid value. The times are only added as a pair.
		read(reader, "readFrom", "soon");
		client.shouldOverrideUrlLoading(webView, "tt://add-to-calendar/");
		intent = App.nextStarted();
		assertFalse(intent.hasExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME));
		assertFalse(intent.hasExtra(CalendarContract.EXTRA_EVENT_END_TIME));
	}

	private static void read(Object reader, String method, String value) throws Exception {
		// getMethod finds public methods only. setAccessible is still needed when the reader's
		// class itself is not public.
		Method m = reader.getClass().getMethod(method, String.class);
		m.setAccessible(true);
		m.invoke(reader, value);
	}

	@Test
	public void offlinePagesAreHiddenAlertShowsOnceAndIoErrorsReload() {
		TabViewActivity tabs = App.tabScreen();
		WebView webView = App.webView(App.page(tabs));
		WebViewClient client = App.client(webView);
		ConnectivityManager connectivity = (ConnectivityManager) tabs
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the test can switch back online after faking no network with null.
		NetworkInfo online = connectivity.getActiveNetworkInfo();

		shadowOf(connectivity).setActiveNetworkInfo(null);
		// A page that starts while offline hides the WebView; finishing while online shows it
		// again.
		client.onPageStarted(webView, webView.getUrl(), null);
		assertEquals(View.INVISIBLE, webView.getVisibility());
		shadowOf(connectivity).setActiveNetworkInfo(online);
		client.onPageFinished(webView, webView.getUrl());
		assertEquals(View.VISIBLE, webView.getVisibility());

		shadowOf(connectivity).setActiveNetworkInfo(null);
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "", webView.getUrl());
		// After a host lookup error while offline, the next finished page shows the no-connection
		// alert.
		client.onPageFinished(webView, webView.getUrl());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Es besteht anscheinend keine Verbindung zum Internet.",
				shadowOf(alert).getMessage().toString());
		// A second finish shows no new dialog: the latest alert is still the same object.
		client.onPageFinished(webView, webView.getUrl());
		assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());

		// An I/O error reloads the page once; nothing before this point reloaded it, so the count
		// is exactly 1.
		client.onReceivedError(webView, WebViewClient.ERROR_IO, "", webView.getUrl());
		assertEquals(1, shadowOf(webView).getReloadInvocations());
	}
}
