package app.worker;

import android.content.Context;
import android.content.Intent;

import androidx.work.impl.WorkDatabase;

import java.util.UUID;

import y1.s_2;

public class WorkForegroundUpdater implements y1.f_2 {

    final F1.a_2 foregroundProcessor;
    private final I1.a_2 taskExecutor;
    final G1.q_2 workSpecDao;
    private static final String TAG = y1.j_2.f("WMFgUpdater");

    public WorkForegroundUpdater(
            WorkDatabase workDatabase,
            F1.a_2 foregroundProcessor,
            I1.a_2 taskExecutor) {
        this.foregroundProcessor = foregroundProcessor;
        this.taskExecutor = taskExecutor;
        this.workSpecDao = workDatabase.B();
    }

    @Override
    public u5.b_2 a(
            final Context context,
            final UUID id,
            final y1.e_2 foregroundInfo) {
        // The caller gets this future back before the task below has run. It is completed only on
        // the task executor.
        final androidx.work.impl.utils.futures.SettableFuture future = androidx.work.impl.utils.futures.SettableFuture.create();

        taskExecutor.b(new Runnable() {
            @Override
            public void run() {
                try {
                    // A future cancelled before the task runs skips all the work but still reaches
                    // p(null) below.
                    if (!future.isCancelled()) {
                        String workSpecId = id.toString();
                        s_2 state = workSpecDao.m(workSpecId);
                        // A missing row (null state) throws here too, so setForegroundAsync fails
                        // for unknown ids.
                        if (state == null || state.a()) {
                            throw new IllegalStateException(
                                    "Calls to setForegroundAsync() must complete before a"
                                            + " ListenableWorker signals completion of work by "
                                            + "returning an instance of Result.");
                        }
                        foregroundProcessor.a(workSpecId, foregroundInfo);
                        Intent intent =
                                androidx.work.impl.foreground.SystemForegroundDispatcher.a(context, workSpecId, foregroundInfo);
                        context.startService(intent);
                    }
                    future.p(null);
                } catch (Throwable throwable) {
                    future.setException(throwable);
                }
            }
        });

        return future;
    }
}
