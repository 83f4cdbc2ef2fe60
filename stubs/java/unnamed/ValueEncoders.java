// Stand-in for a Firebase encoders internal (not served): the shared value encoders; encodes
// nothing.
package unnamed;

final class ValueEncoders {

    static void access$3500(Boolean value, com.google.firebase.encoders.e context) {
    }
}
