/*
 * Links work whose constraints require battery-not-low to the battery tracker from the shared
 * ConstraintTrackers instance. isConstrained returns true when the tracker reports false.
 */
package app.constraints;

import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import android.content.Context;

import androidx.annotation.NonNull;

import app.constraints2.ConstraintTrackers;

public class BatteryNotLowController extends ConstraintController {

    public BatteryNotLowController(@NonNull Context context, @NonNull TaskExecutor taskExecutor) {
        super(ConstraintTrackers.getInstance(context, taskExecutor).getBatteryTracker());
    }

    @Override
    boolean matchesWorkSpec(@NonNull WorkSpec workSpec) {
        return workSpec.constraints.requiresBatteryNotLow();
    }

    @Override
    boolean isConstrained(Object trackerValue) {
        // The cast expects the battery tracker to report a Boolean; a null value would throw
        // NullPointerException when invert unboxes it.
        return invert((Boolean) trackerValue);
    }

    boolean invert(Boolean trackerValue) {
        return !trackerValue;
    }
}
