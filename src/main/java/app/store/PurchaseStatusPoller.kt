/*
 * Repeatedly asks a status callback whether a book or an order has been purchased, waiting 500 ms
 * between checks through the replaceable delayFunction. pollUntilPurchased drives the loop, and
 * checkPurchaseStatus maps each status code to whether the purchase is done and whether another
 * check is worth making. Any target other than ProductTarget or OrderTarget throws
 * IllegalArgumentException.
 */
package app.store

import io.PurchaseStatus
import kotlinx.coroutines.delay

/**
 * 購買狀態輪詢器
 *
 * 透過 [PurchaseTarget] 區分單書 / 多書訂單
 */
class PurchaseStatusPoller @JvmOverloads constructor(
    private val checkBookStatus: suspend (Long) -> Int?,
    private val checkOrderStatus: suspend (Long) -> Int?,
    private val delayFunction: suspend (Long) -> Unit = { delay(it) },
    private val maxRetries: Int = 10,
) {

    /**
     * 每輪查詢結果（內部）
     */
    private data class VerificationResult(
        val isComplete: Boolean,  // 是否已購買
        val shouldRetry: Boolean, // 是否應重試
    )

    /**
     * 輪詢購買狀態
     *
     * 最多查詢 maxRetries 次（至少一次）
     *
     * @param target 目標（單書或多書訂單）
     * @param onReadyToContinue 每次查詢前後呼叫
     * @return true 代表已購買, false 代表未購買
     */
    suspend fun pollUntilPurchased(
        target: PurchaseTarget,
        onReadyToContinue: () -> Any?,
    ): Boolean {
        /**
         * A maxRetries of 0 or below still allows one check. With the default of 10 there are at
         * most 10 checks and 9 waits, 4.5 seconds of delay in all.
         */
        val requiredTimes = if (maxRetries < 1) 1 else maxRetries

        for (attempt in 0 until requiredTimes) {
            onReadyToContinue()
            val result = checkPurchaseStatus(target)

            onReadyToContinue()

            if (result.isComplete) {
                return true
            }
            // No delay follows the last attempt, which returns false straight away.
            if (result.shouldRetry && attempt != requiredTimes - 1) {
                // 0.5 秒後重試
                delayFunction(500L)
            } else {
                // 不應重試或已達上限，結束
                return false
            }
        }

        // 理論上不會走到這（迴圈最後會 return）
        return false
    }

    /**
     * 查詢單次購買狀態（內部）
     */
    private suspend fun checkPurchaseStatus(target: PurchaseTarget): VerificationResult {
        return when (target) {
            is ProductTarget -> {
                val status = checkBookStatus(target.productId)
                when (status) {
                    // For a book, only the purchased value completes, and every other value, null
                    // included, keeps retrying.
                    PurchaseStatus.PURCHASED.value -> VerificationResult(isComplete = true, shouldRetry = true)
                    else -> VerificationResult(isComplete = false, shouldRetry = true)
                }
            }
            is OrderTarget -> {
                val status = checkOrderStatus(target.orderId)
                when (status) {
                    // For an order, 1 and 6 complete, 0 and null retry, and any other code ends
                    // polling at once with false.
                    1 -> VerificationResult(isComplete = true, shouldRetry = false)
                    6 -> VerificationResult(isComplete = true, shouldRetry = false)
                    0 -> VerificationResult(isComplete = false, shouldRetry = true)
                    null -> VerificationResult(isComplete = false, shouldRetry = true)
                    else -> VerificationResult(isComplete = false, shouldRetry = false)
                }
            }
            else -> throw IllegalArgumentException("PurchaseTarget $target")
        }
    }
}
