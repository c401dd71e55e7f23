package de.syrezo.android.webapp.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device's tab host runtime under Robolectric (registered in
 * robolectric.properties). Robolectric's stock shadows of TabHost, TabSpec, TabActivity and
 * ActivityGroup only record tab specs; the empty shadows below let the real framework classes run
 * instead. LocalActivityManager is the one part Robolectric can't do: it starts each tab's activity
 * in-process, with the tab activity as its parent, as the device does.
 */
public final class TabHostShadows {

	private TabHostShadows() {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(LocalActivityManager.class)
	public static class InProcessLocalActivityManager {
		@RealObject
		private LocalActivityManager realManager;
		private final Map<String, Activity> activities = new HashMap<String, Activity>();
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// Unlike the real LocalActivityManager, which restarts an activity whose id comes back
			// with a different intent, this stub always returns the activity already stored under
			// that id and ignores the new intent.
			Activity child = activities.get(id);
			if (child == null) {
				Activity parent = ReflectionHelpers.getField(realManager, "mParent");
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName(),
						true, parent.getClassLoader()).asSubclass(Activity.class);
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
				child = controller.get();
				shadowOf(child).setParent(parent);
				controller.create().start().postCreate(null).resume();
				activities.put(id, child);
			}
			current = child;
			return child.getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return activities.get(id);
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}
	}
}
