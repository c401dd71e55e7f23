/*
 * Main screen that builds up to four tabs from the items ItemManager loads from its XML model and
 * offers the remaining items in the options menu. onCreate reads an optional parameter from the
 * intent and installs BKURLStreamHandler as the process-wide URL stream handler factory once. It
 * then builds the tabs and the title bar and switches to the tab named by the intent's UID extra.
 * Every tab and menu intent carries that parameter plus the item's UID and title. Switching tabs
 * updates the title bar and reloads the base URL of WebViewActivity tabs, and the reload button
 * reloads the current tab.
 */
package de.syrezo.android.webapp.activities;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import de.syrezo.android.eifelwetter.R;
import de.syrezo.android.webapp.common.BKURLStreamHandler;
import de.syrezo.android.webapp.common.ItemManager;
import de.syrezo.android.webapp.common.WebAppConstants;
import de.syrezo.android.webapp.model.Item;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.MissingResourceException;

public class TabViewActivity extends TabActivity {
	/**
	 * Static because URL.setURLStreamHandlerFactory may be set only once per process and a second
	 * call throws an Error, so a recreated activity must skip it.
	 */
	private static boolean streamHandlerAlreadySet = false;

	/**
	 * Items with an index below this become tabs; items from this index on become options menu
	 * entries whose menu id is their list index.
	 */
	private final int MAX_NUMBER_TABS = 4;
	private TextView titleView;
	private ImageButton reloadButton;
	private TabHost tabHost = null;
	private View progressBar;
	private String param = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.extractExtras();
		this.setUrlStreamHandler();
		this.setContent();
	}

	private void extractExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey(WebAppConstants.EXTRA_PROP_PARAM)) {
			this.param = extras.getString(WebAppConstants.EXTRA_PROP_PARAM);
		} else {
			this.param = "";
		}
	}

	private void setUrlStreamHandler() {
		if (!streamHandlerAlreadySet) {
			URL.setURLStreamHandlerFactory(new BKURLStreamHandler());
			streamHandlerAlreadySet = true;
		}
	}

	private void setContent() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);

		this.setTabs();
		this.setTitlebar();
		// A tt:// link from outside the tab screen names the tab to show in UID.
		this.loadTabByUid(getIntent().getStringExtra(WebAppConstants.EXTRA_PROP_UID));
	}

	private void setTabs() {
		ItemManager.getInstance().initializeXMLModel(this, getResources());
		this.initTabHost(ItemManager.getInstance().getTabAndMenuItems());
	}

	private void initTabHost(List<Item> items) {
		tabHost = getTabHost();
		int i = 0;
		for (Item item : items) {
			// With six items, items 0 to 3 become tabs and the loop stops at the fifth.
			if (++i > MAX_NUMBER_TABS) {
				break;
			}
			this.addItemToTabHost(item);
			// The indicator just added is the last child of the tab widget.
			final View view = tabHost.getTabWidget().getChildAt(
					tabHost.getTabWidget().getChildCount() - 1);
			view.setBackgroundColor(getResources().getColor(R.color.black));
		}

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tag) {
				updateTitleBar(tag);
				// when switching to a tab the web-view should be reloaded
				Activity tabActivity = getLocalActivityManager()
						.getActivity(tag);
				if (tabActivity instanceof WebViewActivity) {
					WebViewActivity webViewActivity = (WebViewActivity) tabActivity;
					webViewActivity.loadBaseUrl();
				}
			}
		});
	}

	private void addItemToTabHost(Item item) {
		Intent intent = this.getTabAndMenuIntentFromItem(item);
		Drawable icon = this.getTabAndMenuIconFromUid(item.getUid());

		TabHost.TabSpec spec = tabHost.newTabSpec(item.getUid())
				.setIndicator(item.getTitle(), icon).setContent(intent);
		tabHost.addTab(spec);
	}

	private Drawable getTabAndMenuIconFromUid(String uid) {
		return getResources().getDrawable(
				getDrawableIdByName("tab_" + uid.replaceAll("-", "")));
	}

	private int getDrawableIdByName(String resourceName) {
		int res_id;
		try {
			// Resolved by reflection on the generated R.drawable class; any failure surfaces as
			// MissingResourceException naming the drawable.
			Class<R.drawable> res = R.drawable.class;
			Field field = res.getField(resourceName);
			res_id = field.getInt(null);
		} catch (Exception e) {
			throw new MissingResourceException("Failed to get drawable R.drawable."
					+ resourceName, "Resource Resolver", "");
		}
		return res_id;
	}

	private Intent getTabAndMenuIntentFromItem(Item item) {
		Intent intent = ItemManager.getInstance().getIntentByItem(item);
		intent.putExtra(WebAppConstants.EXTRA_PROP_PARAM, this.param);
		intent.putExtra(WebAppConstants.EXTRA_PROP_UID, item.getUid());
		intent.putExtra(WebAppConstants.EXTRA_PROP_TITLE, item.getTitle());
		return intent;
	}

	private void setTitlebar() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		this.titleView = (TextView) findViewById(R.id.titlebarTitle);
		this.progressBar = findViewById(R.id.progressBar);
		this.progressBar.setVisibility(View.INVISIBLE);

		this.reloadButton = (ImageButton) findViewById(R.id.titlebarRefreshButton);

		this.reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((WebViewActivity) getCurrentActivity()).reload();
			}
		});

		// Reads the current tab from tabHost, so setTabs must run before this method.
		updateTitleBar(this.tabHost.getCurrentTabTag());
	}

	public void updateTitleBar(String itemUID) {
		updateTitleBar(ItemManager.getInstance().getItemByUID(itemUID));
	}

	private void updateTitleBar(Item activeItem) {
		/** add name of activity to app title */
		String activityPrefix = (String) getResources().getText(
				R.string.app_name);
		this.titleView.setText(activityPrefix + " - " + activeItem.getTitle());
		this.reloadButton
				.setVisibility(activeItem.isReloadable() ? View.VISIBLE
						: View.INVISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		List<Item> menuItems = ItemManager.getInstance().getTabAndMenuItems();

		// With six items this adds menu entries with ids 4 and 5, matching their list indexes.
		for (int i = MAX_NUMBER_TABS; i < menuItems.size(); ++i) {
			Item item = menuItems.get(i);
			MenuItem menuItem = menu.add(0, i, 0, item.getTitle());
			Intent intent = this.getTabAndMenuIntentFromItem(item);
			Drawable icon = this.getTabAndMenuIconFromUid(item.getUid());

			menuItem.setIcon(icon);
			menuItem.setIntent(intent);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean retVal = true;
		int itemIndex = menuItem.getItemId();
		// Ids 4 and up are the menu entries built above and carry their own intents; lower ids are
		// mapped to a tab UID, with the default handling used when there is none.
		if (itemIndex > MAX_NUMBER_TABS - 1) {
			startActivity(menuItem.getIntent());
		} else {
			String uid = ItemManager.getInstance().getMenuItemUidByIndex(
					itemIndex);
			if (uid == null) {
				retVal = super.onOptionsItemSelected(menuItem);
			} else {
				loadTabByUid(uid);
			}
		}

		return retVal;
	}

	public void loadTabByUid(String uid) {
		tabHost.setCurrentTabByTag(uid);
	}

	public String getCurrentTabTag() {
		return this.getTabHost().getCurrentTabTag();
	}

	/**
	 * Public so that callers outside this class can toggle the title bar's progress indicator.
	 */
	public void showProgressBar() {
		this.progressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgressBar() {
		this.progressBar.setVisibility(View.INVISIBLE);
	}
}
