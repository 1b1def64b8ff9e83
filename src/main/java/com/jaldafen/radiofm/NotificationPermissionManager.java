/*
 * Drives the notification permission: a lazily created singleton checks whether POST_NOTIFICATIONS
 * is granted, optionally shows an explanation dialog, then asks the system. A boolean in shared
 * preferences records that the user declined the explanation dialog; while it is set, requests
 * answer false at once, and resetAndRequestPermission either clears it and asks again or sends the
 * user to the system notification settings. The callback from the most recent request is kept in a
 * field and reused by later flows. Every step reads Shared.currentContext and
 * Shared.currentActivity, which must already be set.
 */
package com.jaldafen.radiofm;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import dialogs.MessageDialog;
import callbacks.DialogCallback;
import app.settings.SettingsRepository;

public class NotificationPermissionManager {

    private static NotificationPermissionManager instance;

    public static NotificationPermissionManager getInstance() {

        if (instance == null) {
            instance = new NotificationPermissionManager();
        }

        return instance;
    }

    /**
     * Overwritten by each request method; resetAndRequestPermission and notifyPermissionState
     * reuse whatever was stored last.
     */
    private PermissionCallback callback;

    private String notificationTitle = "Reproductor en notificaciones";
    private String notificationMessage = "Necesitamos tu permiso para que puedas usar el reproductor en el panel de notificaciones.\n\n" +
                        "Jamás te enviaremos notificaciones, solo verás el reproductor.";

    /**
     * Preference key of the declined flag; reads default to false when it is absent.
     */
    private String canceledKey = "canceled-notification-permission";
    /**
     * The system reports the outcome of requestSystemPermission to the current activity's
     * onRequestPermissionsResult with this code, not to this class.
     */
    public static int permissionRequestCode = 1003;

    public boolean isCanceledByUser() {
        return Shared.preferences().getBoolean(canceledKey, false);
    }

    public boolean isPermissionGranted() {
        return ContextCompat.checkSelfPermission(Shared.currentContext, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    public void markCanceled() {
        SharedPreferences.Editor editor = Shared.preferencesEditor();

        editor.putBoolean(canceledKey, true);
        editor.commit();
    }

    /**
     * Does nothing until some request has stored a callback.
     */
    public void notifyPermissionState() {
        if (callback != null) {
            callback.onResult(isPermissionGranted());
        }
    }

    //Request Permission, showing an explanation Dialog first
    public void requestPermissionWithDialog(PermissionCallback callback) {
        this.callback = callback;
        requestPermissionFlow(true);
    }

    //Request Permission without Dialog
    public void requestPermissionDirect(PermissionCallback callback) {
        this.callback = callback;

        requestPermissionFlow(false);
    }

    //Do we have to show Dialog to Enable Notification Permission
    public boolean shouldShowPermissionPrompt() {
        // Below API 33 POST_NOTIFICATIONS is not a runtime permission, so no prompt is needed
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //Prompt when permission Canceled by User or if permission not Granted
            return isCanceledByUser() || !isPermissionGranted();
        }
        return false;
    }

    public void resetAndRequestPermission() {
        // Clearing the flag first lets requestPermissionFlow get past its declined check; when the
        // flag is not set, the user is pointed to system settings instead, as the dialog text
        // explains.
        if (isCanceledByUser()) {
            //Reset Value
            SharedPreferences.Editor editor = Shared.preferencesEditor();

            editor.putBoolean(canceledKey, false);
            editor.commit();

            requestPermissionFlow(true);
        } else
            showSettingsDialog();
    }

    public void openNotificationSettings() {
        //Open the app's notification settings
        Intent intent = new Intent();

        // API 26 added the public settings action and package extra; older releases take the
        // literal action with package and uid extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, Shared.currentContext.getPackageName());
        } else {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", Shared.currentContext.getPackageName());
            intent.putExtra("app_uid", Shared.currentContext.getApplicationInfo().uid);
        }
        Shared.currentActivity.startActivity(intent);

    }

    private void requestPermissionFlow(boolean showDialog) {
        // Returns without calling the callback when there is no context or activity, so a caller
        // may never hear back.
        if (Shared.currentContext == null || Shared.currentActivity == null)
            return;

        if (isPermissionGranted()) { //Granted, Callback Yes (if a request set one)
            notifyPermissionState();

        } else { //Try Request Permission
            // A declined explanation dialog blocks further requests until
            // resetAndRequestPermission clears the flag.
            if (isCanceledByUser()) //Canceled by user
            {
                //Callback No
                callback.onResult(false);
                return;
            }

            if (showDialog) {
                MessageDialog messageDialog = new MessageDialog(Shared.currentActivity, notificationTitle, notificationMessage);

                // Accept asks the system; Cancel stores the declined flag and rebuilds the
                // settings items, and the callback is not called on that path.
                messageDialog.setButtons("Aceptar", new DialogCallback() {
                    @Override
                    public void onClick() {
                        //Request Permission
                        requestSystemPermission();
                    }
                }, null, null, "Cancelar", new DialogCallback() {
                    @Override
                    public void onClick() {
                        SharedPreferences.Editor editor = Shared.preferencesEditor();

                        //Set Marker
                        editor.putBoolean(canceledKey, true);
                        editor.commit();
                        //Rebuild
                        SettingsRepository.getInstance().buildItems();
                    }
                });

            } else
                requestSystemPermission();

        }
    }

    private void requestSystemPermission() {
        ActivityCompat.requestPermissions(Shared.currentActivity, new String[]{
                        Manifest.permission.POST_NOTIFICATIONS},
                permissionRequestCode);
    }

    private void showSettingsDialog() {
        MessageDialog messageDialog = new MessageDialog(Shared.currentActivity, "Permiso de notificaciones", "Al haber rechazado el permiso de notificaciones anteriormente, debes activarlo de forma manual en Ajustes > Notificaciones.");

        messageDialog.setButtons("Ir a Ajustes", new DialogCallback() {
            @Override
            public void onClick() {
                NotificationPermissionManager.getInstance().openNotificationSettings();
            }
        }, null, null, "Cancelar", new DialogCallback() {
            @Override
            public void onClick() {

            }
        });
    }

    interface PermissionCallback {
        void onResult(boolean allow);
    }
}
