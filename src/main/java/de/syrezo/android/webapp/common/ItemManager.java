/*
 * Lazily created singleton that holds the items read from the XML resources. initializeXMLModel
 * parses them, builds one launch Intent per supported item and takes the tab order from the
 * main-type item. It then fills the tab list in that order. Every uid lookup and tab query reads
 * the state built there, so it has to run first; each later call rebuilds all of it.
 */
package de.syrezo.android.webapp.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

import de.syrezo.android.eifelwetter.RadarActivity;
import de.syrezo.android.webapp.activities.WebViewActivity;
import de.syrezo.android.webapp.model.Item;
import de.syrezo.android.webapp.model.Response;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ItemManager {

	private static ItemManager instance = null;
	private final Map<Item, Intent> itemIntentMap;
	private final LinkedList<Item> tabAndMenuItems;
	private final Set<String> itemsOrder; 
	
	private ItemManager() {
		this.itemIntentMap = new HashMap<Item, Intent>();
		this.tabAndMenuItems = new LinkedList<Item>();
		this.itemsOrder = new LinkedHashSet<String>();
	}

	public static ItemManager getInstance() {
		if (instance == null) {
			instance = new ItemManager();
		}

		return instance;
	}

	public void initializeXMLModel(Activity mainActivity, final Resources resources) {
		// Both are filled anew on every call; being a LinkedHashSet, itemsOrder ignores a repeated
		// uid and keeps the first position.
		this.itemIntentMap.clear();
		this.itemsOrder.clear();
		final Response response = XMLHandler.getResponse(resources);
		final Item mainApp = response.getItem();
		// A main-type item supplies only the tab order and gets no Intent. An item whose type has
		// no activity class is skipped after its stack trace is printed, so lookups cannot find
		// it.
		for (final Item item : mainApp.getAppParts().getItems()) {
			if (item.getType().equalsIgnoreCase(WebAppConstants.ITEM_TYPE_MAIN)) {
				extractTabOrderFromMainItem(item);
				continue;
			}
			Log.d(getClass().getSimpleName(), item.getUid());
			Intent intent;
			try {
				intent = createActivityIntentByItem(mainActivity, item);
			} catch (final UnsupportedActivityTypeException e) {
				e.printStackTrace();
				continue;
			}
			this.itemIntentMap.put(item, intent);

			Log.d(getClass().getSimpleName(), intent.toString());
		}
		
		pickOutTabItemsSorted();
	}

	private void extractTabOrderFromMainItem(Item item) {
		for(Item indexItem : item.getAppParts().getItems()){
			this.itemsOrder.add(indexItem.getUidAttr());
		}
	}

	private void pickOutTabItemsSorted() {
		this.tabAndMenuItems.clear();
		for(String itemUid : this.itemsOrder){
			Item item = getItemByUID(itemUid);
			// Only items with an intent and a non-empty tab icon URL become tabs, and they keep the
			// main item's order.
			if(item != null && item.getTabBarIconURL() != null && !"".equals(item.getTabBarIconURL()))
			{
				this.tabAndMenuItems.add(item);
			}
		}
	}

	private Intent createActivityIntentByItem(Activity mainActivity, final Item item)
			throws UnsupportedActivityTypeException {
		// The Intent carries base URL, uid, title and reloadable flag;
		// WebViewActivity.extractExtras reads the base URL and uid back.
		final Intent i = new Intent().setClass(mainActivity,
				getActivityClassByItemType(item.getType()));
		i.putExtra(WebAppConstants.EXTRA_PROP_BASE_URL, item.getBaseURL());
		i.putExtra(WebAppConstants.EXTRA_PROP_UID, item.getUid());
		i.putExtra(WebAppConstants.EXTRA_PROP_TITLE, item.getTitle());
		i.putExtra(WebAppConstants.EXTRA_PROP_RELOADABLE, item.isReloadable());
		return i;
	}
	
	private Class<?> getActivityClassByItemType(final String type)
			throws UnsupportedActivityTypeException {
		Class<?> returnClass;
		// Type names match ignoring case; any type other than WEB and RADAR throws.
		if (type.equalsIgnoreCase(WebAppConstants.ITEM_TYPE_WEB)) {
			returnClass = WebViewActivity.class;
		} else if (type.equalsIgnoreCase(WebAppConstants.ITEM_TYPE_RADAR)) {
			returnClass = RadarActivity.class;
		} else {
			throw new UnsupportedActivityTypeException(type);
		}
		return returnClass;
	}

	public List<Item> getItems() {
		// A fresh list on each call, in HashMap order rather than tab order.
		return new LinkedList<Item>(this.itemIntentMap.keySet());
	}

	public Intent getIntentByUID(final String uid) {
		Item item = getItemByUID(uid);
		return item != null ? getIntentByItem(item) : null;
	}

	public Intent getIntentByItem(final Item item) {
		return this.itemIntentMap.get(item);
	}

	public Item getItemByUID(final String uid) {
		// Linear, case-insensitive search; a null or unknown uid gives null.
		for (Item item : this.itemIntentMap.keySet()) {
			if (item.getUid().equalsIgnoreCase(uid)) {
				return item;
			}
		}
		return null;
	}

	public List<Item> getTabAndMenuItems() {
		// Returns the live list, not a copy, so callers see the next rebuild.
		return this.tabAndMenuItems;
	}

	public String getStartUid() {
		// The first tab is the start tab; with an empty tab list this throws
		// IndexOutOfBoundsException.
		return this.tabAndMenuItems.get(0).getUid();
	}

	public String getMenuItemUidByIndex(final int index) {
		// The index is a tab position in the main item's order; an index out of range throws.
		return this.tabAndMenuItems.get(index).getUid();
	}
}
