// Stand-in for a Firebase encoders interface (not served): the encoder context.
package com.google.firebase.encoders;

public interface ValueEncoderContext {
}
