/*
 * Shows one item's web page in a WebView, either on its own or as a tab inside TabViewActivity.
 * onCreate reads the base URL and parameter from the intent extras, joins and parses them into
 * url, attaches BkWebViewClient and BkWebChromeClient, and loads that URL. While a page loads,
 * those clients call back into isOnline and the progress methods. A back press first walks the
 * WebView history, then falls back to the tab host or the default behaviour. Progress goes to the
 * parent TabViewActivity when there is one, otherwise to a ProgressBar in the layout or, if the
 * layout has none, to a dialog.
 */
package de.syrezo.android.webapp.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.syrezo.android.eifelwetter.R;
import de.syrezo.android.webapp.common.BKURLStreamHandler;
import de.syrezo.android.webapp.common.BkWebChromeClient;
import de.syrezo.android.webapp.common.BkWebViewClient;
import de.syrezo.android.webapp.common.ItemManager;
import de.syrezo.android.webapp.common.WebAppConstants;
import de.syrezo.android.webapp.model.Item;

import java.util.List;

public class WebViewActivity extends BKActivity {

	protected WebView webView;
	private String uid = "";
	private String url;
	private String param = "";
	/**
	 * Static, so it is shared by all instances; while it is true, isOnline reports offline without
	 * asking the system.
	 */
	private static boolean temporaryOffline = false;
	private ProgressDialog progressDialog = null;
	private final WebChromeClient webChromeClient = new BkWebChromeClient(this);
	private final WebViewClient webViewClient = new BkWebViewClient(this);

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before the loadUrl at the end of onCreate, since it is what sets url.
		extractExtras();
		setContentView(R.layout.web);
		webView = (WebView) findViewById(R.id.webView1);
		initializeComponents();
		// Clients and settings are attached before the first loadUrl so that the initial page
		// already reports progress and runs the reader scripts.
		initializeWebView();
		Log.d(WebViewActivity.class.getSimpleName(), "Trying to load:" + url);
		webView.loadUrl(url);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void extractExtras() {
		super.extractExtras();
		final Bundle bundle = getIntent().getExtras();
		// Reset first so that a parameter from an earlier call is not appended again when the new
		// intent lacks one.
		this.param = "";

		// When the intent has no extras, url is left unchanged.
		if (bundle != null) {
			if (bundle.containsKey(WebAppConstants.EXTRA_PROP_UID)) {
				this.uid = bundle.getString(WebAppConstants.EXTRA_PROP_UID);
			}

			String baseUrl = "";
			if (bundle.containsKey(WebAppConstants.EXTRA_PROP_BASE_URL)) {
				baseUrl = bundle.getString(WebAppConstants.EXTRA_PROP_BASE_URL);
			}

			if (bundle.containsKey(WebAppConstants.EXTRA_PROP_PARAM)) {
				this.param = bundle.getString(WebAppConstants.EXTRA_PROP_PARAM);
			}

			// A missing base URL counts as empty, so url is then the parameter alone; otherwise it
			// is the base URL with the parameter appended, e.g. "/a" plus "/b" gives "/a/b".
			this.url = BKURLStreamHandler.parseURL(baseUrl + this.param);

		}
	}

	private void initializeComponents() {
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage("Loading. Please wait...");
	}

	private void initializeWebView() {
		this.webView.setWebViewClient(this.webViewClient);
		// The field is declared as WebViewClient, so the check guards the cast; the call enables
		// JavaScript and registers the bridge that the client's page-finished scripts need.
		if (this.webViewClient instanceof BkWebViewClient) {
			((BkWebViewClient) this.webViewClient)
					.equipWebViewWithJavascript(this.webView);
		}

		this.webView.setWebChromeClient(this.webChromeClient);
		this.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		this.webView.setAnimationCacheEnabled(true);
		this.webView.getSettings().setDomStorageEnabled(true);
		// The application cache is capped at 8388608 bytes (8 MiB) and kept in the app's cache
		// directory; LOAD_DEFAULT serves cached copies while they are valid.
		this.webView.getSettings().setAppCacheMaxSize(8388608);
		this.webView
				.getSettings()
				.setAppCachePath(getApplicationContext().getCacheDir().toString());
		this.webView.getSettings().setAllowFileAccess(true);
		this.webView.getSettings().setAppCacheEnabled(true);
		this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// Wide viewport together with overview mode starts pages zoomed out to fit the screen
		// width.
		this.webView.getSettings().setUseWideViewPort(true);
		this.webView.getSettings().setLoadWithOverviewMode(true);
	}

	@SuppressWarnings("unused")
	private boolean checkInternetConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Stricter than isOnline: the active network must be both available and connected, not
		// merely connecting.
		return (conMgr.getActiveNetworkInfo() != null)
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected();
	}

	@SuppressWarnings("unused")
	private void updateTitleBarAsChild() {
		((TabViewActivity) parentActivity).updateTitleBar(this.uid);
	}

	@SuppressWarnings("unused")
	private void updateTitlebarAsIndependent() {
		Item activeItem = null;
		List<Item> items = ItemManager.getInstance().getItems();
		// This is an exact, case-sensitive uid match, unlike ItemManager.getItemByUID, which
		// ignores case.
		for (Item item : items) {
			if (item.getUid().equals(this.uid)) {
				activeItem = item;
				break;
			}
		}

		if (activeItem != null) {
			TextView title = (TextView) findViewById(R.id.titlebarTitle);
			if (title != null) {
				String appName = (String) getResources()
						.getText(R.string.app_name);
				// The title reads as the app name, a hyphen and the item title.
				title.setText(appName + " - " + activeItem.getTitle());
			}
		}

		ImageButton reloadButton = (ImageButton) findViewById(R.id.titlebarRefreshButton);
		if (reloadButton != null) {
			reloadButton.setVisibility(activeItem.isReloadable() ? View.VISIBLE
					: View.INVISIBLE);
		}

		hideProgressBar();
	}

	@Override
	public void onBackPressed() {
		// Loading stops and the indicator is hidden before any navigation, so a half-loaded page
		// does not leave the progress display on.
		stopLoading();

		// History is used only while online; offline, a back press leaves the page. On the tab's
		// start URL history is skipped and the tab host takes over, e.g. back on the base page of
		// a non-start tab switches to the start tab.
		if (this.webView.canGoBack() && isOnline()) {
			if (isCurrentUrlBaseUrlOfTab()) {
				goBackInTabs();
			} else {
				this.webView.goBack();
			}
		} else {
			if (this.parentActivity instanceof TabViewActivity) {
				goBackInTabs();
			} else {
				super.onBackPressed();
			}
		}
	}

	private void stopLoading() {
		this.webView.stopLoading();
		hideProgressBar();
	}

	private boolean isCurrentUrlBaseUrlOfTab() {
		// Compares ignoring case, and is false outside a tab host, so a standalone activity goes
		// back through history.
		return this.url.equalsIgnoreCase(this.webView.getUrl())
				&& (this.parentActivity instanceof TabViewActivity);
	}

	private void goBackInTabs() {
		TabViewActivity tabViewActivity = ((TabViewActivity) this.parentActivity);
		String startUid = ItemManager.getInstance().getStartUid();

		// On the start tab this activity finishes and the back press is forwarded to the tab host;
		// on any other tab the start tab is shown instead.
		if (tabViewActivity.getCurrentTabTag().equalsIgnoreCase(startUid)) {
			finish();
			tabViewActivity.onBackPressed();
		} else {
			tabViewActivity.loadTabByUid(startUid);
		}
	}

	public boolean isOnline() {
		boolean online = false;
		// Accepts a network that is connecting as well as one that is connected; with no active
		// network the result is offline.
		if (!temporaryOffline) {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null) {
				online = netInfo.isConnectedOrConnecting();
			}
		}
		return online;
	}

	@Override
	public void reload() {
		this.webView.reload();
	}

	public void loadBaseUrl() {
		String currentUrl = this.webView.getUrl();
		// Does nothing before a page has loaded (null current URL) or when the base URL is already
		// shown, so the same page is not loaded again.
		if ((currentUrl != null) && (!this.url.equalsIgnoreCase(currentUrl))) {
			this.webView.loadUrl(this.url);
		}
	}

	public void showProgressBar() {
		// Inside a tab host the host's indicator is used; otherwise the layout's ProgressBar if
		// present, else the dialog from initializeComponents.
		if (this.parentActivity instanceof TabViewActivity) {
			((TabViewActivity) this.parentActivity).showProgressBar();
		} else {
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
			if ((progressBar != null)) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				this.progressDialog.show();
			}
		}
	}

	public void hideProgressBar() {
		if (this.parentActivity instanceof TabViewActivity) {
			((TabViewActivity) this.parentActivity).hideProgressBar();
		} else {
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
			if ((progressBar != null)) {
				progressBar.setVisibility(View.INVISIBLE);
			} else if (this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}
		}
	}
}
