/*
 * Event handler that drops every event and always reports itself as enabled. The AdEventSource
 * passed to its constructor is not stored.
 */
package app.velmeto;

import app.ads.AdEventSource;

public final class NoOpEventHandler extends EventHandlerBase {
    public NoOpEventHandler(AdEventSource source) {
    }

    @Override
    public final void handleEvent(AdEventParcel adEventParcel) {
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
