/*
 * Foreground service that shows the radio player in the notification shade and handles its
 * buttons. onStartCommand dispatches on the intent action: play, previous and next change
 * RadioPlayer's active instance and then rebuild the notification; startforeground shows it unless
 * playback is stopped; stop stops playback; stopforeground hides it. showNotification builds a
 * collapsed and an expanded RemoteViews from the current station, play state and favorites count,
 * posts them with startForeground and sets isForeground, which hideNotification checks before
 * leaving the foreground and stopping the service.
 */
package com.jaldafen.radiofm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

public class NotificationPlayerService extends Service {

    private final String logTag = "NotificationService";
    private final String channelId = "PLAYER_CHANNEL";
    /**
     * True between startForeground in showNotification and the next hideNotification; repeated
     * hides therefore call stopForeground and stopSelf only once.
     */
    private boolean isForeground = false;


    /**
     * Returns a new ARGB bitmap of the same size whose corners outside a rounded rectangle of the
     * given radius are transparent; the input bitmap is not drawn into.
     */
    public static Bitmap toRoundedCorners(Bitmap bitmap, int myRadius) {

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = myRadius;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The rounded rectangle acts as a mask: with SRC_IN below, the source bitmap's pixels are
        // kept only where this shape was drawn, so only its alpha matters and the grey colour
        // never shows.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    private void showNotification() {

        //Build RemoteViews
        RemoteViews customView = new RemoteViews(getPackageName(), R.layout.notification_layout);
        RemoteViews customBigView = new RemoteViews(getPackageName(), R.layout.notification_layout_big);

        //Set Image
        customView.setViewVisibility(R.id.imgIcon, View.VISIBLE);
        // In the collapsed view only imgIcon is visible; textTitle and imgIconBig are hidden
        // there, though the title text is still set on both views below.
        customView.setViewVisibility(R.id.textTitle, View.GONE);
        customView.setViewVisibility(R.id.imgIconBig, View.GONE);
        // Stays null when no station is selected, which clears both image views; otherwise the
        // station image gets a 10 dp corner radius converted to pixels.
        Bitmap imageBm = null;
        if(RadioPlayer.getActiveInstance().currentRadio != null) {
            Bitmap originImageBm = RadioPlayer.getActiveInstance().currentRadio.loadBitmap();
            //Apply rounded corners
            imageBm = toRoundedCorners(originImageBm, (int) Shared.convertDpToPixel(10));
        }

        customView.setImageViewBitmap(R.id.imgIcon, imageBm);
        customBigView.setImageViewBitmap(R.id.imgIconBig, imageBm);

        //Add Callback for Clicks on Notification
        Intent notificationIntent;
        notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());

        // Tapping the notification body starts the app's launch activity with these task flags;
        // FLAG_IMMUTABLE stops holders of the PendingIntent from altering it.
        notificationIntent.setPackage(null);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent contentPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        //- Button Events ----
        //Previous
        Intent prevIntent = new Intent(this, NotificationPlayerService.class);
        // All four button PendingIntents use request code 0 but differ in action, so the system
        // keeps them as separate intents and each button fires its own action.
        prevIntent.setAction("com.jaldafen.radiofm.action.prev");
        PendingIntent prevPendingIntent = PendingIntent.getService(this, 0, prevIntent, PendingIntent.FLAG_IMMUTABLE);

        //Play
        Intent playIntent = new Intent(this, NotificationPlayerService.class);
        playIntent.setAction("com.jaldafen.radiofm.action.play");
        PendingIntent playPendingIntent = PendingIntent.getService(this, 0, playIntent, PendingIntent.FLAG_IMMUTABLE);

        //Next
        Intent nextIntent = new Intent(this, NotificationPlayerService.class);
        nextIntent.setAction("com.jaldafen.radiofm.action.next");
        PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, PendingIntent.FLAG_IMMUTABLE);

        //Stop
        Intent stopIntent = new Intent(this, NotificationPlayerService.class);
        stopIntent.setAction("com.jaldafen.radiofm.action.stop");
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE);

        //Set Click Events
        customView.setOnClickPendingIntent(R.id.btnPlay, playPendingIntent);
        customBigView.setOnClickPendingIntent(R.id.btnPlay, playPendingIntent);
        customView.setOnClickPendingIntent(R.id.btnNext, nextPendingIntent);
        customBigView.setOnClickPendingIntent(R.id.btnNext, nextPendingIntent);
        customView.setOnClickPendingIntent(R.id.btnPrev, prevPendingIntent);
        customBigView.setOnClickPendingIntent(R.id.btnPrev, prevPendingIntent);
        customView.setOnClickPendingIntent(R.id.btnClose, stopPendingIntent);
        customBigView.setOnClickPendingIntent(R.id.btnClose, stopPendingIntent);

        // The button image follows the live playing state, so each rebuild after togglePlayPause
        // shows the new state.
        int playResourceShared;
        if (RadioPlayer.getActiveInstance().audioPlayer.isPlaying())
            playResourceShared = R.drawable.ic_arrow_back_black_24dp;
        else
            playResourceShared = R.drawable.ic_arrow_forward_black_24dp;

        customView.setImageViewResource(R.id.btnPlay, playResourceShared);
        customBigView.setImageViewResource(R.id.btnPlay, playResourceShared);


        if(RadioPlayer.getActiveInstance().currentRadio != null) {
            customView.setTextViewText(R.id.textTitle, RadioPlayer.getActiveInstance().currentRadio.stationName);
            customBigView.setTextViewText(R.id.textTitle, RadioPlayer.getActiveInstance().currentRadio.stationName);
        }
        else
        {
            customView.setTextViewText(R.id.textTitle, "");
            customBigView.setTextViewText(R.id.textTitle, "");
        }


        //Set Previous/Next Enabled
        if(RadioManager.getInstance() != null && RadioManager.getInstance().favoriteIds != null
                &&  RadioManager.getInstance().favoriteIds.size() > 1)
        {
            // Previous and next are enabled only with at least two favorites: size 2 passes size()
            // > 1, while 1 or 0 take the disabled branch, where both buttons are also faded to
            // alpha 50 of 255.
            customView.setBoolean(R.id.btnPrev, "setEnabled", true);
            customBigView.setBoolean(R.id.btnPrev, "setEnabled", true);

            customView.setBoolean(R.id.btnNext, "setEnabled", true);
            customBigView.setBoolean(R.id.btnNext, "setEnabled", true);
        }
        else
        {
            customView.setBoolean(R.id.btnPrev, "setEnabled", false);
            customBigView.setBoolean(R.id.btnPrev, "setEnabled", false);

            customView.setBoolean(R.id.btnNext, "setEnabled", false);
            customBigView.setBoolean(R.id.btnNext, "setEnabled", false);

            customView.setInt(R.id.btnPrev, "setAlpha", 50);
            customBigView.setInt(R.id.btnPrev, "setAlpha", 50);
            customView.setInt(R.id.btnNext, "setAlpha", 50);
            customBigView.setInt(R.id.btnNext, "setAlpha", 50);
        }

        Notification.Builder mBuilder;
        // From API 26 a notification needs a channel; this low-importance channel has its sound
        // removed so updates stay silent, and recreating it with the same id on every rebuild is
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannels.createChannel(channelId, "Channel Radio FM", NotificationManager.IMPORTANCE_LOW);
            //Set Silent Notification
            channel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            mBuilder = NotificationChannelHelper.newChannelBuilder(this, channelId);
        } else {
            mBuilder = new Notification.Builder(this);
        }

        // Views, icon and tap target are set on the built Notification's fields directly, and
        // flags is replaced with ONGOING_EVENT so the notification cannot be swiped away.
        Notification notification = mBuilder.build();
        currentNotification = notification;
        //set the notification content
        notification.contentView = customView;
        notification.bigContentView = customBigView;
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.drawable_placeholder_icon_colorless;
        notification.contentIntent = contentPendingIntent;

        //Show
        startForeground(101, notification);

        // startForeground posts or updates notification id 101, so each rebuild replaces the
        // previous one; with no station selected the service still enters the foreground and then
        // hides again below.
        isForeground = true;

        //If no radio selected hide
        if(RadioPlayer.getActiveInstance().currentRadio == null)
            hideNotification();
    }

    private void hideNotification() {
        if (!isForeground) return;

        // Passing true also removes the notification before the service stops itself.
        stopForeground(true);
        isForeground = false;
        stopSelf();
    }

    /**
     * Binding is not supported; the service is driven only by started intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    private Notification currentNotification;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //Update any change to Notification UI
        if (intent == null)
            return Service.START_STICKY;

        // A null intent, as on a START_STICKY restart, is ignored above; without a player there is
        // nothing to show, so the service stops.
        if (RadioPlayer.getInstance() == null) {
            stopSelf();
            return Service.START_STICKY;
        }

        // startforeground shows the player unless playback is STOP; an action matching none of the
        // branches changes nothing.
        if (intent.getAction().equals("com.jaldafen.radiofm.action.startforeground")) {

            if (RadioPlayer.getActiveInstance().state != RadioPlayer.PlaybackState.STOP) {
                showNotification();
            }
            else
                hideNotification();
        }
         else if (intent.getAction().equals("com.jaldafen.radiofm.action.stop")) {
            // Only stops playback; this branch leaves the notification as it is.
            RadioPlayer.getActiveInstance().stopPlayback();

        } else if (intent.getAction().equals("com.jaldafen.radiofm.action.prev")) {
            // Each control branch changes the player first, so the rebuilt notification reads the
            // new station and playing state.
            RadioPlayer.getActiveInstance().previousFavorite();
            showNotification();
        } else if (intent.getAction().equals("com.jaldafen.radiofm.action.play")) {
                RadioPlayer.getActiveInstance().togglePlayPause();
                Log.i(logTag, "Clicked Play");
                showNotification();
        } else if (intent.getAction().equals("com.jaldafen.radiofm.action.next")) {
            Log.i(logTag, "Clicked Next");
            RadioPlayer.getActiveInstance().nextFavorite();
            showNotification();
        } else if (intent.getAction().equals(
                "com.jaldafen.radiofm.action.stopforeground")) {
            Log.i(logTag, "Received Stop Foreground Intent");
            hideNotification();
        }

        // START_STICKY asks the system to recreate the service after it is killed, which may
        // deliver the null intent handled at the top.
        return Service.START_STICKY;
    }
}
