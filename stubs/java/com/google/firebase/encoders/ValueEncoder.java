// Stand-in for a Firebase encoders interface (not served): a value encoder.
package com.google.firebase.encoders;

import java.io.IOException;

public interface ValueEncoder {
    void encode(Object object, Object context) throws IOException;
}
