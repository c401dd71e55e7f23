/*
 * Reads the raw resource info as text and turns it into a Response with Simple XML. getResponse
 * first calls getInfoXMLData to load the whole resource into a string, then parses that string.
 * Failures are logged rather than thrown, so a caller gets null when parsing fails.
 */
package de.syrezo.android.webapp.common;

import android.content.res.Resources;
import android.util.Log;

import de.syrezo.android.eifelwetter.R;
import de.syrezo.android.webapp.model.Response;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class XMLHandler {

	public static Response getResponse(
			final Resources resources) {

		Response response = null;

		String xmlData = getInfoXMLData(resources);
		Serializer serializer = new Persister();
		Reader reader = new StringReader(xmlData);
		try {
			// Passing false turns off strict mode, so XML elements and attributes that Response
			// does not map are skipped instead of failing the read.
			response = serializer.read(Response.class, reader, false);
		} catch (Exception e) {
			// The response stays null here, and that null is returned.
			Log.d(XMLHandler.class.getSimpleName(), e.getMessage());
		}

		return response;
	}

	private static String getInfoXMLData(final Resources resources) {
		InputStream is = resources.openRawResource(R.raw.info);
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(is));
		StringBuilder sBuilder = new StringBuilder();
		try {

			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips line terminators, so "\n" is added back to keep the text's line
				// structure.
				sBuilder.append(line + "\n");
			}
			reader.close();
		} catch (Exception e) {
			Log.e(XMLHandler.class.getSimpleName(), e.getMessage());
		}

		// If reading fails partway, the text read before the error is still returned and parsed.
		return sBuilder.toString();
	}
}
