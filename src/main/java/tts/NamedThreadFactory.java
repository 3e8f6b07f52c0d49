/*
 * Thread factory whose kind picks the thread: 0 gives "TtsEngineThread" with inherited daemon
 * status, and any other value, such as 1 or -1, gives a daemon thread named
 * "reader-diagnostics-toggle".
 */
package tts;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int i) {
        this.kind = i;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            case 0:
                return new Thread(runnable, "TtsEngineThread");
            default:
                Thread thread = new Thread(runnable, "reader-diagnostics-toggle");
                // As a daemon, this thread does not keep the JVM alive on its own.
                thread.setDaemon(true);
                return thread;
        }
    }
}
