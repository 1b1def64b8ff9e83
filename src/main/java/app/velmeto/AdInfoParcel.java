package app.velmeto;

/**
 * What an ad service tells about its current ad.
 */
public final class AdInfoParcel {
}
