package unnamed;

import com.google.android.datatransport.TransportScheduleCallback;

/**
 * Holds the task source and report given to create. When scheduling completes, it passes them
 * with the scheduling exception to TransportReportSender.
 */
final class TaskFailureListener implements TransportScheduleCallback {

  private final com.google.android.gms.tasks.TaskCompletionSource taskSource;
  private final com.google.firebase.crashlytics.internal.common.CrashlyticsReportWithSessionId report;

  private TaskFailureListener(com.google.android.gms.tasks.TaskCompletionSource taskSource,
          com.google.firebase.crashlytics.internal.common.CrashlyticsReportWithSessionId report) {
    this.taskSource = taskSource;
    this.report = report;
  }

  public static TransportScheduleCallback create(com.google.android.gms.tasks.TaskCompletionSource taskSource,
          com.google.firebase.crashlytics.internal.common.CrashlyticsReportWithSessionId report) {
    return new TaskFailureListener(taskSource, report);
  }

  @Override
  public void onSchedule(Exception exception) {
    TransportReportSender.onScheduled(taskSource, report, exception);
  }
}
