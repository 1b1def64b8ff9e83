/*
 * Holds two consecutive int constants, assigned once in a static block.
 */
package resids;

public abstract class ViewIds {
    public static final int firstId;
    public static final int secondId;

    static {
        firstId = 2131362423;
        secondId = 2131362424;
    }
}
