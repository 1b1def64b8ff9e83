/*
 * Maps a stored font code from 0 to 17 to a bold Typeface, a regular Typeface and a display name.
 * Codes 0 to 3 use the platform's generic families through Typeface.create. Codes 4 to 17 load
 * bundled font resources through ResourcesCompat with the context held in Shared.currentContext at
 * call time. All three switches use the same numbering, so a code must name the same font in each
 * of them, and any new font needs a case in all three.
 */
package app.preferences;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.Shared;

public class FontOption {
    /**
     * Public and mutable. Each getter switches on whatever this field holds at the moment it is
     * called.
     */
    public int value;

    public FontOption(int value) {
        this.value = value;
    }

    public Typeface getBoldTypeface() {
        switch (value) {
            // The default label shares the case 0 branch, so an unknown code such as -1 or 18 gets
            // sans-serif bold instead of failing.
            default:
            case 0:
                return Typeface.create("sans-serif", Typeface.BOLD);
            case 1:
                return Typeface.create("casual", Typeface.BOLD);
            case 2:
                return Typeface.create("monospace", Typeface.BOLD);
            case 3:
                return Typeface.create("serif", Typeface.BOLD);
            case 4:
                // Codes 4 to 17 depend on Shared.currentContext having been set before this getter
                // runs, because the font resource is read through it.
                return ResourcesCompat.getFont(Shared.currentContext, R.font.animo_bold);
            case 5:
                return ResourcesCompat.getFont(Shared.currentContext, R.font.dancing_script_bold);
            case 6:
                return ResourcesCompat.getFont(Shared.currentContext, R.font.fira_sans_bold);
            case 7:
                return ResourcesCompat.getFont(Shared.currentContext, R.font.lato_bold);
            case 8:
                return ResourcesCompat.getFont(Shared.currentContext, R.font.lobster_bold);
            case 9:
                return ResourcesCompat.getFont(Shared.currentContext, R.font.montserrat_bold);
            case 10:
                return ResourcesCompat.getFont(Shared.currentContext, R.font.noto_sans_bold);
            case 11:
                return ResourcesCompat.getFont(Shared.currentContext, R.font.open_sans_bold);
            case 12:
                return ResourcesCompat.getFont(Shared.currentContext, R.font.quicksand_bold);
            case 13:
                return ResourcesCompat.getFont(Shared.currentContext, R.font.raleway_bold);
            case 14:
                return ResourcesCompat.getFont(Shared.currentContext, R.font.source_code_pro_bold);
            case 15:
                return ResourcesCompat.getFont(Shared.currentContext, R.font.source_sans_pro_bold);
            case 16:
                return ResourcesCompat.getFont(Shared.currentContext, R.font.titillium_web_bold);
            case 17:
                return ResourcesCompat.getFont(Shared.currentContext, R.font.ubuntu_bold);
        }
    }

    public Typeface getRegularTypeface() {
        switch (value) {
            // As in getBoldTypeface, an unknown code falls through to case 0 and gets regular
            // sans-serif.
            default:
            case 0:
                return Typeface.create("sans-serif", Typeface.NORMAL);
            case 1:
                return Typeface.create("casual", Typeface.NORMAL);
            case 2:
                return Typeface.create("monospace", Typeface.NORMAL);
            case 3:
                return Typeface.create("serif", Typeface.NORMAL);
            case 4:
                // The regular variants use the same code order as the bold ones, so code 4 is the
                // animo family in both getters.
                return ResourcesCompat.getFont(Shared.currentContext, R.font.animo_regular);
            case 5:
                return ResourcesCompat.getFont(Shared.currentContext, R.font.dancing_script_regular);
            case 6:
                return ResourcesCompat.getFont(Shared.currentContext, R.font.fira_sans_regular);
            case 7:
                return ResourcesCompat.getFont(Shared.currentContext, R.font.lato_regular);
            case 8:
                return ResourcesCompat.getFont(Shared.currentContext, R.font.lobster_regular);
            case 9:
                return ResourcesCompat.getFont(Shared.currentContext, R.font.montserrat_regular);
            case 10:
                return ResourcesCompat.getFont(Shared.currentContext, R.font.noto_sans_regular);
            case 11:
                return ResourcesCompat.getFont(Shared.currentContext, R.font.open_sans_regular);
            case 12:
                return ResourcesCompat.getFont(Shared.currentContext, R.font.quicksand_regular);
            case 13:
                return ResourcesCompat.getFont(Shared.currentContext, R.font.raleway_regular);
            case 14:
                return ResourcesCompat.getFont(Shared.currentContext, R.font.source_code_pro_regular);
            case 15:
                return ResourcesCompat.getFont(Shared.currentContext, R.font.source_sans_pro_regular);
            case 16:
                return ResourcesCompat.getFont(Shared.currentContext, R.font.titillium_web_regular);
            case 17:
                return ResourcesCompat.getFont(Shared.currentContext, R.font.ubuntu_regular);
        }
    }

    /**
     * Unlike the two typeface getters, this switch has no default. For code 18 the typefaces fall
     * back to sans-serif but the name is null.
     */
    public String getFontName() {
        switch (value) {
            case 0:
                return "Por defecto";
            case 1:
                return "Casual";
            case 2:
                return "Monospace";
            case 3:
                return "Serif";
            case 4:
                return "Animo";
            case 5:
                return "Dancing Script";
            case 6:
                return "Fira Sans";
            case 7:
                return "Lato";
            case 8:
                return "Lobster";
            case 9:
                return "Montserrat";
            case 10:
                return "Noto Sans";
            case 11:
                return "Open Sans";
            case 12:
                return "Quicksand";
            case 13:
                return "Raleway";
            case 14:
                return "Source Code Pro";
            case 15:
                return "Source Sans Pro";
            case 16:
                return "Titillium Web";
            case 17:
                return "Ubuntu";
        }
        // Reached only for codes outside 0 to 17.
        return null;
    }
}
