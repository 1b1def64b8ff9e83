// Stand-in for the Google Cast SDK (com.google.android.gms:play-services-cast-framework), not served by the
// registry: keeps the one session with the stand-in receiver and tells the listeners as it starts and ends.
package com.google.android.gms.cast.framework;

import android.content.Intent;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {
    private final List<SessionManagerListener<Session>> listeners = new CopyOnWriteArrayList<>();
    private CastSession currentSession;

    SessionManager() {}

    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public Session getCurrentSession() {
        return currentSession;
    }

    /** Starts a session with the receiver; the stand-in's MediaRouteButton calls it when tapped. */
    public void startSession(Intent startSessionIntent) {
        // In this stub the session starts at once with no receiver device behind it, the intent is
        // ignored, and listeners hear onSessionStarting then onSessionStarted synchronously on the
        // calling thread; a start failure is never reported.
        if (currentSession != null) return;
        CastSession session = new CastSession(UUID.randomUUID().toString());
        for (SessionManagerListener<Session> listener : listeners) listener.onSessionStarting(session);
        session.connected = true;
        currentSession = session;
        for (SessionManagerListener<Session> listener : listeners) listener.onSessionStarted(session, session.getSessionId());
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) return;
        for (SessionManagerListener<Session> listener : listeners) listener.onSessionEnding(session);
        if (stopCasting) session.getRemoteMediaClient().stop();
        session.connected = false;
        currentSession = null;
        for (SessionManagerListener<Session> listener : listeners) listener.onSessionEnded(session, 0);
    }
}
