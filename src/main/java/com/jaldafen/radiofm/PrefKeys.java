/*
 * Re-exports VolumeViewHolder's two warning keys, so code that reads these flags uses the same key
 * strings as the volume row.
 */
package com.jaldafen.radiofm;

/**
 * Preference keys read outside the class that writes them. The two checks are skipped once the
 * user has closed the matching warning in the volume row (VolumeViewHolder).
 */
public class PrefKeys {
    public static final String SKIP_BACKGROUND_CHECK = VolumeViewHolder.restrictedWarningKey;
    public static final String SKIP_BATTERY_CHECK = VolumeViewHolder.optimizedWarningKey;
}
