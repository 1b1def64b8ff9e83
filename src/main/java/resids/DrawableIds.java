/*
 * Holds three consecutive int constants, assigned in a static block so they are not compile-time
 * constants.
 */
package resids;

public abstract class DrawableIds {
    public static final int firstId;
    public static final int secondId;
    public static final int thirdId;

    static {
        firstId = 2131230842;
        secondId = 2131230843;
        thirdId = 2131230844;
    }
}
