package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Every thread it creates gets the same name. Each task is wrapped in RunnableWrapper before it
 * reaches the default factory.
 */
public class NamedThreadFactory implements ThreadFactory {

    private final ThreadFactory defaultThreadFactory = Executors.defaultThreadFactory();
    private final String threadName;

    public NamedThreadFactory(String name) {
        this.threadName = (String) com.google.android.gms.common.internal.o.k(name, "Name must not be null");
    }

    @Override // java.util.concurrent.ThreadFactory
    public Thread newThread(Runnable runnable) {
        Thread newThread = this.defaultThreadFactory.newThread(new RunnableWrapper(runnable, 0));
        // This replaces the pool-numbered name given by the default factory.
        newThread.setName(this.threadName);
        return newThread;
    }
}
