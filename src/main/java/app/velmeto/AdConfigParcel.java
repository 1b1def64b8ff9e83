package app.velmeto;

/**
 * The configuration handed to an ad service.
 */
public final class AdConfigParcel {
}
