package app.constraints2;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import tracking.TrackerListener;
import executor.TaskExecutor;
import logging.Logger;

public abstract class ConstraintTracker {
	private static final String TAG = Logger.forTag("ConstraintTracker");
	ConstraintTracker(Context context, TaskExecutor taskExecutor) {
		this.appContext = context.getApplicationContext();
		this.taskExecutor = taskExecutor;
	}

	public abstract Object readState();

	public abstract void startTracking();

	public abstract void stopTracking();

	private final Object lock = new Object();
	private final Set<TrackerListener> listeners = new LinkedHashSet<TrackerListener>();
	Object state;
	protected final Context appContext;
	protected final TaskExecutor taskExecutor;

	public void addListener(TrackerListener listener) {
		synchronized (lock) {
			if (listeners.add(listener)) {
				if (listeners.size() == 1) {
					state = readState();
					Logger.get().debug(TAG, String.format("%s: initial state = %s", getClass().getSimpleName(), state));
					startTracking();
				}
				// always subsequently notify new listener of the current state.
				listener.onStateChanged(state);
			}
		}
	}

	public void removeListener(TrackerListener listener) {
		synchronized (lock) {
			if (listeners.remove(listener) && listeners.isEmpty()) {
				stopTracking();
			}
		}
	}

	public void setState(final Object newState) {
		synchronized (lock) {
			if (state == newState || (state != null && state.equals(newState))) {
				// Nothing to do
				return;
			}
			state = newState;

			final List<TrackerListener> listenersCopy = new ArrayList<>(listeners);
			taskExecutor.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					for (TrackerListener listener : listenersCopy) {
						listener.onStateChanged(state);
					}
				}
			});
		}
	}
}
