// Stand-in for a Firebase components interface (not served), under its obfuscated name: a component
// factory.
package com.google.firebase.components;

public interface g {
    Object a(e container);
}
