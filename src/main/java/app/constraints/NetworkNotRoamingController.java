/*
 * Matches work that requires a NOT_ROAMING network and reads the NetworkState reported by the
 * shared network tracker. isConstrained casts the tracker value and passes it to isUnsatisfiedBy,
 * whose test depends on the device's API level.
 */
package app.constraints;

import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import androidx.work.impl.constraints.NetworkState;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import app.constraints2.ConstraintTrackers;

import androidx.work.Logger;
import androidx.work.NetworkType;

public class NetworkNotRoamingController extends ConstraintController {

    private static final String TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(Context context, TaskExecutor taskExecutor) {
        super(ConstraintTrackers.getInstance(context, taskExecutor).getNetworkTracker());
    }

    @Override
    boolean matchesWorkSpec(@NonNull WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    /**
     * We are not connected or this connection is roaming only when {@link
     * NetworkState#isConnected()} is {@code false} or {@link NetworkState#isNotRoaming()} is {@code
     * false} (the latter checked from API 24 on)
     */
    @Override
    boolean isConstrained(Object trackerValue) {
        return isUnsatisfiedBy((NetworkState) trackerValue);
    }

    boolean isUnsatisfiedBy(NetworkState state) {
        boolean unsatisfied = true;
        // From API 24 (N) on, the network must be both connected and not roaming; for example, a
        // connected roaming network gives unsatisfied = true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            unsatisfied = !(state.isConnected() && state.isNotRoaming());
        } else {
            // Below API 24 the roaming flag is not read, so any connected network satisfies the
            // constraint, and this warning is logged on every such check.
            Logger.get().warning(TAG, "Not-roaming network constraint is not supported before API 24, only checking for connected state.");
            unsatisfied = !state.isConnected();
        }
        return unsatisfied;
    }
}
