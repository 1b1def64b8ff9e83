/*
 * Walks the main settings list row by row. Rows that open screens or outside pages are checked
 * through the next started intent. Rows that offer a choice are checked by the stored preference
 * and by the text the row shows afterwards. Premium rows are tried first as a free user, who is
 * sent to PremiumActivity, and then as a premium one. The After method closes the activity,
 * removes user preferences, and resets the sleep timer and purchase state, because these
 * singletons and preferences outlive each test.
 */
package app.settings;

import static app.settings.SettingsTestSupport.click;
import static app.settings.SettingsTestSupport.idle;
import static app.settings.SettingsTestSupport.openSettings;
import static app.settings.SettingsTestSupport.row;
import static app.settings.SettingsTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldafen.radiofm.AboutActivity;
import com.jaldafen.radiofm.MainActivity;
import com.jaldafen.radiofm.NotificationPermissionManager;
import com.jaldafen.radiofm.PremiumActivity;
import com.jaldafen.radiofm.PurchaseManager;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.RadioManager;
import com.jaldafen.radiofm.RadioPlayer;
import com.jaldafen.radiofm.ShareActivity;
import com.jaldafen.radiofm.Shared;
import com.jaldafen.radiofm.SleepTimer;
import com.jaldafen.radiofm.forms.CMFormActivity;
import com.jaldafen.radiofm.help.HelpActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The main settings list: each row opens what it names or stores the choice it offers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainSettingsRowsTest {

    @After
    public void tearDown() {
        SettingsTestSupport.close();
        Shared.removeUserPreferences();
        SleepTimer.getInstance().resetDefaults();
        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM_FREE);
    }

    /**
     * Names what the next started intent opens: the target class when the intent has a component,
     * otherwise its action and data string, which covers web and store links. Fails with a
     * NullPointerException if nothing was started.
     */
    private static String started(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void rowsOpenTheirScreensAndOutsidePages() {
        MainActivity activity = openSettings(false);

        // Each tap is followed by exactly one read of the started-intent queue, so every check
        // sees only the intent of the row just tapped.
        click(activity, R.id.mRecyclerView, "Acerca de");
        assertEquals(AboutActivity.class.getName(), started(activity));
        click(activity, R.id.mRecyclerView, "Compartir Radio FM");
        assertEquals(ShareActivity.class.getName(), started(activity));
        click(activity, R.id.mRecyclerView, "Cómo utilizar la aplicación");
        assertEquals(HelpActivity.class.getName(), started(activity));
        click(activity, R.id.mRecyclerView, "Política de privacidad");
        assertEquals(Intent.ACTION_VIEW + " https://www.vendor.example/privacidad-apps/", started(activity));
        click(activity, R.id.mRecyclerView, "Contacto");
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(CMFormActivity.class.getName(), form.getComponent().getClassName());
        // The contact row opens the form activity with CONTACT as its form type extra.
        assertEquals(CMFormActivity.FormType.CONTACT.name(), form.getStringExtra(CMFormActivity.EXTRA_FORM_TYPE));
        click(activity, R.id.mRecyclerView, "App para Wear OS");
        // The Wear OS row sends this free user to PremiumActivity.
        assertEquals(PremiumActivity.class.getName(), started(activity));

        // Rating asks first; its positive answer leads to the store page.
        click(activity, R.id.mRecyclerView, "Valorar la aplicación");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The store page intent is recognised by carrying the app's package name in its data.
        assertTrue(started(activity).contains(activity.getPackageName()));

        // A denied notification permission is sent to the system's notification settings.
        click(activity, R.id.mRecyclerView, "Activar reproductor en notificaciones");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent notifications = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
        assertEquals(activity.getPackageName(), notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void aNotificationPermissionGrantedSinceItWasDeclinedAsksNoMore() {
        // Declined in an earlier run and granted since in the system's settings; this run has asked nothing yet.
        ReflectionHelpers.setStaticField(NotificationPermissionManager.class, "instance", null);
        Shared.preferencesEditor().putBoolean("canceled-notification-permission", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = openSettings(false);

        click(activity, R.id.mRecyclerView, "Activar reproductor en notificaciones");
        // With the permission now granted, tapping the row clears the canceled-by-user mark.
        assertFalse(NotificationPermissionManager.getInstance().isCanceledByUser());
    }

    @Test
    public void freeChoicesAreStoredAndShown() throws Exception {
        MainActivity activity = openSettings(false);

        click(activity, R.id.mRecyclerView, "Emisora al iniciar");
        // Each choice is checked twice, by its stored value and by the summary on the main row.
        // The summary can be shorter than the option label, for example Última escuchada for
        // Última emisora escuchada.
        click(activity, R.id.recycleView, "Última emisora escuchada");
        assertEquals(RadioStartAdapter.StartOption.LAST.getValue(), Shared.preferences().getInt(Shared.preferencesInitialRadioType, -1));
        assertTrue(shows(row(activity, R.id.mRecyclerView, "Emisora al iniciar"), "Última escuchada"));

        click(activity, R.id.mRecyclerView, "Pantalla de inicio en Favoritas");
        click(activity, R.id.recycler_view, "Últimas escuchadas");
        assertEquals(RadioManager.RadioCategory.FAVORITE_LAST.getCode(), Shared.preferences().getInt(Shared.preferencesFavoritesInitialScreen, -1));
        assertTrue(shows(row(activity, R.id.mRecyclerView, "Pantalla de inicio en Favoritas"), "Últimas escuchadas"));

        click(activity, R.id.mRecyclerView, "Localidad favorita");
        click(activity, R.id.recyclerViewList, "Madrid");
        assertEquals("Madrid", Shared.preferences().getString(Shared.preferencesFavoriteLocal, null));
        assertTrue(shows(row(activity, R.id.mRecyclerView, "Localidad favorita"), "Madrid"));

        // The volume row moves the player's volume as the finger drags.
        row(activity, R.id.mRecyclerView, "Ecualizador");
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        SeekBar volume = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            SeekBar bar = list.getChildAt(i).findViewById(R.id.mVolumeSeekBar);
            if (bar.isShown()) volume = bar;
        }
        // A user move to progress 40 must set the player volume to 0.4, that is 40 / 100.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 40, true);
        assertEquals(0.4f, RadioPlayer.getActiveInstance().audioPlayer.getVolume(), 0.001f);

        // Deleting the user data forgets these choices.
        click(activity, R.id.mRecyclerView, "Borrar datos de usuario");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Its banner comes 300 ms later from a timer thread: it must come while this test's activity stands.
        Thread.sleep(600);
        idle();
        // Afterwards the start station and favourite locality keys are gone from preferences.
        assertFalse(Shared.preferences().contains(Shared.preferencesInitialRadioType));
        assertFalse(Shared.preferences().contains(Shared.preferencesFavoriteLocal));
    }

    @Test
    public void premiumChoicesSendAFreeUserToPremiumAndAreStoredForPremium() {
        MainActivity activity = openSettings(false);

        // A free user's choice opens PremiumActivity and changes nothing: ID3 stays off and
        // PauseType stays at 0.
        click(activity, R.id.mRecyclerView, "Información ID3 de la emisora");
        click(activity, R.id.id3_option_list, "Activada");
        assertEquals(PremiumActivity.class.getName(), started(activity));
        assertFalse(RadioPlayer.getActiveInstance().isShowId3Enabled());
        // Back returns from the premium screen before the next row is tapped.
        activity.onBackPressed();
        idle();
        click(activity, R.id.mRecyclerView, "Comportamiento tras quitar la pausa");
        click(activity, R.id.pause_type_list, "Retomar en el momento de la pausa");
        assertEquals(PremiumActivity.class.getName(), started(activity));
        assertEquals(0, Shared.preferences().getInt("PauseType", 0));
        activity.onBackPressed();
        idle();

        // As premium, enabling ID3 takes effect at once and raises a dialog titled Advertencia,
        // and the pause choice stores 1.
        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM);
        click(activity, R.id.mRecyclerView, "Información ID3 de la emisora");
        click(activity, R.id.id3_option_list, "Activada");
        assertTrue(RadioPlayer.getActiveInstance().isShowId3Enabled());
        assertEquals("Advertencia", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(shows(row(activity, R.id.mRecyclerView, "Información ID3 de la emisora"), "Activada"));

        click(activity, R.id.mRecyclerView, "Comportamiento tras quitar la pausa");
        click(activity, R.id.pause_type_list, "Retomar en el momento de la pausa");
        assertEquals(1, Shared.preferences().getInt("PauseType", 0));
        assertTrue(shows(row(activity, R.id.mRecyclerView, "Comportamiento tras quitar la pausa"), "Retomar en el momento de la pausa"));
    }

    @Test
    public void timerDefaultsArePremiumAndShownOnTheirRows() {
        MainActivity activity = openSettings(false);
        click(activity, R.id.mRecyclerView, "Temporizador");

        click(activity, R.id.recyclerView, "Temporizador por defecto");
        // The purchase state is still free here, so the default timer row sends the user to
        // PremiumActivity.
        assertEquals(PremiumActivity.class.getName(), started(activity));

        PurchaseManager.getInstance().setState(PurchaseManager.PremiumState.PREMIUM);
        click(activity, R.id.recyclerView, "Temporizador por defecto");
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(picker).getView()).setValue(1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shows(row(activity, R.id.recyclerView, "Temporizador por defecto"), "Cuenta atrás"));

        click(activity, R.id.recyclerView, "Restaurar valores por defecto");
        assertTrue(shows(row(activity, R.id.recyclerView, "Temporizador por defecto"), "Hora"));
    }
}
