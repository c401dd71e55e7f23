/*
 * Shows an animated radar image inside a WebView by wrapping a cached copy of the image in a small
 * local HTML page. onCreate reads the item UID and builds the title bar when it is not hosted in
 * TabViewActivity. It then starts a background download into the app cache directory and writes
 * the HTML page that points at the cached file. The inner FileDownloadTask skips the network when
 * the cached image is younger than ten minutes, shows a horizontal progress dialog while it runs,
 * and loads the page into the WebView again when it ends. The title bar's reload button forces a
 * fresh download.
 */
package de.syrezo.android.eifelwetter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.syrezo.android.webapp.activities.TabViewActivity;
import de.syrezo.android.webapp.common.ItemManager;
import de.syrezo.android.webapp.common.WebAppConstants;
import de.syrezo.android.webapp.model.Item;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RadarActivity extends Activity {
	private WebView webView;
	private String filePath;
	/**
	 * Remote source of the radar animation; the download is stored under imageFileName in the
	 * cache directory.
	 */
	private final String url = "http://www.wettergefahren.de/wundk/radar/Radarfilm_WEB_DL.gif";
	private final String imageFileName = "Radarfilm_WEB_DL.gif";
	private final String htmlFileName = "radar.html";
	/**
	 * Item UID from the launching intent; setTitlebar looks up the item by it to decide whether
	 * the reload button is shown.
	 */
	private String uid;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extractExtras();
		// Inside the tab screen the parent TabViewActivity owns the title bar, so the custom title
		// is only requested for a standalone start; requestWindowFeature must come before
		// setContentView.
		boolean isChildOfTabView = getParent() instanceof TabViewActivity;

		if (!isChildOfTabView) {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}

		setContentView(R.layout.web);

		webView = (WebView) findViewById(R.id.webView1);
		webView.setBackgroundColor(Color.parseColor("#D1E5F4"));
		ImageView grassImage = (ImageView) findViewById(R.id.grassImageView);
		grassImage.setVisibility(View.VISIBLE);

		/** we only need the titlebar manually, if we're NOT using the tab view */
		if (!isChildOfTabView) {
			this.setTitlebar();
		}

		this.setProgressDialog();

		// The trailing slash lets file names be appended directly; downloadImage, createHtmlSource
		// and both loadUrl calls build their paths from this.
		this.filePath = getApplicationContext().getCacheDir().toString() + "/";

		// The download runs asynchronously, so the page loaded just below may show an older or
		// absent image at first; onPostExecute loads the page again once the task ends.
		this.downloadImage(false);
		this.createHtmlSource();
		this.webView.loadUrl("file://" + this.filePath + htmlFileName);
	}

	private void extractExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(WebAppConstants.EXTRA_PROP_UID)) {
				uid = extras.getString(WebAppConstants.EXTRA_PROP_UID);
			}
		}
	}

	private void setTitlebar() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		Item webViewItem = ItemManager.getInstance().getItemByUID(uid);

		TextView titleView = (TextView) findViewById(R.id.titlebarTitle);
		String title = (String) getResources().getText(R.string.app_name);
		titleView.setText(title);

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.INVISIBLE);

		ImageButton reloadButton = (ImageButton) findViewById(R.id.titlebarRefreshButton);
		boolean isReloadable = webViewItem.isReloadable();
		reloadButton.setVisibility(isReloadable ? View.VISIBLE
				: View.INVISIBLE);
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The forced download runs in the background while reload shows the current cached
				// file at once; the page loads again when the task finishes.
				downloadImage(true);
				webView.reload();
			}
		});
	}

	private void setProgressDialog() {
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.progressDialog.setMessage(getResources().getText(
				R.string.webViewLoadingText));
		// Cancelling the dialog only hides it; the download task keeps running, since nothing
		// links the two.
		this.progressDialog.setCancelable(true);
	}

	private void downloadImage(boolean isForce) {
		String destination = filePath + imageFileName;

		// A fresh task is built on each call because an AsyncTask instance can be executed only
		// once.
		FileDownloadTask fileDownloadTask = new FileDownloadTask();
		if (isForce) {
			fileDownloadTask.forceDownloadFile(url, destination);
		} else {
			fileDownloadTask.downloadFile(url, destination);
		}

	}

	private void createHtmlSource() {
		final String imageSourceForHtml = "file://" + this.filePath
				+ this.imageFileName;
		FileWriter htmlOut;
		try {
			// Overwrites the page on each call; the image width of 100% scales the radar animation
			// to the WebView width.
			htmlOut = new FileWriter(this.filePath + this.htmlFileName);
			BufferedWriter bufferedHtmlOut = new BufferedWriter(htmlOut);

			bufferedHtmlOut
					.write("<html><body><img src=\"" + imageSourceForHtml
							+ "\" width=\"100%\" /></body></html>");
			bufferedHtmlOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private class FileDownloadTask extends AsyncTask<String, Integer, Long> {
		/**
		 * Marker passed as a third execute parameter; doInBackground zeroes the cache lifetime
		 * when it finds it.
		 */
		private final String FORCE_DOWNLOAD = "force_download!";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog != null) {
				progressDialog.show();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress[0]);
			if (progressDialog != null) {
				progressDialog.setProgress(progress[0]);
			}
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			webView.loadUrl("file://" + filePath + htmlFileName);
		}

		public void downloadFile(String url, String destination) {
			this.execute(url, destination);
		}

		public void forceDownloadFile(String url, String destination) {
			this.execute(url, destination, FORCE_DOWNLOAD);
		}

		@Override
		protected Long doInBackground(String... params) {
			File imageFile = new File(params[1]);
			// 600000 ms is ten minutes: for a file modified five minutes ago, lastModified +
			// 600000 is still later than now, so no download happens.
			long timeToLive = 600000;

			// check if the download is forced
			if (params.length > 2) {
				if (params[2].equals(FORCE_DOWNLOAD)) {
					// With a lifetime of zero, the cached file counts as outdated as soon as any
					// time has passed since its modification, so the download runs.
					timeToLive = 0;
				}
			} 

			// check if the file already exists and if it is still up-to-date
			if (!imageFile.exists()
					|| imageFile.lastModified() + timeToLive < System.currentTimeMillis()) {
				try {
					URL url = new URL(params[0]);
					HttpGet httpRequest = new HttpGet(url.toURI());

					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpResponse response = httpclient.execute(httpRequest);

					HttpEntity entity = response.getEntity();

					InputStream is = entity.getContent();

					// getContentLength() is -1 when the length is unknown, so the estimate then
					// stands in for it and keeps the divisor positive.
					final long estimateLength = 2600000;
					long contentLength = entity.getContentLength() > 0 ? entity
							.getContentLength() : estimateLength;

					// Read the stream in chunks of 8K and update the progress
					// as we go along
					byte[] data = new byte[8192];
					int nRead;
					int total = 0;
					// The download goes to a part file that replaces the cached image only when an
					// OK answer has arrived whole, so an error answer or a broken download keeps it.
					File partFile = new File(params[1] + ".part");
					FileOutputStream out = new FileOutputStream(partFile);
					try {
						while ((nRead = is.read(data)) != -1) {
							out.write(data, 0, nRead);
							// total counts reads, not bytes, and each read is counted as a full
							// 8192 bytes, so progress is an approximation; with the 2600000
							// estimate, 100 reads give 819200 / 2600000 ≈ 0.315, published as 31.
							total++;
							double progress = ((double) (total * 8192))
									/ contentLength;
							publishProgress((int) (progress * 100));
						}
					} finally {
						out.close();
						is.close();
					}
					// The status is checked only after the whole body has been read into the part
					// file.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						partFile.renameTo(imageFile);
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();

				} catch (IOException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
			// The result is not used; onPostExecute ignores its argument.
			return null;
		}
	}
}
