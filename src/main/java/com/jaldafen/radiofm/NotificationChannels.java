/*
 * Static helper that only constructs a NotificationChannel from an id, name and importance;
 * registering it is left to callers.
 */
package com.jaldafen.radiofm;

import android.app.NotificationChannel;

public abstract class NotificationChannels {

    public static NotificationChannel createChannel(String channelId, CharSequence channelName, int importance) {

        return new NotificationChannel(channelId, channelName, importance);

    }

}
