package de.syrezo.android.webapp.common;

import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * This class is both the handler and the factory. The factory returns a new handler for every
 * protocol.
 */
public class BKURLStreamHandler extends URLStreamHandler implements
		URLStreamHandlerFactory {

	private static String parsedURLPath = null;

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {
		return new BKURLStreamHandler();
	}

	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		Log.d(getClass()
				.getSimpleName(), "Opening Connection");
		return null;
	}
	
	public static String parseURL(String path){
		// The URL is built only for its side effects. The method returns parsedURLPath, which the
		// instance parseURL rewrites for bktp paths. Any other path, a malformed one too, comes
		// back as it is.
		parsedURLPath = path;
		try {
			new URL(path);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return parsedURLPath;
	}

	@Override
	public void parseURL(URL url, String spec, int start, int end) {
		// super runs first, so getProtocol below reads the protocol it has just set on url.
		super.parseURL(url, spec, start, end);

		final String protocol = url.getProtocol();
		try {
			// The local prefix is checked before the general bktp case, because it also has the
			// protocol bktp.
			if (spec.startsWith(WebAppConstants.LOCAL_IDENTIFIER)) {
				parseLocalURL(spec);
			} else if (WebAppConstants.PROTOCOL_TYPE_BKTP.equalsIgnoreCase(protocol)) {
				parseBKTPURL(spec);
			} else {
				// Only this branch sets the fields of url.
				parsedURLPath = spec;
				this.setURL(url, url.getProtocol(), url.getHost(), url.getPort(), url.getFile(), url.getRef());
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.e(getClass()
					.getSimpleName(), "Unable to parse URL " + spec);
		}
	}

	private URL parseBKTPURL(String spec) throws MalformedURLException {
		parsedURLPath = spec.replaceAll(WebAppConstants.PROTOCOL_TYPE_BKTP, "http");
		return new URL(parsedURLPath);
	}

	private URL parseLocalURL(String spec) throws MalformedURLException {
		// Recorded here, as the factory is not asked for "file" on every platform.
		parsedURLPath = spec.replaceAll(WebAppConstants.LOCAL_IDENTIFIER,
				WebAppConstants.ANDROID_ASSET_FOLDER);
		return new URL(parsedURLPath);
	}
}
