/*
 * Builds a readable device name from the platform manufacturer and model strings, upper-casing
 * only the first character through capitalize.
 */
package com.jaldafen.radiofm;

import android.os.Build;

public abstract class DeviceNames {
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Case-insensitive prefix test: manufacturer "acme" with model "acme X1" gives "Acme X1",
        // and with model "X1" gives "Acme X1".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
}
