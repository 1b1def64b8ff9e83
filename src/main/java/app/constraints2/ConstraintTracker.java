/*
 * Base for trackers that watch one device condition and push its value to registered listeners.
 * Subclasses supply readState, startTracking and stopTracking. Tracking starts when the first
 * listener arrives and stops when the last one leaves. Listener and state changes all happen under
 * one lock, and changes are delivered through the main-thread executor of the TaskExecutor.
 */
package app.constraints2;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import androidx.work.Logger;
import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public abstract class ConstraintTracker {
	private static final String TAG = Logger.tagWithPrefix("ConstraintTracker");
	ConstraintTracker(Context context, TaskExecutor taskExecutor) {
		this.appContext = context.getApplicationContext();
		this.taskExecutor = taskExecutor;
	}

	public abstract Object readState();

	public abstract void startTracking();

	public abstract void stopTracking();

	private final Object lock = new Object();
	private final Set<ConstraintListener> listeners = new LinkedHashSet<ConstraintListener>();
	/**
	 * The last known value; it stays null until the first listener causes readState to run.
	 */
	Object state;
	protected final Context appContext;
	protected final TaskExecutor taskExecutor;

	public void addListener(ConstraintListener listener) {
		synchronized (lock) {
			// The LinkedHashSet makes re-adding a listener a no-op and keeps notifications in
			// registration order.
			if (listeners.add(listener)) {
				if (listeners.size() == 1) {
					state = readState();
					Logger.get().debug(TAG, String.format("%s: initial state = %s", getClass().getSimpleName(), state));
					startTracking();
				}
				// always subsequently notify new listener of the current state.
				listener.onConstraintChanged(state);
			}
		}
	}

	public void removeListener(ConstraintListener listener) {
		synchronized (lock) {
			// Tracking stops only when the listener removed was actually registered and was the
			// last one.
			if (listeners.remove(listener) && listeners.isEmpty()) {
				stopTracking();
			}
		}
	}

	public void setState(final Object newState) {
		synchronized (lock) {
			// An equal value, including null replacing null, is dropped, so listeners hear only
			// real changes.
			if (state == newState || (state != null && state.equals(newState))) {
				// Nothing to do
				return;
			}
			state = newState;

			// The snapshot lets listeners be added or removed while the posted task is still
			// looping over the old set.
			final List<ConstraintListener> listenersCopy = new ArrayList<>(listeners);
			taskExecutor.getMainThreadExecutor().execute(new Runnable() {
				@Override
				public void run() {
					for (ConstraintListener listener : listenersCopy) {
						listener.onConstraintChanged(state);
					}
				}
			});
		}
	}
}
