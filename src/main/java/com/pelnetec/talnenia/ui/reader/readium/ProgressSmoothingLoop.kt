/*
 * Calls owner.timer repeatedly until the scope stops or timer returns false, and calls config
 * after each accepted step.
 */
package com.pelnetec.talnenia.ui.reader.readium

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive

/**
 * 每 50ms 推进一次：步长 = progress × 实际间隔（限定在 50–250ms）/ 50，
 * 回调返回 false 或协程取消时结束。
 */
class ProgressSmoothingLoop(
    private val owner: SwipeTracker,
) {
    suspend fun run(scope: CoroutineScope) {
        var n = owner.factory()
        while (scope.isActive) {
            delay(50L)
            val now = owner.factory()
            // With progress 10, a 120 ms gap gives 10 × 120 / 50 = 24, and a 400 ms stall is
            // capped at 250, which gives 50.
            val next = owner.progress * (now - n).coerceIn(50L, 250L) / 50L
            if (!owner.timer(next)) return
            scope.ensureActive()
            owner.config()
            n = now
        }
    }
}
