// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), which the registry does not serve:
// one MRAID feature of an ad view, its value a JSON object.
package com.amazon.device.ads;

import org.json.JSONObject;

class JsonFeature {
    final String name;
    protected final JSONObject json = new JSONObject();

    JsonFeature(String name) {
        this.name = name;
    }
}
