package unnamed;

import android.os.Build;
import android.view.Gravity;

public final class GravityCompat {
    public static int getAbsoluteGravity(int gravity, int layoutDirection) {
        // From API 17 the platform resolves START and END gravity against layoutDirection.
        if (Build.VERSION.SDK_INT >= 17) {
            return Gravity.getAbsoluteGravity(gravity, layoutDirection);
        }
        // Drop the relative-direction flag on platforms without RTL support
        return -8388609 & gravity;
    }
}
