// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), not served by the registry: an MRAID feature, a name with a JSON value.
package com.amazon.device.ads;

import org.json.JSONObject;

abstract class JsonFeature {
    private final String name;
    protected JSONObject json = new JSONObject();

    JsonFeature(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }
}
