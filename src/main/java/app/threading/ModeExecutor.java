package app.threading;

import android.util.Log;

import java.util.concurrent.Executor;

import app.diagnostics2.DiagnosticsController;

/**
 * 模式化 Executor，根据 mode 选择不同的执行策略。
 */
public final class ModeExecutor implements Executor {

    /** 执行策略模式：0=磁盘线程，1=记录日志后直接执行，2=仅记录日志，3=直接执行，其他=后台线程。 */
    public final int mode;

    /**
     * 创建执行器并绑定模式。
     *
     * @param mode 执行策略模式
     */
    public ModeExecutor(int mode) {
        this.mode = mode;
    }

    /**
     * 按模式执行任务。
     *
     * @param runnable 需要执行的任务
     */
    @Override
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0:
                // Mode 0 hands work to the shared four-thread disk pool held by
                // ArchTaskExecutor.
                androidx.arch.core.executor.ArchTaskExecutor.getInstance().executeOnDiskIO(runnable);
                return;
            case 1:
                Log.d("WebViewUtils", "取消 WebView 代理");
                runnable.run();
                return;
            // Mode 2 only logs, and the runnable is never run.
            case 2:
                Log.i("WebViewUtils", "WebView 代理设置完成");
                return;
            // Modes 1 and 3 run the task on the calling thread before execute returns.
            case 3:
                runnable.run();
                return;
            default:
                DiagnosticsController.executor.execute(runnable);
                return;
        }
    }
}
