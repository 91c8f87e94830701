package com.solmeza.ztx.hx;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities showing chat screens, the last resumed first. The notifier opens the top one.
 */
public class ActivityTracker {
	private static ActivityTracker instance = new ActivityTracker();
	private List<Activity> activities = new ArrayList<Activity>();

	public static ActivityTracker getInstance() {
		return instance;
	}

	public void pushActivity(Activity activity) {
		activities.remove(activity);
		activities.add(0, activity);
	}

	public void popActivity(Activity activity) {
		activities.remove(activity);
	}

	Activity getTopActivity() {
		return activities.isEmpty() ? null : activities.get(0);
	}
}
