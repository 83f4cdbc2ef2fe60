// Stand-in for a Firebase Crashlytics class (not served): a report with its session id; only a type.
package com.google.firebase.crashlytics.internal.common;

public class CrashlyticsReportWithSessionId {
}
