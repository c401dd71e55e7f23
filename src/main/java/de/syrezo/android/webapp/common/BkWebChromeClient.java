/*
 * Chrome client that logs load progress along with the activity's display size, and raises the app
 * cache quota whenever the WebView runs out of it.
 */
package de.syrezo.android.webapp.common;

import android.app.Activity;
import android.util.Log;
import android.view.Display;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import de.syrezo.android.webapp.activities.WebViewActivity;

public class BkWebChromeClient extends WebChromeClient {
	
	private Activity activity;

	public BkWebChromeClient(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(final WebView view, final int newProgress) {
		Log.d(WebViewActivity.class
				.getSimpleName(), "WebView load progress: " + newProgress);
		Display display = this.activity.getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		@SuppressWarnings("deprecation")
		int height = display.getHeight();
		Log.d(WebViewActivity.class.getSimpleName(), width + "x" + height);
	}
	
	@Override
	public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
			WebStorage.QuotaUpdater quotaUpdater) {
		// Grants twice the space requested, e.g. a page needing 2,000,000 bytes gets a quota of
		// 4,000,000, which leaves room before the next request.
		quotaUpdater.updateQuota(spaceNeeded*2);
	}
}
