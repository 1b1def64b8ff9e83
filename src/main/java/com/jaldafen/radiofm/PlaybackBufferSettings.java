/*
 * Keeps playback buffer settings in Shared.preferences(): a stored BufferType, a cut-protection
 * flag and four buffer durations. The setters commit synchronously, then mark the active
 * RadioPlayer for reload so the new values take effect. BufferType.toBufferConfig builds a
 * DefaultLoadControl whose durations depend only on the cut-protection setting, not on the enum
 * constant. Premium users who never chose a setting count as protected.
 */
package com.jaldafen.radiofm;

import android.content.SharedPreferences;

import com.jaldafen.radiofm.PurchaseManager.PremiumState;

import androidx.media3.exoplayer.DefaultLoadControl;

import java.util.HashMap;
import java.util.Map;

public class PlaybackBufferSettings {
    /**
     * Created when the class loads. The constructor reads preferences, so Shared.preferences()
     * must work by then.
     */
    private static final PlaybackBufferSettings sharedInstance = new PlaybackBufferSettings();
    public BufferType bufferType;
    private String bufferTypeKey;
    private final String cutProtectionKey;

    public PlaybackBufferSettings() {
        super();
        this.bufferType = BufferType.DISABLED;
        this.bufferTypeKey = "BufferType";
        this.cutProtectionKey = "is-cut-protection-enabled";
        this.loadBufferType();
    }

    public static PlaybackBufferSettings getInstance() {
        return sharedInstance;
    }

    private void loadBufferType() {
        // A missing key yields DISABLED. A stored int with no matching constant makes fromValue
        // return null.
        this.bufferType = BufferType.fromValue(Shared.preferences().getInt(this.bufferTypeKey, BufferType.DISABLED.getValue()));
    }

    public boolean hasCutProtectionSetting() {
        // Tells an explicit false apart from never set, which the premium default in
        // isCutProtectionEnabled relies on.
        return Shared.preferences().contains("is-cut-protection-enabled");
    }

    // Premium users get cut protection by default until they choose otherwise.
    public boolean isCutProtectionEnabled() {
        SharedPreferences preferences = Shared.preferences();
        if (PurchaseManager.getInstance().getState() == PremiumState.PREMIUM && !this.hasCutProtectionSetting()) {
            return true;
        }
        // A non-premium user with no stored choice gets false.
        return preferences.getBoolean("is-cut-protection-enabled", false);
    }

    public void resetBuffers() {
        // 15 s minimum, 25 s maximum, 5 s before playback starts and 10 s after a rebuffer. These
        // are the same values toBufferConfig uses without cut protection.
        this.setBufferSizes(15000, 25000, 5000, 10000);
    }

    public void setBufferSizes(int minBuffer, int maxBuffer, int minPlaybackStart, int minRebuffer) {
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        editor.putInt("minBuffer", minBuffer);
        editor.putInt("maxBuffer", maxBuffer);
        editor.putInt("bufferForPlayback", minPlaybackStart);
        editor.putInt("bufferPlaybackRebuffer", minRebuffer);
        // commit writes synchronously, so the values are stored before the reload mark below.
        editor.commit();
        RadioPlayer.getActiveInstance().markNeedsReload();
    }

    public void setCutProtectionEnabled(boolean enabled) {
        SharedPreferences.Editor editor = Shared.preferencesEditor();
        editor.putBoolean("is-cut-protection-enabled", enabled);
        editor.commit();
        RadioPlayer.getActiveInstance().markNeedsReload();
    }

    public enum BufferType {
        DISABLED(0),
        LITE(1),
        MEDIUM(2),
        BIG(3),
        NEW_ENABLED(4),
        NEW_DISABLED(5);

        /**
         * Maps each stored int to its constant. It is filled once in the static block from
         * values().
         */
        private static Map lookupByValue;

        static {
            lookupByValue = new HashMap();
            for (BufferType type : values()) lookupByValue.put(type.value, type);
        }

        private int value;

        BufferType(int val) {
            this.value = val;
        }

        public static BufferType fromValue(int value) {
            return (BufferType) lookupByValue.get(value);
        }

        public int getValue() {
            return this.value;
        }

        public DefaultLoadControl toBufferConfig() {
            boolean cutProtection = PlaybackBufferSettings.getInstance().isCutProtectionEnabled();
            // With protection the durations are 20 s minimum, 80 s maximum, 12 s before start and
            // 15 s after a rebuffer. Without it they are 15, 25, 5 and 10 s. The arguments follow
            // the builder's order: min buffer, max buffer, buffer for playback, buffer for
            // playback after rebuffer.
            int minBuffer = 15000;
            int maxBuffer;
            int minPlaybackStart;
            int minRebuffer;
            if (cutProtection) {
                maxBuffer = 80000;
                minPlaybackStart = 12000;
                minBuffer = 20000;
                minRebuffer = 15000;
            } else {
                maxBuffer = 25000;
                minPlaybackStart = 5000;
                minRebuffer = 10000;
            }
            DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();
            builder.setBufferDurationsMs(minBuffer, maxBuffer, minPlaybackStart, minRebuffer);
            return builder.build();
        }

        public String getDescription() {
            // Fixed user-facing description per constant, with an empty string as the fallback.
            switch (this) {
                case DISABLED:
                    return "Sin retardo. No se previenen los cortes";
                case LITE:
                    return "Retardo m\u00ednimo. Evita m\u00e1s del 60 % de los cortes";
                case MEDIUM:
                    return "Retardo leve. Evita m\u00e1s del 75 % de los cortes";
                case BIG:
                    return "Retardo medio. Evita m\u00e1s del 90 % de los cortes";
                case NEW_ENABLED:
                    return "Evita que la conexi\u00f3n se interrumpa siempre que sea posible";
                case NEW_DISABLED:
                    return "No se previenen los cortes de conexi\u00f3n";
                default:
                    return "";
            }
        }

        public String getLabel() {
            // Short user-facing label per constant. DISABLED and NEW_DISABLED share the same text.
            switch (this) {
                case DISABLED:
                    return "Desactivada";
                case LITE:
                    return "Media";
                case MEDIUM:
                    return "Alta";
                case BIG:
                    return "Superior";
                case NEW_ENABLED:
                    return "Activada";
                case NEW_DISABLED:
                    return "Desactivada";
                default:
                    return "";
            }
        }
    }
}
