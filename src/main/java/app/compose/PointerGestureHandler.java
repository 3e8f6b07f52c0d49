/*
 * Pointer input handler that, for each gesture, runs a DownloadCoroutine2 built from the receiver,
 * the gesture callbacks and the ConflictOwner. It uses CoroutineDelays.awaitEachGesture inside the
 * caller's coroutine.
 */
package app.compose;

import app.callbacks.ConflictOwner;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import com.pelnetec.talnenia.tools.download.DownloadCoroutine2;

import coroutinehelpers.CoroutineDelays;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import pointer.PointerInputReceiver;

/**
 * 指针输入事件处理器，在协程中处理每一次手势。
 */
public final class PointerGestureHandler implements PointerInputEventHandler {

    public final GestureCallbacks gesture;
    public final ConflictOwner action;

    /**
     * 构造器
     *
     * @param comparator 手势回调
     * @param storage 关联对象
     */
    public PointerGestureHandler(GestureCallbacks comparator, ConflictOwner storage) {
        this.gesture = comparator;
        this.action = storage;
    }

    /**
     * 执行手势处理。
     *
     * @param receiver 指针事件接收器
     * @param continuation 挂起点
     * @return 协程执行结果
     */
    @Override
    public final Object invoke(PointerInputReceiver receiver, Continuation continuation) {
        Object awaitEachGesture = CoroutineDelays.awaitEachGesture(new DownloadCoroutine2(receiver, gesture, action, null, 7), continuation);
        // If the gesture loop suspends, the COROUTINE_SUSPENDED marker must be returned unchanged
        // so the caller's coroutine suspends too. Any other result means the loop finished, and
        // the handler completes with Unit.
        if (awaitEachGesture == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return awaitEachGesture;
        }
        return Unit.INSTANCE;
    }
}
