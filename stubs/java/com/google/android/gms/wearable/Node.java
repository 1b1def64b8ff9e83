// Stand-in for the Wearable Data Layer (com.google.android.gms:play-services-wearable), not served by the registry.
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();

    boolean isNearby();
}
