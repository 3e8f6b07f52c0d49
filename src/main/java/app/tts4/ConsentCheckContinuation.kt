package app.tts4

import app.constants.Language
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * The coroutine body that loads a consent link; callers start it with CoroutineDelays.launch. The
 * completion argument is unused (the coroutine machinery supplies its own).
 */
class ConsentCheckContinuation(
    private val callback: (String) -> Unit,
    private val source: Language,
    completion: Continuation<*>?,
    private val kind: Int
) : (CoroutineScope, Continuation<Unit>) -> Any? {

    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? =
        this::run.startCoroutineUninterceptedOrReturn(completion)

    /**
     * Kind 0 loads the privacy link and other kinds load the agreement link. Both get the inverted
     * light-theme flag.
     */
    suspend fun run() {
        val r = when (kind) {
            0 -> AppContainer.linkBuilder.loadPrivacyLink(source, !TtsConfig.isLightTheme())
            else -> AppContainer.linkBuilder.loadAgreementLink(source, !TtsConfig.isLightTheme())
        }
        callback(r)
    }
}
