/*
 * Tracks which work specs depend on one constraint and whether the latest tracker value satisfies
 * it. replace picks the matching specs and registers or unregisters this controller with the
 * tracker. The tracker then calls onConstraintChanged, which stores the value and reports to the
 * callback. Every report goes through updateCallback, which stays silent until there are matching
 * specs and a callback.
 */
package app.constraints;

import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the constraint controllers: listens to its tracker while some work spec needs the
 * constraint, and tells the callback which of those specs are met or unmet on every new value.
 */
public abstract class ConstraintController implements ConstraintListener<Object> {

    public interface OnConstraintUpdatedCallback {
        void onConstraintMet(List<String> workSpecIds);

        void onConstraintNotMet(List<String> workSpecIds);
    }

    /**
     * The callback receives this list object itself, so a later replace or reset changes what a
     * callback may still hold.
     */
    private final List<String> matchingWorkSpecIds = new ArrayList<>();
    private final ConstraintTracker<Object> tracker;
    /**
     * Null until the tracker delivers its first value; updateCallback counts null as not met.
     */
    private Object currentValue;
    private OnConstraintUpdatedCallback callback;

    @SuppressWarnings("unchecked")
    ConstraintController(ConstraintTracker<?> tracker) {
        // The unchecked cast lets subclasses pass a tracker of any value type, so isConstrained
        // receives the values as Object.
        this.tracker = (ConstraintTracker<Object>) tracker;
    }

    abstract boolean matchesWorkSpec(WorkSpec workSpec);

    /** True when the tracker value leaves the constraint unmet. */
    abstract boolean isConstrained(Object trackerValue);

    public void setCallback(OnConstraintUpdatedCallback callback) {
        // Setting the same callback again triggers no report, while a new callback is given the
        // current state at once.
        if (this.callback != callback) {
            this.callback = callback;
            updateCallback();
        }
    }

    public void replace(Iterable<WorkSpec> workSpecs) {
        matchingWorkSpecIds.clear();
        for (WorkSpec workSpec : workSpecs) {
            if (matchesWorkSpec(workSpec)) {
                matchingWorkSpecIds.add(workSpec.id);
            }
        }
        // The listener stays registered only while some spec needs the constraint; with an empty
        // input it is removed, and updateCallback then reports nothing.
        if (matchingWorkSpecIds.isEmpty()) {
            tracker.removeListener(this);
        } else {
            tracker.addListener(this);
        }
        updateCallback();
    }

    /**
     * Clears and unregisters without telling the callback; with no matching specs it does nothing.
     */
    public void reset() {
        if (!matchingWorkSpecIds.isEmpty()) {
            matchingWorkSpecIds.clear();
            tracker.removeListener(this);
        }
    }

    public boolean isWorkSpecConstrained(String workSpecId) {
        // Before any tracker value arrives this answers false, so a spec counts as constrained
        // only once a value has arrived and fails the check.
        return currentValue != null && isConstrained(currentValue)
                && matchingWorkSpecIds.contains(workSpecId);
    }

    @Override
    public void onConstraintChanged(Object newValue) {
        currentValue = newValue;
        updateCallback();
    }

    private void updateCallback() {
        if (matchingWorkSpecIds.isEmpty() || callback == null) {
            return;
        }
        // Example: with specs [a, b] and a value for which isConstrained returns true, the
        // callback gets onConstraintNotMet([a, b]).
        if (currentValue == null || isConstrained(currentValue)) {
            callback.onConstraintNotMet(matchingWorkSpecIds);
        } else {
            callback.onConstraintMet(matchingWorkSpecIds);
        }
    }
}
