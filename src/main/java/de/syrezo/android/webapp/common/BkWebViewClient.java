/*
 * WebView client that sends every link through the app, reports load progress to WebViewActivity
 * and hides the view while offline. After each page load it reads event fields from the page
 * through a JavaScript bridge registered as BKREADER. The stored values feed handleTTRequest,
 * which turns links with the tt prefix into a calendar intent or into navigation to another item,
 * a tab or a sub-page.
 */
package de.syrezo.android.webapp.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.syrezo.android.webapp.activities.TabViewActivity;
import de.syrezo.android.webapp.activities.WebViewActivity;
import de.syrezo.android.webapp.model.Item;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BkWebViewClient extends WebViewClient {

	/**
	 * Non-static, so that calls made from page JavaScript write straight into the outer client's
	 * calendar fields; the page calls these methods, and they do not run on the UI thread.
	 */
	private class JavaScriptInterface {

		public static final String READER = "BKREADER";
		public static final String READER_BASE = "javascript:window."+READER;
		/**
		 * Each reader script passes the inner HTML of the element with that id to its read method,
		 * or an empty string when the page has no such element.
		 */
		public static final String READER_TITLE = READER_BASE+".readTitle(document.getElementById('title') != undefined ? document.getElementById('title').innerHTML : '');";
		public static final String READER_LOCATION = READER_BASE+".readLocation(document.getElementById('location') != undefined ? document.getElementById('location').innerHTML : '');";
		public static final String READER_FROM = READER_BASE+".readFrom(document.getElementById('date-from') != undefined ? document.getElementById('date-from').innerHTML : '');";
		public static final String READER_UNTIL = READER_BASE+".readUntil(document.getElementById('date-until') != undefined ? document.getElementById('date-until').innerHTML : '');";

		@JavascriptInterface
		public void showHTML(String html) {
		}

		@JavascriptInterface
		public void readLocation(String locationString) {
			calendarLocation = locationString;
		}

		@JavascriptInterface
		public void readTitle(String titleString) {
			calendarTitle = titleString;
		}

		@JavascriptInterface
		public void readFrom(String fromString) {
			calendarFrom = fromString;
		}

		@JavascriptInterface
		public void readUntil(String untilString) {
			calendarUntil = untilString;
		}
	}

	private final Activity activity;
	/**
	 * Only onReceivedError writes this, and only ever to false, after a host lookup fails.
	 */
	private boolean cacheAvailable = true;
	/**
	 * Title and location stay null until a page reports them, and the calendar intent then carries
	 * null. The dates start empty, so parsing them fails and no times are set.
	 */
	private String calendarTitle;
	private String calendarLocation;
	private String calendarFrom = "";
	private String calendarUntil = "";
	/**
	 * Set once the offline alert is shown; the next finished load only clears it, so the alert
	 * does not appear on two loads in a row.
	 */
	private boolean secondInvoke = false;

	public BkWebViewClient(final Activity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void equipWebViewWithJavascript(WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		// JavaScript has to be on for the reader URLs in onPageFinished; pages reach the bridge as
		// window.BKREADER.
		webView.addJavascriptInterface(new JavaScriptInterface(), JavaScriptInterface.READER);
	}

	@Override
	public void onReceivedError(final WebView view, final int errorCode,
			final String description, final String failingUrl) {
		// An I/O error reloads the page, a failed host lookup marks the cache unavailable for the
		// offline alert, and any other error is ignored.
		switch (errorCode) {
		case WebViewClient.ERROR_CONNECT:
			break;
		case WebViewClient.ERROR_IO:
			view.reload();
			break;
		case WebViewClient.ERROR_HOST_LOOKUP:
			this.cacheAvailable = false;
			break;
		default:
			break;
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		// Always returns true so the WebView never loads the link by itself; any non-tt link is
		// loaded again after passing through BKURLStreamHandler.parseURL.
		if (url.startsWith(WebAppConstants.PROTOCOL_TYPE_TT)) {
			handleTTRequest(view, url);
		} else {
			view.loadUrl(BKURLStreamHandler.parseURL(url));
		}
		return true;
	}

	@Override
	public void onPageStarted(final WebView view, final String url,
			final Bitmap favicon) {
		// Hides the view while offline so that the failed page is not seen; onPageFinished shows
		// it again once online.
		if (this.activity instanceof WebViewActivity) {
			if ((!((WebViewActivity) this.activity).isOnline())
					&& (view.getVisibility() != View.INVISIBLE)) {
				view.setVisibility(View.INVISIBLE);
			}
			((WebViewActivity) this.activity).showProgressBar();
		}
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		if (this.activity instanceof WebViewActivity) {
			((WebViewActivity) this.activity).hideProgressBar();
			// An alert appears only when offline, after a host lookup has failed, and with no
			// alert pending. The following load only clears the flag and skips the readers. Since
			// cacheAvailable stays false, a later offline load alerts again.
			if (!((WebViewActivity) this.activity).isOnline()
					&& !this.cacheAvailable && !this.secondInvoke) {
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				builder.setMessage("Es besteht anscheinend keine Verbindung zum Internet.");
				builder.setCancelable(true);
				builder.show();
				this.secondInvoke = true;
			} else if(secondInvoke){
				secondInvoke = false;
			} else {
				if (((WebViewActivity) this.activity).isOnline()
						&& (view.getVisibility() != View.VISIBLE)) {
					view.setVisibility(View.VISIBLE);
				}
				
				// This needs an object registered as BKREADER in the page. showHTML does nothing
				// with the html it receives; the reader scripts store the calendar values.
				view.loadUrl("javascript:window.BKREADER.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
				// Each javascript: URL runs in the loaded page and calls back into the bridge,
				// filling the title, location, from and until fields in that order.
				view.loadUrl(JavaScriptInterface.READER_TITLE);
				view.loadUrl(JavaScriptInterface.READER_LOCATION);
				view.loadUrl(JavaScriptInterface.READER_FROM);
				view.loadUrl(JavaScriptInterface.READER_UNTIL);
			}
		}
	}

	private void handleTTRequest(WebView view, final String url) {
		// The prefix and the last character are dropped, e.g. PROTOCOL_TYPE_TT + "news/2/" gives
		// path "news/2", uid "news" and additional "/2". Without a slash, the whole path is the
		// uid and additional stays empty.
		String path = url.substring(WebAppConstants.PROTOCOL_TYPE_TT.length(), url.length() - 1);
		String additional = "";
		String uid = path;
		if (path.contains("/")) {
			uid = path.substring(0, path.indexOf("/"));
			additional = path.substring(path.indexOf("/"));
		}

		if (WebAppConstants.ITEM_TYPE_CALENDAR.equals(uid)) {
			Date startTime = null;
			Date endTime = null;
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
			try {
				// Both dates use the same pattern; if calendarFrom fails, calendarUntil is not
				// tried, so neither time is set.
				startTime = df.parse(calendarFrom);
				endTime = df.parse(calendarUntil);
			} catch (ParseException e) {
			}
			// ACTION_EDIT with the event MIME type asks a calendar app to open a prefilled event,
			// with the title also used as its description.
			Intent in = new Intent(Intent.ACTION_EDIT);
			in.setType("vnd.android.cursor.item/event");
			in.putExtra(CalendarContract.Events.TITLE, calendarTitle);
			in.putExtra(CalendarContract.Events.DESCRIPTION, calendarTitle);
			in.putExtra(CalendarContract.Events.EVENT_LOCATION,
					calendarLocation);
			if (startTime != null) {
				in.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
						startTime.getTime());
			}
			if (endTime != null) {
				in.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTime());
			}
			activity.startActivity(in);
		} else {
			final Item item = ItemManager.getInstance().getItemByUID(uid);
			// An unknown uid is ignored.
			if (item != null) {
				// Items without a tab icon are not tabs: a sub-page loads into this view, and any
				// other item starts its stored intent, with the rest of the path passed as the
				// parameter.
				if ((item.getTabBarIconURL() == null)
						|| ("".equalsIgnoreCase(item.getTabBarIconURL()))) {
					if (item.isSubPageOfTab()) {
						view.loadUrl(BKURLStreamHandler.parseURL(item
								.getBaseURL() + additional));
					} else {
						final Intent i = ItemManager.getInstance()
								.getIntentByItem(item);
						if (!"".equals(additional)) {
							i.putExtra(WebAppConstants.EXTRA_PROP_PARAM, additional);
						}
						this.activity.startActivity(i);
					}
				} else {
					// Tab items: a sub-page loads into this view; otherwise the parent tab host
					// switches to that tab, or, without one, a new TabViewActivity starts with the
					// uid, the rest of the path and the title.
					if (item.isSubPageOfTab()) {
						view.loadUrl(BKURLStreamHandler.parseURL(item
								.getBaseURL() + additional));
					} else {
						if (this.activity.getParent() instanceof TabViewActivity) {
							((TabViewActivity) this.activity.getParent())
									.loadTabByUid(uid);
						} else {
							final Intent i = new Intent(this.activity,
									TabViewActivity.class);
							i.putExtra(WebAppConstants.EXTRA_PROP_PARAM, additional);
							i.putExtra(WebAppConstants.EXTRA_PROP_UID, uid);
							i.putExtra(WebAppConstants.EXTRA_PROP_TITLE, item.getTitle());
							this.activity.startActivity(i);
						}
					}
				}
			}
		}
	}
}
