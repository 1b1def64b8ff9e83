/*
 * Moves a running work spec into the foreground on request from a worker. setForegroundAsync
 * returns a future at once and does the work on the task executor's background thread. That work
 * looks up the spec's state, rejects a missing or finished spec, registers the spec with the
 * foreground processor, and starts the notify service intent. The future completes with null on
 * success, or with whatever was thrown.
 */
package app.worker;

import android.content.Context;
import android.content.Intent;

import androidx.work.impl.WorkDatabase;

import java.util.UUID;

import androidx.work.ForegroundInfo;
import androidx.work.ForegroundUpdater;
import androidx.work.Logger;
import androidx.work.WorkInfo;
import androidx.work.impl.foreground.ForegroundProcessor;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import com.google.common.util.concurrent.ListenableFuture;

public class WorkForegroundUpdater implements ForegroundUpdater {

    final ForegroundProcessor foregroundProcessor;
    private final TaskExecutor taskExecutor;
    final WorkSpecDao workSpecDao;
    private static final String TAG = Logger.tagWithPrefix("WMFgUpdater");

    public WorkForegroundUpdater(
            WorkDatabase workDatabase,
            ForegroundProcessor foregroundProcessor,
            TaskExecutor taskExecutor) {
        this.foregroundProcessor = foregroundProcessor;
        this.taskExecutor = taskExecutor;
        // Only the DAO is kept from the database, and it is used to read the spec's state.
        this.workSpecDao = workDatabase.workSpecDao();
    }

    @Override
    public ListenableFuture<Void> setForegroundAsync(
            final Context context,
            final UUID id,
            final ForegroundInfo foregroundInfo) {
        // Returned to the caller before the background task runs, and completed by that task.
        final androidx.work.impl.utils.futures.SettableFuture<Void> future = androidx.work.impl.utils.futures.SettableFuture.create();

        taskExecutor.executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A future cancelled before the task runs skips all the work but still reaches
                    // set(null) below.
                    if (!future.isCancelled()) {
                        String workSpecId = id.toString();
                        // The UUID is turned into the spec id string that the DAO and processor
                        // use.
                        WorkInfo.State state = workSpecDao.getState(workSpecId);
                        // A null state means no spec exists for this id. Both a missing spec and a
                        // finished one fail the future with this exception.
                        if (state == null || state.isFinished()) {
                            throw new IllegalStateException(
                                    "Calls to setForegroundAsync() must complete before a"
                                            + " ListenableWorker signals completion of work by "
                                            + "returning an instance of Result.");
                        }
                        // The processor registers the spec before the notify intent is sent, so
                        // the spec is in the foreground when the service handles the intent.
                        foregroundProcessor.startForeground(workSpecId, foregroundInfo);
                        Intent intent =
                                androidx.work.impl.foreground.SystemForegroundDispatcher.createNotifyIntent(context, workSpecId, foregroundInfo);
                        context.startService(intent);
                    }
                    future.set(null);
                } catch (Throwable throwable) {
                    // Any failure, including the state check above, completes the future
                    // exceptionally instead of escaping on the executor's thread.
                    future.setException(throwable);
                }
            }
        });

        return future;
    }
}
