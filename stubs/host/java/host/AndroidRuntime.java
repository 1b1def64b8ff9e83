package host;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The host's part that Android's runtime does before any app code runs: it installs the process's default
 * uncaught-exception handler (which crash reporters such as ACRA chain to). Surefire runs it as a listener before
 * the tests; the start program calls it itself.
 */
public class AndroidRuntime extends RunListener {

    public static void install() {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            // Android's own handler also kills the process after logging; this one only prints.
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                System.err.println("FATAL EXCEPTION: " + thread.getName());
                error.printStackTrace();
            });
        }
    }

    @Override
    public void testRunStarted(Description description) {
        install();
    }
}
