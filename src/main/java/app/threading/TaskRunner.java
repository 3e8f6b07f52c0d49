/*
 * Owns a lock object, a fixed pool of four disk threads and a slot for a main-thread Handler. It
 * also provides a helper that builds a Handler for a given Looper.
 */
package app.threading;

import app.callbacks.NetworkInfoDataCompanion;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.measurement.e4_2;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务执行器实现。
 *
 * <p>封装磁盘任务线程池与 Handler 创建能力。</p>
 */
public final class TaskRunner extends e4_2 {

    /** 同步锁对象。 */
    public final Object mLock;
    /** 磁盘任务执行池，用于耗时操作。 */
    public final ExecutorService mDiskIO;
    /** volatile 修饰的 Handler，确保多线程下的可见性。 */
    public volatile Handler mMainHandler;

    public TaskRunner() {
        Object obj = new Object();
        this.mLock = obj;
        // The four threads come from a mode-0 NamedThreadFactory, so they are named
        // arch_disk_io_0, arch_disk_io_1 and so on, in creation order.
        this.mDiskIO = Executors.newFixedThreadPool(4, new NamedThreadFactory());
    }

    /**
     * 创建异步 Handler，兼容旧版本。
     *
     * @param looper 目标 Looper
     * @return Handler 实例
     */
    public static Handler createHandler(Looper looper) {
        if (Build.VERSION.SDK_INT >= 28) {
            return NetworkInfoDataCompanion.createAsync(looper);
        }
        try {
            // Below API 28, calls Handler's (Looper, Callback, boolean) constructor by reflection
            // with true as the third argument. Any of the four reflection failures below falls
            // back to a plain Handler(looper).
            return Handler.class.getDeclaredConstructor(new Class[]{Looper.class, Handler.Callback.class, Boolean.TYPE}).newInstance(new Object[]{looper, null, Boolean.TRUE});
        }
        catch (IllegalAccessException unused) {
            return new Handler(looper);
        }
        catch (InstantiationException unused6) {
            return new Handler(looper);
        }
        catch (NoSuchMethodException unused7) {
            return new Handler(looper);
        }
        catch (InvocationTargetException unused2) {
            return new Handler(looper);
        }
    }
}
