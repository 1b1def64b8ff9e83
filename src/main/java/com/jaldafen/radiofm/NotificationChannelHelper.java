package com.jaldafen.radiofm;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationChannelHelper
{
    // Builds a Notification.Builder bound to a notification channel (API 26+)
    public static Notification.Builder newChannelBuilder(Context context, String channelId) {
        // Callers must check SDK_INT first, because older platforms lack this constructor.
        return new Notification.Builder(context, channelId);
    }
}
