// Stand-in for ExoPlayer's package-private TTML style (not reachable in the served 2.14.2): a style
// with nothing set.
package unnamed;

import android.text.Layout;

final class TextStyle {

    int getStyle() {
        return -1;
    }

    boolean isLinethrough() {
        return false;
    }

    boolean isUnderline() {
        return false;
    }

    boolean hasFontColor() {
        return false;
    }

    int getFontColor() {
        return 0;
    }

    boolean hasBackgroundColor() {
        return false;
    }

    int getBackgroundColor() {
        return 0;
    }

    String getFontFamily() {
        return null;
    }

    Layout.Alignment getTextAlign() {
        return null;
    }

    int getFontSizeUnit() {
        return -1;
    }

    float getFontSize() {
        return 0f;
    }

    /** Nothing is set, so nothing is taken over. */
    TextStyle inherit(TextStyle ancestor) {
        return this;
    }
}
