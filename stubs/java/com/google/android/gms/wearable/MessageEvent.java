// Stand-in for the Wearable Data Layer (com.google.android.gms:play-services-wearable), not served by the registry.
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();

    String getSourceNodeId();

    int getRequestId();
}
