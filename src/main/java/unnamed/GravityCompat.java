package unnamed;

import android.os.Build;
import android.view.Gravity;

public final class GravityCompat {
    public static int getAbsoluteGravity(int gravity, int layoutDirection) {
        // From API 17 the platform resolves START and END gravity against layoutDirection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Gravity.getAbsoluteGravity(gravity, layoutDirection);
        }
        // Drop the relative-direction flag on platforms without RTL support
        return ~Gravity.RELATIVE_LAYOUT_DIRECTION & gravity;
    }
}
