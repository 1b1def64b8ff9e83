package app.wrapper;

/**
 * An object handed to the ad services by reference.
 */
public final class ObjectWrapper {
}
