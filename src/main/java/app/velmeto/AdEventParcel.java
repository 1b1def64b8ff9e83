package app.velmeto;

/**
 * One ad event as the event handlers receive it.
 */
public final class AdEventParcel {
}
