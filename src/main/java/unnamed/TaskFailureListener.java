package unnamed;

import com.google.android.datatransport.TransportScheduleCallback;

/**
 * Holds the task source and reporter given to create. When scheduling completes, it passes them
 * with the scheduling exception to TransportReportSender.
 */
final class TaskFailureListener implements TransportScheduleCallback {

  private final com.google.android.gms.tasks.h taskSource;
  private final com.google.firebase.crashlytics.internal.common.o reporter;

  private TaskFailureListener(com.google.android.gms.tasks.h taskSource,
          com.google.firebase.crashlytics.internal.common.o reporter) {
    this.taskSource = taskSource;
    this.reporter = reporter;
  }

  public static TransportScheduleCallback create(com.google.android.gms.tasks.h taskSource,
          com.google.firebase.crashlytics.internal.common.o reporter) {
    return new TaskFailureListener(taskSource, reporter);
  }

  @Override
  public void onSchedule(Exception exception) {
    TransportReportSender.onScheduled(taskSource, reporter, exception);
  }
}
