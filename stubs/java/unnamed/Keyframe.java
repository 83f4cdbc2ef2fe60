// Stand-in for NineOldAndroids' Keyframe (not served): a fraction with an optional float value.
package unnamed;

import android.view.animation.Interpolator;

abstract class Keyframe {
    private final float fraction;

    Keyframe(float fraction) {
        this.fraction = fraction;
    }

    static Keyframe ofFloat(float fraction) {
        return new FloatKeyframe(fraction, 0f);
    }

    static Keyframe ofFloat(float fraction, float value) {
        return new FloatKeyframe(fraction, value);
    }

    float getFraction() {
        return fraction;
    }

    /** No keyframe here carries an interpolator. */
    Interpolator getInterpolator() {
        return null;
    }

    static class FloatKeyframe extends Keyframe {
        final float value;

        FloatKeyframe(float fraction, float value) {
            super(fraction);
            this.value = value;
        }
    }
}
