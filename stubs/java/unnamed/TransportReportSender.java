// Stand-in for a Firebase Crashlytics internal (not served): the report sender; sends nothing.
package unnamed;

final class TransportReportSender {

    static void onScheduled(com.google.android.gms.tasks.TaskCompletionSource taskSource,
            com.google.firebase.crashlytics.internal.common.CrashlyticsReportWithSessionId report,
            Exception exception) {
    }
}
