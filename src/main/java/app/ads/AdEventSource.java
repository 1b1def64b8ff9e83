package app.ads;

/**
 * Where an event handler's ad events come from.
 */
public interface AdEventSource {
}
