/*
 * Continuation for AppStateHolder.buildReadingPositions that keeps the stream state, a buffer, an
 * item list and a cursor across suspension points.
 */
package app.coroutine;

import app.holder.AppStateHolder;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.ArrayList;
import java.util.List;

import streams.StreamState;

/**
 * AppStateHolder.buildReadingPositions 的协程续体。
 *
 * <p>用于在挂起点携带中间状态并恢复执行。</p>
 */
public final class PipelineContinuation extends ContinuationImpl {

    /** 续体所属对象。 */
    public final AppStateHolder owner;
    public StreamState state;
    public ArrayList buffer;
    public List items;
    public DownloadListener cursor;
    /** 恢复时传入的结果。 */
    public Object result;
    /** 协程结果的附加标志位。 */
    public int resultState;

    /**
     * 协程续体构造函数。
     *
     * @param owner 目标对象
     * @param completion 完成后续体
     */
    public PipelineContinuation(AppStateHolder owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    /**
     * 恢复挂起点并推进处理流程。
     *
     * @param obj 恢复值
     * @return 继续执行的结果
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit is set on top of any existing flags before re-entry.
        this.resultState |= Integer.MIN_VALUE;
        // Re-enters with null for every ordinary argument and this continuation last, so the
        // values to resume from are those held in these fields.
        return owner.buildReadingPositions(null, null, null, null, this);
    }
}
