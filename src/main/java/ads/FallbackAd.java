/*
 * Keeps AdBase's empty hooks, so attaching it never reports ready or failure.
 */
package ads;

public class FallbackAd extends AdBase {
}
