// Stand-in for the Google Cast SDK (com.google.android.gms:play-services-cast-framework), not served by the registry.
package com.google.android.gms.cast.framework;

public abstract class Session {
    private final String sessionId;
    boolean connected;

    protected Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final boolean isConnected() {
        return connected;
    }
}
