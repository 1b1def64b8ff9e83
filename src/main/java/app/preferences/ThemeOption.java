/*
 * Maps a theme code to a style resource ID and a Spanish name. An unknown code falls back to the
 * style for code 0 in getStyleResId, but getThemeName returns null for it.
 */
package app.preferences;

import com.jaldafen.radiofm.R;

public class ThemeOption {
    public int value;

    public ThemeOption(int value) {
        this.value = value;
    }

    public int getStyleResId() {
        switch (value) {
            // The default label sits on case 0, so any unknown code, for example 3, gets the
            // AppTheme_ThemeNightPure style.
            default:
            case 0:
                return R.style.AppTheme_ThemeNightPure;
            case 1:
                return R.style.AppTheme_ThemeDark;
            case 2:
                return R.style.AppTheme_ThemeNight;
        }
    }

    public String getThemeName() {
        switch (value) {
            case 0:
                return "Negro";
            case 1:
                return "Oscuro";
            case 2:
                return "Suave";
        }
        return null;
    }
}
