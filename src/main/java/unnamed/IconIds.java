/*
 * Four public int constants, named as icon ids, each set once from a literal in the static
 * initializer and final afterward.
 */
package unnamed;

/**
 * Resource ids of the icons.
 */
public final class IconIds {

    public static final int iconPrimary;
    public static final int iconSecondary;
    public static final int iconTertiary;
    public static final int iconQuaternary;

    static {
        iconPrimary = 2131230848;
        iconSecondary = 2131230849;
        iconTertiary = 2131230852;
        iconQuaternary = 2131230853;
    }
}
