package com.telrotor.sociallanguage.view;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Tabs as on a device. Robolectric's own TabHost, TabSpec, ActivityGroup and TabActivity shadows keep tabs in a
 * list of their own (no tab views in the TabWidget, no activity for an intent tab): the empty
 * shadows here take their place, so the platform's TabHost runs. Its LocalActivityManager can't
 * launch through ActivityThread under Robolectric, so Tabs builds each tab's activity with
 * Robolectric (created, started, resumed; its window's decor goes into the tab content).
 */
public final class RealTabs {
	private RealTabs() {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class Tab extends Group {
	}

	@Implements(LocalActivityManager.class)
	public static class Manager {
		private final Map<String, ActivityController<? extends Activity>> started =
				new HashMap<String, ActivityController<? extends Activity>>();
		private String current;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			if (current != null && !current.equals(id)) {
				started.get(current).pause();
			}
			ActivityController<? extends Activity> controller = started.get(id);
			if (controller == null) {
				controller = Robolectric.buildActivity(type(intent), intent).create().start().postCreate(null);
				started.put(id, controller);
			}
			controller.resume();
			current = id;
			return controller.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : started.get(current).get();
		}

		@Implementation
		protected String getCurrentId() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> controller = started.get(id);
			return controller == null ? null : controller.get();
		}

		private static Class<? extends Activity> type(Intent intent) {
			try {
				return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
