package app.worker;

import androidx.work.impl.WorkDatabase;

import androidx.work.Logger;
import androidx.work.WorkInfo;
import androidx.work.impl.Processor;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpecDao;

/**
 * Stops one work spec through the work manager's processor. The flag picks which of the two stop
 * calls on getProcessor() is used.
 */
public class StopWorkRunnable implements Runnable {

    private static final String TAG = Logger.tagWithPrefix("StopWorkRunnable");

    private final WorkManagerImpl workManagerImpl;
    private final String workSpecId;
    private final boolean stopInForeground;

    public StopWorkRunnable(WorkManagerImpl workManagerImpl,
                            String workSpecId,
                            boolean stopInForeground) {
        this.workManagerImpl = workManagerImpl;
        this.workSpecId = workSpecId;
        this.stopInForeground = stopInForeground;
    }

    @Override
    public void run() {
        WorkDatabase database = workManagerImpl.getWorkDatabase();
        Processor processor = workManagerImpl.getProcessor();
        WorkSpecDao workSpecDao = database.workSpecDao();
        // Everything up to setTransactionSuccessful() sits inside the try. It is reached only when
        // nothing threw, and endTransaction() in the finally runs on every exit.
        database.beginTransaction();
        try {
            boolean isForegroundWork = processor.isEnqueuedInForeground(workSpecId);
            boolean stopped;
            if (stopInForeground) {
                stopped = workManagerImpl.getProcessor().stopForegroundWork(workSpecId);
            } else {
                // Work that is running but unknown to the processor goes back to the queue.
                if (!isForegroundWork && workSpecDao.getState(workSpecId) == WorkInfo.State.RUNNING) {
                    workSpecDao.setState(WorkInfo.State.ENQUEUED, workSpecId);
                }
                stopped = workManagerImpl.getProcessor().stopWork(workSpecId);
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
