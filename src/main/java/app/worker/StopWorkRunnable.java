package app.worker;

import androidx.work.impl.WorkDatabase;

import androidx.work.Logger;
import androidx.work.WorkInfo;
import androidx.work.impl.Processor;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpecDao;

/**
 * Stops one work spec through the given processor. The flag picks which of the two stop calls on
 * getProcessor() is used.
 */
public class StopWorkRunnable implements Runnable {

    private static final String TAG = Logger.tagWithPrefix("StopWorkRunnable");

    private final WorkManagerImpl processor;
    private final String workSpecId;
    private final boolean stopInForeground;

    public StopWorkRunnable(WorkManagerImpl processor,
                            String workSpecId,
                            boolean stopInForeground) {
        this.processor = processor;
        this.workSpecId = workSpecId;
        this.stopInForeground = stopInForeground;
    }

    @Override
    public void run() {
        WorkDatabase database = processor.getWorkDatabase();
        Processor trackers = processor.getProcessor();
        WorkSpecDao workSpecDao = database.workSpecDao();
        // Everything up to setTransactionSuccessful() sits inside the try. It is reached only when
        // nothing threw, and endTransaction() in the finally runs on every exit.
        database.beginTransaction();
        try {
            boolean isEnqueued = trackers.isEnqueuedInForeground(workSpecId);
            boolean stopped;
            if (stopInForeground) {
                stopped = processor.getProcessor().stopForegroundWork(workSpecId);
            } else {
                // Work that is running but unknown to the processor goes back to the queue.
                if (!isEnqueued && workSpecDao.getState(workSpecId) == WorkInfo.State.RUNNING) {
                    workSpecDao.setState(WorkInfo.State.ENQUEUED, workSpecId);
                }
                stopped = processor.getProcessor().stopWork(workSpecId);
            }
            Logger.get().debug(
                    TAG,
                    String.format("StopWorkRunnable for %s; Processor.stopWork = %s",
                            workSpecId,
                            stopped));

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
