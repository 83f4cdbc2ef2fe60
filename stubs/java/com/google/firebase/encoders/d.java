// Stand-in for a Firebase encoders interface (not served), under its obfuscated name: a value
// encoder.
package com.google.firebase.encoders;

import java.io.IOException;

public interface d {
    void encode(Object object, Object context) throws IOException;
}
