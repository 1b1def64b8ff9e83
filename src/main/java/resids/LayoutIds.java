/*
 * Holds one int constant, assigned in a static block rather than inline.
 */
package resids;

public abstract class LayoutIds {
    public static final int id;

    static {
        id = 2131558608;
    }
}
