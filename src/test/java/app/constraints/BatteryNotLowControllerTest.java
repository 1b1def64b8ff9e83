/*
 * A sticky battery broadcast at 80 of 100 sets the starting level. The controller then gets two
 * work specs, of which only "sync" requires a battery that is not low. Low and okay broadcasts,
 * each followed by draining the main looper, must switch "sync" to constrained and back, while
 * "other" is never constrained.
 */
package app.constraints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import androidx.work.Constraints;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The battery controller reports its work met or unmet from what the battery tracker delivers. */
@RunWith(RobolectricTestRunner.class)
public class BatteryNotLowControllerTest {

    @Test
    public void followsTheBatteryBroadcasts() {
        Context context = RuntimeEnvironment.getApplication();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 80);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        // The broadcast is sticky, so the battery tracker receives the current level as soon as it
        // registers.
        context.sendStickyBroadcast(battery);

        BatteryNotLowController controller =
                new BatteryNotLowController(context, new WorkManagerTaskExecutor(Runnable::run));
        List<String> events = new ArrayList<>();
        controller.setCallback(new ConstraintController.OnConstraintUpdatedCallback() {
            @Override
            public void onConstraintMet(List<String> workSpecIds) {
                events.add("met " + workSpecIds);
            }

            @Override
            public void onConstraintNotMet(List<String> workSpecIds) {
                events.add("unmet " + workSpecIds);
            }
        });
        WorkSpec needsBattery = new WorkSpec("sync", "app.SyncWorker");
        needsBattery.constraints = new Constraints();
        needsBattery.constraints.setRequiresBatteryNotLow(true);
        // Only "sync" carries the battery constraint, so every callback lists just that id.
        controller.replace(Arrays.asList(needsBattery, new WorkSpec("other", "app.OtherWorker")));
        assertEquals("met [sync]", events.get(events.size() - 1));
        // Cleared so the final assertion sees only the events caused by the two broadcasts.
        events.clear();

        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        // Broadcasts are delivered through the main looper, so it is drained before the state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.isWorkSpecConstrained("sync"));
        assertFalse(controller.isWorkSpecConstrained("other"));

        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.isWorkSpecConstrained("sync"));
        // The low broadcast produces one unmet event and the okay broadcast one met event, in that
        // order.
        assertEquals(Arrays.asList("unmet [sync]", "met [sync]"), events);
    }
}
