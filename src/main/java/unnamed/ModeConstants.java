/*
 * Four int mode constants with values 0 to 3, plus a four-entry int array ATTR_IDS.
 */
package unnamed;

public final class ModeConstants {
    public static final int FIRST = 0;
    public static final int FOURTH = 3;
    public static final int SECOND = 1;
    public static final int THIRD = 2;
    public static final int[] ATTR_IDS = {2130903123, 2130903124, 2130903395, 2130903396};
}
