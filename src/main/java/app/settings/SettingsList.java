/*
 * Builds once the ordered list of settings rows, mixing section-header Strings with
 * PreferenceItems. It exposes the list by index and count through one shared instance that the
 * adapter and fragment read.
 */
package app.settings;

import android.os.Build;

import app.preferences.PreferenceItem;

import java.util.ArrayList;

public class SettingsList {

    // shared instance
    private final static SettingsList instance = new SettingsList();

    /**
     * A raw list of Strings and PreferenceItems; readers tell them apart by their runtime type.
     */
    private ArrayList items = new ArrayList();

    /**
     * Constructor
     */
    public SettingsList() {
        items.add("FUENTE");
        items.add(new PreferenceItem(20));
        items.add(new PreferenceItem(0));
        items.add(new PreferenceItem(1));
        items.add(new PreferenceItem(9));
        items.add(new PreferenceItem(2));
        items.add(new PreferenceItem(3));
        items.add("MODO OSCURO");
        items.add(new PreferenceItem(4));
        items.add(new PreferenceItem(5));

        // Adds one row only on API 30 and up, which moves every later index by one. "LISTAS Y
        // OTROS" is at index 11 there and at index 10 below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            items.add(new PreferenceItem(10));
        }

        items.add("LISTAS Y OTROS");
        items.add(new PreferenceItem(24));

        items.add(new PreferenceItem(8));
        items.add(new PreferenceItem(21));

        items.add(new PreferenceItem(6));
        items.add(new PreferenceItem(7));
        items.add(new PreferenceItem(14));
        items.add(new PreferenceItem(22));

        items.add("OCULTAR AVISOS");
        items.add(new PreferenceItem(12));
        items.add(new PreferenceItem(13));
    }

    /**
     * get the shared instance
     */
    public static SettingsList getInstance ( ) {
        return instance;
    }

    public Object getItem(int index) {
        // Throws IndexOutOfBoundsException for any index outside 0 to getCount() - 1.
        return items.get(index);
    }

    public int getCount() {
        return items.size();
    }

}
