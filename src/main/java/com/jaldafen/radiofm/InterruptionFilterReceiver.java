/*
 * Listens for interruption-filter changes and, when the phone enters total silence
 * (INTERRUPTION_FILTER_NONE), shows an alert saying the tuned station cannot be heard until that
 * mode is turned off. Priority-only and alarms-only modes raise no alert.
 */
package com.jaldafen.radiofm;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InterruptionFilterReceiver extends BroadcastReceiver {
    private Context appContext;

    public InterruptionFilterReceiver(Context context) {
        appContext = context;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored.
        if (intent.getAction().equals(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED)) {
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int interruptionFilter = notificationManager.getCurrentInterruptionFilter();

            if (interruptionFilter == NotificationManager.INTERRUPTION_FILTER_NONE) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Silencio total activado");
                builder.setMessage("Tienes el modo silencio total activado en tu teléfono. Debes desactivar este modo para el correcto funcionamiento de la aplicación (puedes mantener el modo sólo alarmas o sólo con prioridad), de lo contrario no podrás escuchar la emisora sintonizada.");

                // With a null listener the button only dismisses the dialog.
                builder.setPositiveButton("Entendido", null);
                builder.show();
            }
        }
    }
}
