/*
 * Builds and holds the ordered settings list shared by SettingsAdapter and SettingsFragment, where
 * String entries are section headers and SettingsItem entries are rows. buildItems remakes the
 * list from the current premium state, subscription flag, battery optimisation, platform version
 * and notification permission, so callers rebuild and then notify the adapter when any of these
 * change. It also runs a one-minute reload cooldown: scheduleReload clears canReload, and a timer
 * sets it back and broadcasts "canReload".
 */
package app.settings;

import android.content.Intent;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaldafen.radiofm.NotificationPermissionManager;
import com.jaldafen.radiofm.PurchaseManager;
import com.jaldafen.radiofm.Shared;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SettingsRepository {

    /**
     * Mixed raw list of String and SettingsItem; the order here is the order on screen, and
     * adapter positions index into it.
     */
    private ArrayList items;

    /**
     * Public flag read by SettingsAdapter; scheduleReload sets it false until its timer fires.
     */
    public boolean canReload = true;

    private Timer reloadTimer;

    /**
     * Created eagerly when the class loads, so the constructor's buildItems reads PurchaseManager
     * and Shared at that moment.
     */
    private static final SettingsRepository ourInstance = new SettingsRepository();
    public static SettingsRepository getInstance() {
        return SettingsRepository.ourInstance;
    }

    public SettingsRepository() {
        this.buildItems();
    }

    public Object getItem(int position) {
        // Positions outside 0 to count() - 1 throw IndexOutOfBoundsException from ArrayList.
        return this.items.get(position);
    }

    public void buildItems() {
        // Cleared in place, so the list instance stays the same across rebuilds.
        if (this.items != null) {
            this.items.clear();
        } else {
            this.items = new ArrayList();
        }

        // Non-premium users get an extra header line above the premium row.
        if (PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM) {
            this.items.add("\u00a1HAZTE PREMIUM AHORA!");
        }

        this.items.add(new SettingsItem(SettingsItem.SettingsOption.PREMIUM_VERSION));

        this.items.add("AJUSTES GENERALES");
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.VOLUME));
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.EQUALIZER));
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.STYLES_OPTIONS));
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.INITIAL_SCREEN));
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.INITIAL_STATION));
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.LOCAL_FAVORITE));
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.WATCH));
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.ID3INFO));
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.ANDROID_AUTO));

        this.items.add("AJUSTES AVANZADOS");
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.INITIAL_FAVORITE_SCREEN));
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.BUFFER_OPTIONS));
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.BUFFER_TEST));
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.FAVORITES_MANAGER));
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.TIMER_OPTIONS));
        // The CHROMECAST row appears only for non-premium users.
        if (PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM) {
            this.items.add(new SettingsItem(SettingsItem.SettingsOption.CHROMECAST));
        }
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.PAUSE_OPTIONS));
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.CUSTOM_RADIOS));

        this.items.add("AYUDA Y SOPORTE");
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.HELP));

        // The battery row appears only while Shared reports optimised battery.
        if (Shared.isOptimizedBattery()) {
            this.items.add(new SettingsItem(SettingsItem.SettingsOption.OPTIMIZED_BATERY));
        }

        this.items.add(new SettingsItem(SettingsItem.SettingsOption.DONT_FOUND_STATION));
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.HAVE_A_SUGESTION));
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.AUDIO_ADS));
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.STATIONNOTWORKING));
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.STATIONSNOTWORKING));
        // This row needs API 33 (TIRAMISU) or later and a prompt the permission manager says
        // should still be shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && NotificationPermissionManager.getInstance().shouldShowPermissionPrompt()) {
            this.items.add(new SettingsItem(SettingsItem.SettingsOption.NOTIFICATION_PERMISSION));
        }
        // BACKGROUND_CUTS needs API 28 (P) or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            this.items.add(new SettingsItem(SettingsItem.SettingsOption.BACKGROUND_CUTS));
        }
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.SCREEN_OFF));
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.HAVE_A_PROBLEM));

        this.items.add(new SettingsItem(SettingsItem.SettingsOption.CONTACT));

        this.items.add("VARIOS");
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.ABOUT));
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.RATE));
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.SHARE));
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.TIPS));
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.PRIVACY));
        if (PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM) {
            this.items.add(new SettingsItem(SettingsItem.SettingsOption.CONSENT));
        }
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.DELETE_DATA));

        // Manage subscription needs both premium state and a subscription purchase.
        if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM && PurchaseManager.getInstance().purchaseSubscription == true) {
            this.items.add(new SettingsItem(SettingsItem.SettingsOption.MANAGESUBSCRIPTION));
        }

        // RELOAD_XML is always the last entry, whatever the conditions above add.
        this.items.add(new SettingsItem(SettingsItem.SettingsOption.RELOAD_XML));
    }

    public int count() {
        return this.items.size();
    }

    public void scheduleReload() {
        // Cleared at once so the next bind shows the reload row disabled.
        this.canReload = false;
        // java.util.Timer runs its task on its own background thread, not the main thread.
        this.reloadTimer = new Timer("reloadTimer");
        this.reloadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Set on the timer thread; LocalBroadcastManager.sendBroadcast queues delivery to
                // the main thread, where SettingsAdapter's "canReload" receiver rebinds the list.
                SettingsRepository.this.canReload = true;
                LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent("canReload"));
            }
        }, 60000);
    }
}
