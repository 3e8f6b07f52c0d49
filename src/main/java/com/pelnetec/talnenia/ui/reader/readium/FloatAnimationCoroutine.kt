/*
 * Runs one of three suspend bodies chosen by mode, and casts receiver to the type that mode needs,
 * so a mismatched receiver throws ClassCastException. Mode 1 does not animate itself; it builds a
 * mode 0 instance inside runScoped on the navigator's scroller and passes that scope in as the
 * receiver.
 */
package com.pelnetec.talnenia.ui.reader.readium

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.MutatePriority
import tts.TtsPlaybackController

/**
 * 三种协程体：
 * 0：在滚动作用域内把偏移 (0, target) 以 duration 毫秒的动画应用；duration ≤ 0 时直接一次应用；
 * 1：在导航器的滚动状态上以默认优先级运行 0；
 * 2：把 step/duration/target 通知给播放控制器的全部监听器。
 */
class FloatAnimationCoroutine(
    private val mode: Int,
    private val duration: Int,
    private val target: Int,
    private val step: Int = 0,
    private val receiver: Any? = null,
) {
    suspend fun invokeSuspend() {
        when (mode) {
            0 -> {
                val e = receiver as iz.u_2
                if (duration <= 0) {
                    // Packs two floats into one Long, with 0f in the high 32 bits and target in
                    // the low 32. The mask stops a negative target's sign-extended bits from
                    // overwriting the high half, so target 120 yields the pair (0f, 120f).
                    e.a(java.lang.Float.floatToRawIntBits(0.0f).toLong() shl 32 or (java.lang.Float.floatToRawIntBits(target.toFloat()).toLong() and 0xffffffffL))
                    return
                }
                val previous = kotlin.jvm.internal.y_2()
                val animation = tween<Float>(durationMillis = duration, easing = z.y_2.b)
                val listener = com.stripe.android.paymentsheet.ui.k0_2(12, e, previous)
                animate(0.0f, target.toFloat(), animationSpec = animation, block = listener)
            }
            1 -> {
                val m = receiver as ScrollReaderNavigator
                m.state.scroller.runScoped(MutatePriority.Default) {
                    FloatAnimationCoroutine(0, duration, target, receiver = this).invokeSuspend()
                }
            }
            else -> {
                val e = receiver as TtsPlaybackController
                // Each listener gets the same session, step, duration and target, and step is 0
                // unless the caller passed one.
                for (listener in e.listeners) listener.onProgress(e.currentSession(), step, duration, target)
            }
        }
    }
}
