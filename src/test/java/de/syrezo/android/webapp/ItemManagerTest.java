/*
 * Loads res/raw/info.xml into the ItemManager singleton and checks the model it builds. That model
 * holds an intent per web or radar item keyed by uid, the tab-and-menu order taken from the main
 * item's appParts references, and the start uid. The second test reloads the same singleton from
 * an inline document by overriding openRawResource, so it goes through the same parsing.
 */
package de.syrezo.android.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import de.syrezo.android.eifelwetter.RadarActivity;
import de.syrezo.android.webapp.activities.WebViewActivity;
import de.syrezo.android.webapp.common.ItemManager;
import de.syrezo.android.webapp.model.Item;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemManagerTest {

	@Test
	public void readsInfoXmlIntoIntentsAndTabOrder() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		// getInstance returns a shared instance, and each initializeXMLModel call sets what it
		// holds. The second test relies on this when it reloads.
		ItemManager manager = ItemManager.getInstance();
		manager.initializeXMLModel(activity, activity.getResources());

		// Six uids in info.xml order; TabViewActivityTest shows the first four become tabs and the
		// last two menu entries.
		assertEquals(Arrays.asList("home", "measurements", "ticker", "info", "radar", "comment"),
				tabUids(manager));
		assertEquals("home", manager.getStartUid());

		// Every web and radar item gets an intent; the main item gets none.
		assertEquals(8, manager.getItems().size());
		assertNull(manager.getItemByUID("main"));

		// The lookup ignores case, and the UID extra carries the stored lowercase form.
		Intent home = manager.getIntentByUID("HoMe");
		assertEquals(WebViewActivity.class.getName(), home.getComponent().getClassName());
		// BASE_URL keeps the bktp scheme; WebViewActivityTest shows the scheme is mapped only when
		// the page loads.
		assertEquals("bktp://www.example.org/home.html", home.getStringExtra("BASE_URL"));
		assertEquals("home", home.getStringExtra("UID"));
		assertEquals("Home", home.getStringExtra("TITLE"));
		// Each default passed to getBooleanExtra is the opposite of the expected value, so a
		// missing extra fails the check.
		assertTrue(home.getBooleanExtra("RELOADABLE", false));
		assertFalse(manager.getIntentByUID("info").getBooleanExtra("RELOADABLE", true));
		assertEquals(RadarActivity.class.getName(),
				manager.getIntentByUID("radar").getComponent().getClassName());
		assertTrue(manager.getItemByUID("details").isSubPageOfTab());
	}

	/** The order follows only the newest definition and passes over an item of an unknown type. */
	@Test
	public void tabOrderSkipsItemsWithoutIntentAndForgetsAnEarlierDefinition() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		ItemManager manager = ItemManager.getInstance();
		manager.initializeXMLModel(activity, activity.getResources());
		// The main item references info, map and home in that order. tab() builds each item, and
		// map's type gets no intent.
		final String xml = "<response><item><appParts>"
				+ "<item><uid>main</uid><type>main</type><appParts>"
				+ "<item uid=\"info\"/><item uid=\"map\"/><item uid=\"home\"/></appParts></item>"
				+ tab("home", "web") + tab("info", "web") + tab("map", "map")
				+ "</appParts></item></response>";
		// openRawResource ignores the id, so whatever raw resource ItemManager opens yields this
		// document.
		Resources other = new Resources(activity.getAssets(), null, null) {
			@Override
			public InputStream openRawResource(int id) {
				return new ByteArrayInputStream(xml.getBytes());
			}
		};
		manager.initializeXMLModel(activity, other);

		// map is passed over and the tabs from the first load are gone, leaving info then home.
		assertEquals(Arrays.asList("info", "home"), tabUids(manager));
	}

	private static List<String> tabUids(ItemManager manager) {
		List<String> tabOrder = new ArrayList<String>();
		for (Item item : manager.getTabAndMenuItems()) {
			tabOrder.add(item.getUid());
		}
		return tabOrder;
	}

	private static String tab(String uid, String type) {
		return "<item><uid>" + uid + "</uid><type>" + type + "</type><baseURL>bktp://local/" + uid
				+ "</baseURL><tabBarIconURL>tab_" + uid + "</tabBarIconURL></item>";
	}
}
