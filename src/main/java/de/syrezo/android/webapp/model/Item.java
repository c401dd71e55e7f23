/*
 * Simple XML mapping for one Item element. Every annotated field is optional, so a missing element
 * leaves the Java default: null for strings and AppParts, 0 for version, false for booleans. A uid
 * can arrive either as a child element or as an attribute, and each is kept in its own field. The
 * nested appParts element maps to an AppParts object. The getters and setters expose the parsed
 * values, and toString prints every field.
 */
package de.syrezo.android.webapp.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "Item")
public class Item {

	@Element(required = false)
	private String name;
	@Element(required = false)
	private String copyright;
	/**
	 * An absent version element leaves this at 0, so 0 cannot tell "missing" apart from an
	 * explicit 0.
	 */
	@Element(required = false)
	private int version;
	@Element(required = false)
	private String uid;
	/**
	 * Filled from a uid attribute on the Item tag, separate from the uid child element above. Both
	 * can be set at once with different values.
	 */
	@Attribute(name = "uid", required = false)
	private String uidAttr;

	@Element(required = false)
	private String type;
	@Element(required = false)
	private String title;
	@Element(required = false)
	private String baseURL;
	/**
	 * The three boolean flags default to false when their elements are missing.
	 */
	@Element(required = false)
	private boolean subPageOfTab;
	@Element(required = false)
	private String tabBarIconURL;
	@Element(required = false)
	private boolean reloadable;
	@Element(required = false)
	private boolean menuItem;
	@Element(required = false)
	private String startPart;

	/**
	 * Stays null when the Item has no appParts element, so callers must check for null before
	 * using it.
	 */
	@Element(required = false)
	private AppParts appParts;

	/**
	 * The Persister needs this no-argument constructor to create an Item before it fills the
	 * fields.
	 */
	public Item() {

	}

	@Override
	public String toString() {
		// Prints appParts through its own toString; when appParts is absent, "null" is printed.
		return "Item [uidAttr=" + uidAttr + ", appParts=" + appParts
				+ ", name=" + name + ", copyright=" + copyright + ", version="
				+ version + ", uid=" + uid + ", type=" + type + ", title="
				+ title + ", baseURL=" + baseURL + ", subPageOfTab="
				+ subPageOfTab + ", tabBarIconURL=" + tabBarIconURL
				+ ", reloadable=" + reloadable + ", menuItem=" + menuItem
				+ ", startPart=" + startPart + "]";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	public boolean isSubPageOfTab() {
		return subPageOfTab;
	}

	/**
	 * The annotations sit on the fields, so Simple XML fills subPageOfTab directly, and this
	 * setter's name plays no part in parsing.
	 */
	public void setIsSubPageOfTab(boolean shared) {
		this.subPageOfTab = shared;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTabBarIconURL() {
		return tabBarIconURL;
	}

	public void setTabBarIconURL(String tabBarIconURL) {
		this.tabBarIconURL = tabBarIconURL;
	}

	public boolean isReloadable() {
		return reloadable;
	}

	public void setReloadable(boolean reloadable) {
		this.reloadable = reloadable;
	}

	public AppParts getAppParts() {
		return appParts;
	}

	public void setAppParts(AppParts appParts) {
		this.appParts = appParts;
	}

	public boolean isMenuItem() {
		return menuItem;
	}

	public void setMenuItem(boolean menuItem) {
		this.menuItem = menuItem;
	}

	public String getUidAttr() {
		return uidAttr;
	}

	public void setUidAttr(String uidAttr) {
		this.uidAttr = uidAttr;
	}

	public String getStartPart() {
		return startPart;
	}

	public void setStartPart(String startPart) {
		this.startPart = startPart;
	}
}
