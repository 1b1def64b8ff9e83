/*
 * Writes acra.disable into a named preferences file and builds an ACRA configuration that names
 * the same file. It then checks that AcraPreferences reads from that file and reports crash
 * reporting as off.
 */
package app.acra;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.acra.config.CoreConfiguration;
import org.acra.config.CoreConfigurationBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The factory hands out the preferences file that the ACRA configuration names. */
@RunWith(RobolectricTestRunner.class)
public class AcraPreferencesTest {

    @Test
    public void returnsThePreferencesNamedInTheConfig() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("crash_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("acra.disable", true).commit();
        CoreConfiguration config = new CoreConfigurationBuilder(context)
                .withSharedPreferencesName("crash_prefs").build();

        AcraPreferences factory = new AcraPreferences(context, config);

        assertEquals(true, factory.getAcraPreferences().getBoolean("acra.disable", false));
        // Because acra.disable is true, isAcraEnabled must report false.
        assertEquals(false, AcraPreferences.isAcraEnabled(factory.getAcraPreferences()));
    }
}
