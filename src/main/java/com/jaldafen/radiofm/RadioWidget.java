/*
 * Home screen widget provider that draws the radio widget, routes its taps and runs its playback
 * commands. Each redraw builds a fresh RemoteViews, attaches click intents and fills the station
 * name and button states from RadioPlayer's active instance. Category shortcuts open MainActivity,
 * while back, play/stop and next send broadcasts back to this provider. onReceive turns those
 * broadcasts into previousFavorite, togglePlayPause or nextFavorite calls, and size changes show
 * or hide layout groups by column count.
 */
package com.jaldafen.radiofm;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

public class RadioWidget extends AppWidgetProvider {

    /**
     * While audio is playing, the track label gets a null PendingIntent, which clears its tap
     * action; otherwise it opens MainActivity with no category. Each category button and its label
     * image open MainActivity on that category.
     */
    private void bindClickHandlers(Context context, RemoteViews views) {
        if (Shared.currentContext == null)
            Shared.currentContext = context;

        if (RadioPlayer.getActiveInstance() != null && RadioPlayer.getActiveInstance().audioPlayer != null && RadioPlayer.getActiveInstance().audioPlayer.isPlaying()) {
            views.setOnClickPendingIntent(R.id.tracklabel_home, null);
        } else {
            views.setOnClickPendingIntent(R.id.tracklabel_home, buildOpenIntent(context, null));
        }
        views.setOnClickPendingIntent(R.id.radio_favoritos, buildOpenIntent(context, RadioManager.RadioCategory.FAVORITE));
        views.setOnClickPendingIntent(R.id.radio_local, buildOpenIntent(context, RadioManager.RadioCategory.LOCAL));
        views.setOnClickPendingIntent(R.id.radio_internacional, buildOpenIntent(context, RadioManager.RadioCategory.INTERNATIONAL));
        views.setOnClickPendingIntent(R.id.radio_nacional, buildOpenIntent(context, RadioManager.RadioCategory.NATIONAL));
        views.setOnClickPendingIntent(R.id.iv_favorite_label, buildOpenIntent(context, RadioManager.RadioCategory.FAVORITE));
        views.setOnClickPendingIntent(R.id.iv_local_label, buildOpenIntent(context, RadioManager.RadioCategory.LOCAL));
        views.setOnClickPendingIntent(R.id.iv_international_label, buildOpenIntent(context, RadioManager.RadioCategory.INTERNATIONAL));
        views.setOnClickPendingIntent(R.id.iv_national_label, buildOpenIntent(context, RadioManager.RadioCategory.NATIONAL));


        views.setOnClickPendingIntent(R.id.bStationBack, buildControlIntent(context, RadioWidget.kWidgetPrevClickTag));
        views.setOnClickPendingIntent(R.id.bStationPlayStop, buildControlIntent(context, RadioWidget.kWidgetPlayPauseClickTag));
        views.setOnClickPendingIntent(R.id.bStationNext, buildControlIntent(context, RadioWidget.kWidgetNextClickTag));
    }

    private void setButtonEnabled(RemoteViews views, int buttonId, boolean enabled) {
        // Disabled buttons are drawn at alpha 100 of 255, about 39% opaque. Both values are
        // applied through RemoteViews method calls on the target view.
        int alpha = enabled ? 255 : 100;
        views.setBoolean(buttonId, "setEnabled", enabled);
        views.setInt(buttonId, "setAlpha", alpha);
    }

    private void updateTrackInfo(RemoteViews views) {

        // RadioPlayer.getActiveInstance() is dereferenced directly, so an active instance must
        // exist before any redraw.
        if (RadioPlayer.getActiveInstance().currentRadio != null) {

            // Back and next need at least two favourites to move between; with one favourite, or
            // none, they are dimmed and disabled.
            boolean enableNav = RadioManager.getInstance() != null && RadioManager.getInstance().favoriteIds.size() > 1;
            setButtonEnabled(views, R.id.bStationBack, enableNav);
            setButtonEnabled(views, R.id.bStationPlayStop, true);
            setButtonEnabled(views, R.id.bStationNext, enableNav);

            if (RadioPlayer.getActiveInstance().audioPlayer.isPlaying())
                views.setImageViewResource(R.id.bStationPlayStop, R.drawable.ic_pause_gray);
            else
                views.setImageViewResource(R.id.bStationPlayStop, R.drawable.ic_play_gray);

            views.setTextViewText(R.id.tv_station_miniature, RadioPlayer.getActiveInstance().currentRadio.stationName);
        } else {
            setButtonEnabled(views, R.id.bStationBack, false);
            setButtonEnabled(views, R.id.bStationPlayStop, false);
            setButtonEnabled(views, R.id.bStationNext, false);
            views.setImageViewResource(R.id.bStationPlayStop, R.drawable.ic_play_gray);

            // Without a current station, the label shows the brand string, or the literal "Radio
            // FM" when no context has been stored yet.
            if (Shared.currentContext != null)
                views.setTextViewText(R.id.tv_station_miniature, Shared.currentContext.getString(R.string.brand));
            else
                views.setTextViewText(R.id.tv_station_miniature, "Radio FM");
        }
    }

    private PendingIntent buildOpenIntent(Context context, RadioManager.RadioCategory category) {
        Intent intent = new Intent(context, MainActivity.class);
        if(category != null) {
            // Each category gets its own action because PendingIntent matching ignores extras.
            // With request code 0 for all of them, identical actions would share one PendingIntent
            // and its first "open" extra.
            intent.setAction("openFromWidget" + category.getCode());
            intent.putExtra("open", category.getCode());
        }
        else
            intent.setAction("openFromWidget");
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.radio_widget);
        bindClickHandlers(context, rv);
        updateTrackInfo(rv);
        appWidgetManager.updateAppWidget(appWidgetId, rv);
    }

    protected PendingIntent buildControlIntent(Context context, String cmd) {
        // getClass() keeps the broadcast aimed at this provider's concrete class, and the command
        // travels as the action that onReceive compares.
        Intent intent = new Intent(context, getClass());

        intent.setAction(cmd);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.radio_widget);
        bindClickHandlers(context, views);

        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        // Estimates widget columns from the minimum width in dp: 250 gives 281/70 = 4, 180 gives
        // 211/70 = 3 and 110 gives 141/70 = 2.
        int columns = (minWidth + 31) / 70;

        setVisibilityForSize(columns, context, appWidgetManager, appWidgetId);
    }


    /**
     * Rebuilds the full widget for a given column count before it is pushed.
     */
    private void setVisibilityForSize(int columns, Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.radio_widget);
        // These views replace the whole widget, so they carry its buttons and station as well
        bindClickHandlers(context, views);
        updateTrackInfo(views);

        // More than three columns shows the first group, exactly three the second one, fewer neither
        int wideVisibility = View.VISIBLE;
        int narrowVisibility = View.GONE;

        if (columns <= 3) {
            if (columns == 3) {
                narrowVisibility = View.VISIBLE;
            }
            wideVisibility = View.GONE;
        }

        views.setViewVisibility(R.id.group3x1, wideVisibility);
        views.setViewVisibility(R.id.title3x1, wideVisibility);
        views.setViewVisibility(R.id.group3x2, narrowVisibility);
        views.setViewVisibility(R.id.title3x2, narrowVisibility);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.radio_widget);
        bindClickHandlers(context, rv);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Each widget id gets its own RemoteViews and its own updateAppWidget call.
        for (int id : appWidgetIds) {
            updateWidget(context, appWidgetManager, id);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast carrying widget ids under kAppWidgetProviderIDSKey forces a redraw of
        // exactly those widgets, before the standard handling in super.onReceive.
        if (intent.hasExtra(RadioWidget.kAppWidgetProviderIDSKey)) {
            int[] widgetIds = intent.getExtras().getIntArray(RadioWidget.kAppWidgetProviderIDSKey);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            onUpdate(context, appWidgetManager, widgetIds);
        }

        super.onReceive(context, intent);

        // Commands from buildControlIntent arrive as the intent action; any other action does
        // nothing here.
        if (kWidgetPrevClickTag.equals(intent.getAction())) {
            RadioPlayer.getActiveInstance().previousFavorite();

        } else if (kWidgetPlayPauseClickTag.equals(intent.getAction())) {
            RadioPlayer.getActiveInstance().togglePlayPause();

        } else if (kWidgetNextClickTag.equals(intent.getAction())) {
            RadioPlayer.getActiveInstance().nextFavorite();
        }
    }

    /**
     * Actions shared by buildControlIntent and onReceive, plus the extra name under which widget
     * ids are sent for a forced redraw.
     */
    final public static String kWidgetPlayPauseClickTag = "playpauseClickTag";
    final public static String kWidgetPrevClickTag = "prevClickTag";
    final public static String kWidgetNextClickTag = "nextClickTag";
    final public static String kAppWidgetProviderIDSKey = "radioWidgetIdsKey";
}
