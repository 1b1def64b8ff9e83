/*
 * Links work whose constraints require storage-not-low to the storage tracker from the shared
 * ConstraintTrackers instance. isConstrained returns true when the tracker reports false.
 */
package app.constraints;

import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import android.content.Context;

import androidx.annotation.NonNull;

import app.constraints2.ConstraintTrackers;

public class StorageNotLowController extends ConstraintController {

    public StorageNotLowController(@NonNull Context context, @NonNull TaskExecutor taskExecutor) {
        super(ConstraintTrackers.getInstance(context, taskExecutor).getStorageTracker());
    }

    @Override
    boolean matchesWorkSpec(@NonNull WorkSpec workSpec) {
        return workSpec.constraints.requiresStorageNotLow();
    }

    @Override
    boolean isConstrained(Object trackerValue) {
        // The cast expects the storage tracker to report a Boolean; a null value would throw
        // NullPointerException when invert unboxes it.
        return invert((Boolean) trackerValue);
    }

    boolean invert(Boolean trackerValue) {
        return !trackerValue;
    }
}
