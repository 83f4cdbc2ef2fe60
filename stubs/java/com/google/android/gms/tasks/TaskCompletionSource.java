// Stand-in for a Play services tasks class (not served); only a type.
package com.google.android.gms.tasks;

public class TaskCompletionSource {
}
