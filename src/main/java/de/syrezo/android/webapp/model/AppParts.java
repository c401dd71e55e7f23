/*
 * Holds the item elements listed inline under an item's appParts, as read by Simple XML; the list
 * stays null when no item appears.
 */
package de.syrezo.android.webapp.model;

import org.simpleframework.xml.ElementList;

import java.util.List;

/**
 * The items below an item, in document order.
 */
public class AppParts {

	@ElementList(inline = true, entry = "item", required = false)
	private List<Item> items;

	public List<Item> getItems() {
		return items;
	}

	@Override
	public String toString() {
		return "AppParts [items=" + items + "]";
	}
}
