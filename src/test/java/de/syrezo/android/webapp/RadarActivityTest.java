/*
 * Serves the radar image from a local HTTP server and starts RadarActivity from the tab screen's
 * menu. It checks that the activity downloads the image into the cache directory, writes
 * radar.html around it, shows that file and reuses it on a later start. The title bar's refresh
 * button forces a new download, and an error answer leaves the cached copy alone. The gate
 * semaphore holds each request until awaitDownload has seen the progress dialog showing, so the
 * dialog cannot close before the check.
 */
package de.syrezo.android.webapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import de.syrezo.android.eifelwetter.R;
import de.syrezo.android.eifelwetter.RadarActivity;
import de.syrezo.android.webapp.activities.TabViewActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** The radar server's host name points at this machine (src/test/resources/hosts). */
@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {

	/**
	 * The body sent for status 200, compared byte for byte with the cached file.
	 */
	private static final byte[] GIF = { 'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0, ';' };
	/**
	 * Counts requests that reached the handler, which tells a download from reuse of the cached
	 * file.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	/** Each download waits here until the test has seen the progress dialog. */
	private final Semaphore gate = new Semaphore(0);
	private HttpServer server;
	/**
	 * volatile because the test thread sets it while the server's handler thread reads it.
	 */
	private volatile int status = 200;

	@Before
	public void serveRadarImage() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/wundk/radar/Radarfilm_WEB_DL.gif", exchange -> {
			requests.incrementAndGet();
			// Blocks the server's handler thread until the test releases a permit. A request the
			// test does not expect would wait here until the server stops.
			gate.acquireUninterruptibly();
			// Any status other than 200 answers with a short text body.
			byte[] body = status == 200 ? GIF : "Error".getBytes();
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		// A delay of 0 stops the server without waiting for open exchanges.
		server.stop(0);
	}

	@Test
	public void downloadsRadarImageReusesItAndReloadForcesANewDownload() throws Exception {
		TabViewActivity tabs = App.tabScreen();
		RoboMenu menu = new RoboMenu(tabs);
		tabs.onCreateOptionsMenu(menu);
		// Item 0 is Radar; selecting it records the intent that starts RadarActivity.
		tabs.onOptionsItemSelected(menu.getItem(0));
		Intent intent = App.nextStarted();

		RadarActivity radar = App.start(RadarActivity.class, intent);
		awaitDownload(true);
		assertEquals(1, requests.get());
		File cache = radar.getApplicationContext().getCacheDir();
		assertArrayEquals(GIF, Files.readAllBytes(new File(cache, "Radarfilm_WEB_DL.gif").toPath()));
		assertEquals("<html><body><img src=\"file://" + cache + "/Radarfilm_WEB_DL.gif\" width=\"100%\" />"
				+ "</body></html>", new String(Files.readAllBytes(new File(cache, "radar.html").toPath())));
		assertEquals("file://" + cache + "/radar.html", App.webView(radar).getUrl());
		assertEquals(App.NAME, App.title(radar));
		assertTrue(App.reloadShown(radar));

		// A second start with the same intent finds the cached file. No permit is released, and
		// the request count stays at 1.
		radar = App.start(RadarActivity.class, intent);
		awaitDownload(false);
		assertEquals(1, requests.get());

		// Refresh downloads again even though the cached file exists.
		radar.findViewById(R.id.titlebarRefreshButton).performClick();
		awaitDownload(true);
		assertEquals(2, requests.get());

		// An error answer leaves the cached image as it was.
		status = 500;
		radar.findViewById(R.id.titlebarRefreshButton).performClick();
		// The failed download still shows and dismisses the dialog and reaches the server, so the
		// count rises to 3.
		awaitDownload(true);
		assertEquals(3, requests.get());
		assertArrayEquals(GIF, Files.readAllBytes(new File(cache, "Radarfilm_WEB_DL.gif").toPath()));
	}

	/** The progress dialog shows while a download runs and is dismissed when the task ends. */
	private void awaitDownload(boolean request) throws InterruptedException {
		// This is the dialog the activity just showed. When no download runs it may already be
		// dismissed, and the loop below then ends at once.
		Dialog progress = ShadowDialog.getLatestDialog();
		if (request) {
			assertTrue(progress.isShowing());
			gate.release();
		}
		// Waits up to 400 × 25 ms = 10 s. Each round idles the main looper so the task's
		// completion can run there and dismiss the dialog.
		for (int i = 0; i < 400 && progress.isShowing(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(!progress.isShowing());
	}
}
