// Stand-in for a Play services interface (not served), under its obfuscated name: connection
// callbacks.
package com.google.android.gms.common.api;

public interface d {
}
