/*
 * Matches work that requires an unmetered network and reads the NetworkState reported by the
 * shared network tracker. isConstrained casts the tracker value and passes it to isUnsatisfiedBy.
 */
package app.constraints;

import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import androidx.work.impl.constraints.NetworkState;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import app.constraints2.ConstraintTrackers;

import androidx.work.NetworkType;

public class NetworkUnmeteredController extends ConstraintController {

    public NetworkUnmeteredController(Context context, TaskExecutor taskExecutor) {
        super(ConstraintTrackers.getInstance(context, taskExecutor).getNetworkTracker());
    }

    @Override
    boolean matchesWorkSpec(@NonNull WorkSpec workSpec) {
        // TEMPORARILY_UNMETERED work also matches, but only on API 30 (R) and up; on lower levels
        // this controller does not match it.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.UNMETERED
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && workSpec.constraints.getRequiredNetworkType() == NetworkType.TEMPORARILY_UNMETERED);
    }

    /**
     * We are not connected or this connection is metered only when {@link NetworkState#isConnected()}
     * is {@code false} or {@link NetworkState#isMetered()} is {@code true}
     */
    @Override
    boolean isConstrained(Object trackerValue) {
        return isUnsatisfiedBy((NetworkState) trackerValue);
    }

    boolean isUnsatisfiedBy(NetworkState state) {
        // There is no API check here. A connected metered network gives true, a connected
        // unmetered network gives false, and a disconnected network gives true whatever its
        // metering.
        return !state.isConnected() || state.isMetered();
    }
}
