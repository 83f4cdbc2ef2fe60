// Stand-in for a Play services interface (not served), under its obfuscated name: connection-failed
// listener.
package com.google.android.gms.common.api;

public interface e {
}
