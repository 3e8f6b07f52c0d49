/*
 * Thread factory with two naming schemes, chosen by which constructor ran. The no-argument form
 * counts with an AtomicInteger and names disk threads. The AtomicLong form wraps each task in a
 * DelayedTask and names continuation threads.
 */
package app.threading;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import tasks.DelayedTask;

/**
 * 线程工厂，用于构建命名线程池线程。
 *
 * <p>用于在不同执行模式下选择线程创建策略。</p>
 */
public final class NamedThreadFactory implements ThreadFactory {

    /** 线程工厂模式：0=磁盘线程命名，1=等待任务续体线程命名。 */
    public final int mode;
    /** 线程计数器，用于生成线程名。 */
    public final Number counter;

    public NamedThreadFactory() {
        this.mode = 0;
        this.counter = new AtomicInteger(0);
    }

    /**
     * 创建线程并设置名称。
     *
     * @param runnable 线程任务
     * @return 新线程
     */
    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.mode) {
            case 0:
                Thread thread = new Thread(runnable);
                // The cast matches the AtomicInteger set by the no-argument constructor.
                // getAndIncrement starts at 0, giving arch_disk_io_0, arch_disk_io_1 and so on.
                thread.setName("arch_disk_io_" + ((AtomicInteger) counter).getAndIncrement());
                return thread;
            default:
                Thread awaitOnMainAndContinuationThread = Executors.defaultThreadFactory().newThread(new DelayedTask(runnable));
                // No separator is added, so the name ends directly in the counter's value.
                awaitOnMainAndContinuationThread.setName("awaitEvenIfOnMainThread task continuation executor" + ((AtomicLong) counter).getAndIncrement());
                return awaitOnMainAndContinuationThread;
        }
    }

    public NamedThreadFactory(AtomicLong awaitOnMainAndContinuationThreadFactory) {
        this.mode = 1;
        this.counter = awaitOnMainAndContinuationThreadFactory;
    }
}
