/*
 * Formats an hour and minute count either as clock text or as Spanish words.
 */
package com.jaldafen.radiofm;

import java.util.Locale;

public class TimeSpan {
    boolean useClockFormat;
    int hours;
    int minutes;

    public TimeSpan(boolean useClockFormat, int hours, int minutes) {
        this.useClockFormat = useClockFormat;
        this.hours = hours;
        this.minutes = minutes;
    }

    @Override
    public String toString() {
        if (useClockFormat) {
            // Each value is zero-padded to two digits: 5 hours and 7 minutes give 05:07.
            return String.format(Locale.getDefault(), "%02d:%02d", hours, minutes);
        } else {
            String hoursLetters = " horas";
            // The singular is used only for exactly 1: 1 hour and 0 minutes give 1 hora y 0
            // minutos.
            if (hours == 1) {
                hoursLetters = " hora";
            }
            String minutesLetters = " minutos";
            if (minutes == 1) {
                minutesLetters = " minuto";
            }
            return String.format(Locale.getDefault(), hours + hoursLetters + " y " + minutes + minutesLetters);
        }
    }
}
