/*
 * String constants for protocol prefixes, item type values, the Android asset folder URL and the
 * keys used for extra properties. The class has only static final fields and cannot be
 * instantiated.
 */
package de.syrezo.android.webapp.common;

public final class WebAppConstants {

	// private constructor
	private WebAppConstants() {

	}

	/**
	 * This prefix includes "://", while PROTOCOL_TYPE_BKTP is the bare scheme name, so comparisons
	 * against the two need different handling.
	 */
	public static final String PROTOCOL_TYPE_TT = "tt://";
	public static final String PROTOCOL_TYPE_BKTP = "bktp";

	/**
	 * Built from the PROTOCOL_TYPE_BKTP scheme followed by "://local".
	 */
	public static final String LOCAL_IDENTIFIER = "bktp://local";

	public static final String ITEM_TYPE_WEB = "web";
	public static final String ITEM_TYPE_CALENDAR = "add-to-calendar";
	public static final String ITEM_TYPE_RADAR = "radar";
	public static final String ITEM_TYPE_MAIN = "main";
	public static final String ITEM_TYPE_WEB_TAB = "webTab";

	/**
	 * Has no trailing slash, so an appended path needs its own leading "/".
	 */
	public static final String ANDROID_ASSET_FOLDER = "file:///android_asset";

	public static final String EXTRA_PROP_TYPE = "TYPE";
	public static final String EXTRA_PROP_TITLE = "TITLE";
	public static final String EXTRA_PROP_UID = "UID";
	public static final String EXTRA_PROP_PARAM = "PARAM";
	public static final String EXTRA_PROP_XML_URL = "XML_URL";
	public static final String EXTRA_PROP_BASE_URL = "BASE_URL";
	public static final String EXTRA_PROP_RELOADABLE = "RELOADABLE";
}
