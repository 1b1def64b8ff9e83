/*
 * Links work whose constraints require charging to the charging tracker from the shared
 * ConstraintTrackers instance. isConstrained returns true when the tracker reports false.
 */
package app.constraints;

import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import android.content.Context;

import androidx.annotation.NonNull;

import app.constraints2.ConstraintTrackers;

public class ChargingController extends ConstraintController {

    public ChargingController(@NonNull Context context, @NonNull TaskExecutor taskExecutor) {
        super(ConstraintTrackers.getInstance(context, taskExecutor).getChargingTracker());
    }

    @Override
    boolean matchesWorkSpec(@NonNull WorkSpec workSpec) {
        return workSpec.constraints.requiresCharging();
    }

    @Override
    boolean isConstrained(Object trackerValue) {
        // The cast expects the charging tracker to report a Boolean; a null value would throw
        // NullPointerException when invert unboxes it.
        return invert((Boolean) trackerValue);
    }

    boolean invert(Boolean trackerValue) {
        return !trackerValue;
    }
}
