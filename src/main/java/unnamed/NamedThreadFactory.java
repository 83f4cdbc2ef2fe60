/*
 * Makes threads from the JVM default thread factory, wrapping each task in RunnableWrapper with
 * the default Android thread priority.
 */
package unnamed;

import android.os.Process;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {

    private final ThreadFactory defaultThreadFactory = Executors.defaultThreadFactory();
    private final String threadName;

    public NamedThreadFactory(String name) {
        // A null name fails here, not when a thread is made.
        this.threadName = com.google.android.gms.common.internal.Preconditions.checkNotNull(name, "Name must not be null");
    }

    @Override // java.util.concurrent.ThreadFactory
    public Thread newThread(Runnable runnable) {
        Thread newThread = this.defaultThreadFactory.newThread(new RunnableWrapper(runnable, Process.THREAD_PRIORITY_DEFAULT));
        // Replaces the default factory's name, so every thread from one factory shares it.
        newThread.setName(this.threadName);
        return newThread;
    }
}
