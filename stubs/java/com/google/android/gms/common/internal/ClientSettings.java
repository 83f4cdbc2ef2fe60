// Stand-in for Play services' ClientSettings (not served); only a type.
package com.google.android.gms.common.internal;

public class ClientSettings {
}
