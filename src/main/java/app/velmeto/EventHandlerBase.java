package app.velmeto;

/**
 * Receives the ad events of one source while it is enabled.
 */
public abstract class EventHandlerBase {
    public abstract void handleEvent(AdEventParcel adEventParcel);

    public abstract boolean isEnabled();
}
