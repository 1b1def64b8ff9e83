/*
 * Process-wide holder for four WorkManager constraint trackers: battery not low, network state,
 * storage not low and charging. All four are built once on the application context and share one
 * TaskExecutor, and callers get the instance before fetching the tracker they need.
 */
package app.constraints2;

import android.content.Context;

import androidx.work.impl.constraints.trackers.BatteryChargingTracker;
import androidx.work.impl.constraints.trackers.BatteryNotLowTracker;
import androidx.work.impl.constraints.trackers.NetworkStateTracker;
import androidx.work.impl.constraints.trackers.StorageNotLowTracker;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public class ConstraintTrackers {

	private BatteryNotLowTracker batteryTracker;
	private NetworkStateTracker networkTracker;
	private StorageNotLowTracker storageTracker;
	private BatteryChargingTracker chargingTracker;
	/**
	 * Created lazily by getInstance and then kept for the life of the process.
	 */
	private static ConstraintTrackers instance;

	private ConstraintTrackers(Context context, TaskExecutor taskExecutor) {
		// Using the application context keeps the trackers from holding on to a shorter-lived
		// context passed in by the caller.
		final Context appContext = context.getApplicationContext();
		batteryTracker = new BatteryNotLowTracker(appContext, taskExecutor);
		networkTracker = new NetworkStateTracker(appContext, taskExecutor);
		storageTracker = new StorageNotLowTracker(appContext, taskExecutor);
		chargingTracker = new BatteryChargingTracker(appContext, taskExecutor);
	}

	public static synchronized ConstraintTrackers getInstance(Context context,
															  TaskExecutor taskExecutor) {
		// Only the first call's context and executor are used; later calls return the same
		// instance and ignore their arguments.
		if (instance == null) {
			instance = new ConstraintTrackers(context, taskExecutor);
		}
		return instance;
	}

	public BatteryNotLowTracker getBatteryTracker() {
		return batteryTracker;
	}

	public NetworkStateTracker getNetworkTracker() {
		return networkTracker;
	}

	public StorageNotLowTracker getStorageTracker() {
		return storageTracker;
	}

	public BatteryChargingTracker getChargingTracker() {
		return chargingTracker;
	}
}
