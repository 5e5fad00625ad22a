package com.velrodex.plugin.notify;

import android.app.Activity;
import android.os.Bundle;

class ActivityTracker extends LifecycleMonitor.LifecycleListener {

	private final PluginController tracker;

	private final DelayedFlusher idleTimer;

	public ActivityTracker(PluginController tracker, DelayedFlusher idleTimer) {
		this.tracker = tracker;
		this.idleTimer = idleTimer;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		tracker.logActivityEvent(activity, RawEvent.EventType.START);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		tracker.logActivityEvent(activity, RawEvent.EventType.RESUME);
		idleTimer.cancel();
	}

	@Override
	public void onActivityPaused(Activity activity) {
		tracker.logActivityEvent(activity, RawEvent.EventType.PAUSE);
		idleTimer.schedule();
	}

	@Override
	public void onActivityStopped(Activity activity) {
		tracker.logActivityEvent(activity, RawEvent.EventType.STOP);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {}

	@Override
	public void onActivityDestroyed(Activity activity) {}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
}
