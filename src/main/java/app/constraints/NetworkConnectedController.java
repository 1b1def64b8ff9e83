package app.constraints;

import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import androidx.work.impl.constraints.NetworkState;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import app.constraints2.ConstraintTrackers;

import androidx.work.NetworkType;

/**
 * Applies to work specs whose required network type is exactly CONNECTED; the other network types
 * have their own controllers on the same tracker.
 */
public class NetworkConnectedController extends ConstraintController {

    public NetworkConnectedController(Context context, TaskExecutor taskExecutor) {
        super(ConstraintTrackers.getInstance(context, taskExecutor).getNetworkTracker());
    }

    @Override
    boolean matchesWorkSpec(@NonNull WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    /**
     * We are not connected only when {@link NetworkState#isConnected()} is {@code false} or, from
     * API 26 on, {@link NetworkState#isValidated()} is {@code false}.
     */
    @Override
    boolean isConstrained(Object trackerValue) {
        return isUnsatisfiedBy((NetworkState) trackerValue);
    }

    /**
     * The result is true when the state does not satisfy CONNECTED. On API
     * 26 and up, an unvalidated connection counts as not connected. Below 26, validation is
     * ignored.
     */
    boolean isUnsatisfiedBy(NetworkState state) {
        boolean unsatisfied = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            unsatisfied = !(state.isConnected() && state.isValidated());
        } else {
            unsatisfied = !state.isConnected();
        }
        return unsatisfied;
    }
}
