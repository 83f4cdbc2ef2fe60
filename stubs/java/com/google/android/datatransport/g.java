// Stand-in for a Google datatransport interface (not served), under its obfuscated name; only a
// type.
package com.google.android.datatransport;

public interface g {
}
