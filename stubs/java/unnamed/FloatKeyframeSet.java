// Stand-in for NineOldAndroids' FloatKeyframeSet (not served): a KeyframeSet of float keyframes.
package unnamed;

class FloatKeyframeSet extends KeyframeSet {

    FloatKeyframeSet(Keyframe.FloatKeyframe... keyframes) {
        super(keyframes);
    }
}
