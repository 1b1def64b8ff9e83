/*
 * Answers Wearable message requests with favorites data. getInstance builds one instance once
 * Shared.currentContext is set, and its constructor registers a listener on the MessageClient.
 * Each incoming message path selects one of six collections, taken from RadioManager,
 * GenreManager, RadioBrowserClient or CustomRadioManager. The collection is turned into UTF-8 text
 * and sent back under a matching reply path.
 */
package com.jaldafen.radiofm;

import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;

public class FavoritesMessageResponder {
    private MessageClient messageClient;
    /**
     * Passed as the node id of every reply, whichever node sent the request.
     */
    private String messageNodeName = "message_node";

    private static FavoritesMessageResponder instance;

    /**
     * Returns null while Shared.currentContext is null; once an instance exists, later calls
     * return that same instance.
     */
    public static FavoritesMessageResponder getInstance() {
        if (FavoritesMessageResponder.instance == null && Shared.currentContext != null) {
            FavoritesMessageResponder.instance = new FavoritesMessageResponder();
        }
        return FavoritesMessageResponder.instance;
    }

    /**
     * Registers its listener as a side effect, so each instance made directly with new adds one
     * more listener. Shared.currentContext must be set before this runs.
     */
    public FavoritesMessageResponder() {
        this.messageClient = Wearable.getMessageClient(Shared.currentContext);

        this.messageClient.addListener(new MessageClient.OnMessageReceivedListener() {

            @Override
            public void onMessageReceived(MessageEvent message) {
                // The message path picks which list is sent. Any other value gets no reply.
                if (message.getPath().equals("get_radio_favorites")) {
                    // Radio favorites go out as plain comma-joined text, not JSON: ids a and b
                    // give a,b, and an empty list sends zero bytes.
                    String favorites = String.join(",", RadioManager.getInstance().favoriteIds);
                    byte[] favBytes = favorites.getBytes(StandardCharsets.UTF_8);
                    messageClient.sendMessage(messageNodeName,"radio_favorites", favBytes);
                } else if (message.getPath().equals("get_local_favorites")) {
                    JSONArray favorites = new JSONArray(RadioManager.getInstance().localFavorites);
                    byte[] favBytes = favorites.toString().getBytes(StandardCharsets.UTF_8);
                    messageClient.sendMessage(messageNodeName,"local_favorites", favBytes);
                } else if (message.getPath().equals("get_genres_favorites")) {
                    JSONArray favorites = new JSONArray(GenreManager.getInstance().favoriteGenres);
                    byte[] favBytes = favorites.toString().getBytes(StandardCharsets.UTF_8);
                    messageClient.sendMessage(messageNodeName,"genres_favorites", favBytes);
                } else if (message.getPath().equals("get_countries_favorites")) {
                    JSONArray favorites = new JSONArray(RadioBrowserClient.getInstance().favoriteCountries);
                    byte[] favBytes = favorites.toString().getBytes(StandardCharsets.UTF_8);
                    messageClient.sendMessage(messageNodeName,"countries_favorites", favBytes);
                } else if (message.getPath().equals("get_languages_favorites")) {
                    JSONArray favorites = new JSONArray(RadioBrowserClient.getInstance().favoriteLanguages);
                    byte[] favBytes = favorites.toString().getBytes(StandardCharsets.UTF_8);
                    messageClient.sendMessage(messageNodeName,"languages_favorites", favBytes);
                } else if (message.getPath().equals("get_custom_radios")) {
                    // This list already comes as a JSONArray built by CustomRadioManager.
                    JSONArray favorites = CustomRadioManager.getInstance().getRadiosJson();
                    byte[] favBytes = favorites.toString().getBytes(StandardCharsets.UTF_8);
                    messageClient.sendMessage(messageNodeName,"custom_radios", favBytes);
                }
            }
        });
    }
}
