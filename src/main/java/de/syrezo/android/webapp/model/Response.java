/*
 * Simple XML maps the response root element onto this class, and its single required item element
 * becomes item.
 */
package de.syrezo.android.webapp.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The root of res/raw/info.xml: the app's own item, whose appParts hold every other item.
 */
@Root(name = "response")
public class Response {

	@Element
	private Item item;

	public Item getItem() {
		return item;
	}
}
