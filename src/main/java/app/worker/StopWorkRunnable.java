package app.worker;

import androidx.work.impl.WorkDatabase;

import y1.s_2;

/**
 * Stops one work spec through the given processor. The flag picks which of the two stop calls on
 * m() is used.
 */
public class StopWorkRunnable implements Runnable {

    private static final String TAG = y1.j_2.f("StopWorkRunnable");

    private final z1.j_2 processor;
    private final String workSpecId;
    private final boolean stopInForeground;

    public StopWorkRunnable(z1.j_2 processor,
                            String workSpecId,
                            boolean stopInForeground) {
        this.processor = processor;
        this.workSpecId = workSpecId;
        this.stopInForeground = stopInForeground;
    }

    @Override
    public void run() {
        WorkDatabase database = processor.o();
        z1.d_2 trackers = processor.m();
        G1.q_2 workSpecDao = database.B();
        // Everything up to r() sits inside the try. r() is reached only when nothing threw, and
        // g() in the finally runs on every exit.
        database.c();
        try {
            boolean isEnqueued = trackers.h(workSpecId);
            boolean stopped;
            if (stopInForeground) {
                stopped = processor.m().n(workSpecId);
            } else {
                // Work that is running but unknown to the processor goes back to the queue.
                if (!isEnqueued && workSpecDao.m(workSpecId) == s_2.RUNNING) {
                    workSpecDao.h(s_2.ENQUEUED, workSpecId);
                }
                stopped = processor.m().o(workSpecId);
            }
            y1.j_2.c().a(
                    TAG,
                    String.format("StopWorkRunnable for %s; Processor.stopWork = %s",
                            workSpecId,
                            stopped));

            database.r();
        } finally {
            database.g();
        }
    }
}
