/*
 * Builds a feedback form from a list of fields and posts its contents to a feedback server as JSON
 * using Volley. The constructor attaches each field to the activity and adds its view to the
 * layout with id main. Callers check getInvalidFields and then call sendWithCallbacks. The payload
 * starts with app, version, OS and premium details and then takes in each field's values. An
 * accepted reply shows a success banner and closes the activity; a network error shows an error
 * banner.
 */
package app.feedback;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.LinearLayout;

import com.jaldafen.radiofm.DeviceNames;
import com.jaldafen.radiofm.PurchaseManager;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.Shared;

import com.tapadoo.alerter.Alerter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSender {
    Activity activity;
    String title;
    String endpoint;
    /**
     * A raw list of FormField objects, cast to that type wherever it is iterated. Its order
     * decides both the order views are added and the order values are merged.
     */
    ArrayList fields;
    LinearLayout container;

    public FeedbackSender(Activity activity, String title, String endpoint, ArrayList fields) {
        this.activity = activity;
        this.title = title;
        this.endpoint = endpoint;
        this.fields = fields;

        // The activity must already have set a layout that holds a view with id main.
        container = activity.findViewById(R.id.main);

        for (FormField field : (ArrayList<FormField>) this.fields) {
            field.attach(activity);
            container.addView(field.createView());
        }
    }

    /**
     * The path is api/v1/mail followed by the endpoint as one segment, so endpoint "bug" gives a
     * path ending in api/v1/mail/bug. appendPath encodes the segment, so a slash inside endpoint
     * is escaped instead of adding a level.
     */
    private Uri buildUrl() {
        return new Uri.Builder()
                .scheme("https")
                .encodedAuthority("feedback-server.example:4000")
                .appendPath("api")
                .appendPath("v1")
                .appendPath("mail")
                .appendPath(endpoint)
                .build();
    }

    private JSONObject buildPayload() {
        JSONObject postData;

        try {
            postData = new JSONObject();
            postData.put("app", activity.getResources().getString(R.string.app_name));
            // The version entry joins the app version and the battery mode with a space.
            postData.put("version", Shared.getVersion() + " " + Shared.getBatteryMode());
            postData.put("os", "Android " + Build.VERSION.RELEASE + "<br />Modelo: " + DeviceNames.getDeviceName());
            // The premium flag is sent as a localized yes or no string, not as a boolean.
            postData.put("premium", PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM ? "Sí" : "No");

            return postData;
        } catch (JSONException e) {
            // Returning null makes send return false, so the error callback runs.
            return null;
        }
    }

    /**
     * Returns the labels of every field whose isValid is false, in list order, rather than the
     * fields themselves. An empty list means the form can be sent.
     */
    public ArrayList getInvalidFields() {
        ArrayList invalidFields = new ArrayList();

        for (FormField field : (ArrayList<FormField>) getFields()) {
            if (!field.isValid())
                invalidFields.add(field.getLabel());
        }

        return invalidFields;
    }

    public ArrayList getFields() {
        return fields;
    }

    private boolean send() {
        try {
            // A new request queue is created on every send.
            RequestQueue queue = Volley.newRequestQueue(activity);

            final JSONObject postData = buildPayload();
            if (postData == null)
                return false;

            // Field values are merged after the base entries, so a field key of app, version, os
            // or premium replaces that entry. When fields share a key, the later field wins.
            for (FormField field : (ArrayList<FormField>) fields) {
                if (field.getValues() != null) {
                    Map values = field.getValues();

                    for (Iterator it = values.keySet().iterator(); it.hasNext();) {
                        String key = (String)it.next();
                        postData.put(key, values.get(key));
                    }
                }
            }
            // The body is serialized once here, and getBody returns these same bytes on every
            // attempt.
            final String requestBody = postData.toString();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, buildUrl().toString(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    logResponse(response);
                }

                public void logResponse(String response) {
                    Log.i("VOLLEY", response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Alerter.create(activity).setTitle("Error").setText("No ha sido posible entregar el mensaje").show();
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    String responseString = "";
                    if (response != null) {
                        responseString = String.valueOf(response.statusCode);
                        Alerter.create(Shared.currentActivity).setTitle("Enviado").setIcon(R.drawable.checked).setBackgroundColorInt(Color.parseColor("#33CC33")).show();
                        activity.finish();
                    }
                    return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                }

                @Override
                public byte[] getBody() {
                    return requestBody.getBytes(StandardCharsets.UTF_8);
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };

            queue.add(stringRequest);
        } catch (JSONException e) {
        }

        // send returns false only when buildPayload fails. Otherwise it returns true before any
        // answer from the server, which comes later through the listeners above.
        return true;
    }

    /**
     * ok or error runs at once after the request is queued, so ok does not confirm that the
     * message was delivered.
     */
    public void sendWithCallbacks(Runnable ok, Runnable error) {
        if (send()) {
            ok.run();
        } else {
            error.run();
        }
    }

}
