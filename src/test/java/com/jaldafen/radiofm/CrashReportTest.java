package com.jaldafen.radiofm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Crash reporting as MyApplication's annotations set it up: a JSON POST to the collector. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void aCrashReportReachesTheCollector() throws Exception {
        StandInServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        ACRA.getErrorReporter().handleException(new IllegalStateException("fallo de prueba"));

        // The report goes out in the job that ACRA scheduled; the system's part, running it, is done here.
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // The job appears asynchronously, so poll for it for up to 10 seconds.
        assertTrue(waitFor(() -> !scheduler.getAllPendingJobs().isEmpty(), 10000));
        assertEquals(1, reports(app));
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        // Builds whatever JobService class the pending job names, through Robolectric so that it
        // has a context.
        JobService sender = (JobService) Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class)).create().get();
        // Only the job's id and extras are filled in; the other parameters are null, 0 or false.
        sender.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));

        // ACRA keeps the report until the collector has accepted it (a JSON object, answered 200).
        assertTrue(waitFor(() -> reports(app) == 0, 20000));
    }

    /**
     * Counts report files in both directories, so a report counts whether or not it was approved.
     */
    private static int reports(Application app) {
        return app.getDir("ACRA-approved", 0).list().length + app.getDir("ACRA-unapproved", 0).list().length;
    }

    /**
     * Sleeps in 50 ms steps until done holds or maxMillis of sleep has passed, then checks once
     * more. Only sleep time is counted, so the real wait can be a little longer.
     */
    private static boolean waitFor(BooleanSupplier done, long maxMillis) throws InterruptedException {
        for (long t = 0; t < maxMillis && !done.getAsBoolean(); t += 50) {
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }
}
