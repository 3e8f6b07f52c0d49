/*
 * Lazily created singleton that owns one TaskRunner, plus a static ModeExecutor in mode 0.
 */
package app.threading;

import com.google.android.gms.internal.measurement.e4_2;

/**
 * 延迟初始化的执行器容器（双重校验锁）。
 */
public final class SharedExecutorHolder extends e4_2 {

    /** 单例实例。 */
    public static volatile SharedExecutorHolder instance;

    /**
     * 获取默认执行器。
     *
     * <p>首次访问会触发创建，后续复用同一实例。</p>
     *
     * @return 执行器实例
     */
    public static SharedExecutorHolder getInstance() {
        // Reads the volatile field once; a non-null value is returned without locking.
        SharedExecutorHolder local = instance;
        if (local != null) {
            return local;
        }
        synchronized (SharedExecutorHolder.class) {
            // Checked again under the class lock, so two threads that both pass the first check
            // create only one instance.
            SharedExecutorHolder holder = instance;
            if (holder == null) {
                holder = new SharedExecutorHolder();
                instance = holder;
            }
            return holder;
        }
    }

    public static final ModeExecutor delegatingExecutor = new ModeExecutor(0);
    /** 任务执行器持有者，提供磁盘线程调度能力。 */
    public final TaskRunner taskExecutor = new TaskRunner();
}
