// Stand-in for a Firebase encoders interface (not served), under its obfuscated name: the encoder
// context.
package com.google.firebase.encoders;

public interface e {
}
