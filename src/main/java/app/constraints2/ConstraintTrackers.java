package app.constraints2;

import android.content.Context;

import executor.TaskExecutor;

public class ConstraintTrackers {

	private BatteryTracker batteryTracker;
	private NetworkTracker networkTracker;
	private StorageTracker storageTracker;
	private ConnectivityTracker connectivityTracker;
	private static ConstraintTrackers instance;

	private ConstraintTrackers(Context context, TaskExecutor taskExecutor) {
		final Context appContext = context.getApplicationContext();
		batteryTracker = new BatteryTracker(appContext, taskExecutor);
		networkTracker = new NetworkTracker(appContext, taskExecutor);
		storageTracker = new StorageTracker(appContext, taskExecutor);
		connectivityTracker = new ConnectivityTracker(appContext, taskExecutor);
	}

	public static synchronized ConstraintTrackers getInstance(Context context,
															  TaskExecutor taskExecutor) {
		if (instance == null) {
			instance = new ConstraintTrackers(context, taskExecutor);
		}
		return instance;
	}

	public BatteryTracker getBatteryTracker() {
		return batteryTracker;
	}

	public NetworkTracker getNetworkTracker() {
		return networkTracker;
	}

	public StorageTracker getStorageTracker() {
		return storageTracker;
	}

	public ConnectivityTracker getConnectivityTracker() {
		return connectivityTracker;
	}
}
