/*
 * Runs a suspend body chosen by an integer kind, with its inputs held in constructor fields; kind
 * 10 loads a notification's detail, then passes it to a main-thread block.
 */
package app.progress

import com.pelnetec.talnenia.ui.home.HomeMainActivity
import app.tts4.SdkInitializer
import app.tts4.ErrorReporter2 as ErrorReporter
import home.HomeDetailTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.pelnetec.talnenia.entity.notification.NotificationEntity

/**
 * Suspend bodies selected by [kind]; [first], [second] and [extra] carry the values each body captured.
 */
class ResumableTask(
    private val kind: Int,
    private val extra: Int = 0,
    private val first: Any? = null,
    private val second: Any? = null,
) : suspend (Any?) -> Any? {

    override suspend fun invoke(receiver: Any?): Any? =
        when (kind) {
            // Any kind other than 10 throws IllegalArgumentException.
            10 -> {
                // first must hold a NotificationEntity, or this cast throws ClassCastException.
                val item = first as NotificationEntity
                // The lookup runs on the caller's dispatcher, before switching to
                // Dispatchers.Main.
                val detail = SdkInitializer.requireSdk().userRepository.findNotification(item.id, item.type)
                // second must hold the HomeMainActivity, and invoke suspends until this block
                // finishes.
                withContext(Dispatchers.Main, HomeDetailTask(second as HomeMainActivity, item, detail, null, 13))
                // The block's result is dropped, so invoke yields Unit.
                Unit
            }

            else -> throw IllegalArgumentException("ResumableTask kind $kind is in ResumableTaskPending")
        }
}
