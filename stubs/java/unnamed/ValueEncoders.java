// Stand-in for a Firebase encoders internal (not served): the shared value encoders; encodes
// nothing.
package unnamed;

final class ValueEncoders {

    static void encodeBoolean(Boolean value, com.google.firebase.encoders.ValueEncoderContext context) {
    }
}
