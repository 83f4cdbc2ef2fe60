// Stand-in for a Firebase components interface (not served), under its obfuscated name: the
// component container.
package com.google.firebase.components;

public interface e {
}
