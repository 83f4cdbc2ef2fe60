/*
 * Keeps an animation's keyframes in order, together with an evaluator and the interpolator of the
 * final keyframe. ofFloat turns plain values into evenly spaced float keyframes and builds a
 * FloatKeyframeSet from them, and toString lists their fractions.
 */
package unnamed;

import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An ordered set of keyframes for an animation.
 */
class KeyframeSet {
    int keyframeCount;
    ValueEvaluator evaluator;
    ArrayList<Keyframe> keyframes;
    Interpolator interpolator;
    Keyframe lastKeyframe;

    /**
     * Needs at least one keyframe, since get(0) throws on an empty list. keyframeCount is fixed
     * here and bounds the loop in toString.
     */
    public KeyframeSet(Keyframe... keyframes) {
        this.keyframeCount = keyframes.length;
        this.keyframes = new ArrayList<>();
        this.keyframes.addAll(Arrays.asList(keyframes));
        Keyframe firstKeyframe = this.keyframes.get(0);
        this.lastKeyframe = this.keyframes.get(this.keyframeCount - 1);
        interpolator = this.lastKeyframe.getInterpolator();
    }

    public static KeyframeSet ofFloat(float... values) {
        int numKeyframes = values.length;
        Keyframe.FloatKeyframe[] keyframes = new Keyframe.FloatKeyframe[Math.max(numKeyframes, 2)];
        // One value gives two keyframes: fraction 0 with no value and fraction 1 carrying the
        // value. Passing no values at all fails on values[0] in the other branch.
        if(numKeyframes == 1) {
            keyframes[0] = (Keyframe.FloatKeyframe)Keyframe.ofFloat(0f);
            keyframes[1] = (Keyframe.FloatKeyframe)Keyframe.ofFloat(1f, values[0]);
        } else {
            keyframes[0] = (Keyframe.FloatKeyframe)Keyframe.ofFloat(0f, values[0]);
            for(int i = 1; i < numKeyframes; ++i) {
                // Fractions are i/(n-1), so the values a, b and c sit at 0, 0.5 and 1.
                keyframes[i] = (Keyframe.FloatKeyframe)Keyframe.ofFloat((float) i /(numKeyframes - 1), values[i]);
            }
        }
        return new FloatKeyframeSet(keyframes);
    }

    public KeyframeSet copy() {
        throw null;
    }

    public void setEvaluator(ValueEvaluator evaluator) {
        this.evaluator = evaluator;
    }

    public Object getValue(float fraction) {
        throw null;
    }

    @Override
    public String toString() {
        String text = " ";
        for (int i = 0; i < keyframeCount; ++i) {
            text += keyframes.get(i).getFraction() + "  ";
        }
        return text;
    }

}
