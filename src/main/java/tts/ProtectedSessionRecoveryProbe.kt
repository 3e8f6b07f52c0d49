/*
 * Checks whether the server engine can synthesize again by trying the current sentence, then
 * passes the true or false result to the controller on the main thread. Only the sentence read
 * takes the controller's lock. The probe itself runs on the caller's dispatcher, and only the
 * final callback switches context.
 */
package tts

import app.tts6.TtsSwitcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import v9.Logger2

class ProtectedSessionRecoveryProbe(
    private val controller: TtsPlaybackController,
    private val retainSession: Boolean,
    private val chapterIndex: Int,
    private val pageIndex: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Reading the mode flag, the sentence list and the index under the controller's monitor
        // keeps them consistent with each other. synthesisText is preferred over plain text.
        val text = synchronized(controller) {
            if (controller.usesSentenceList) {
                val sentence = controller.sentences.getOrNull(controller.currentSentenceIndex)
                sentence?.let { it.synthesisText ?: it.text }
            } else {
                controller.findSentence(controller.currentSentenceIndex)?.second?.let { it.synthesisText ?: it.text }
            }
        }
        // If the engine is not a TtsSwitcher, has no server engine, or there is no text, the
        // result is false without any synthesis attempt.
        val provider = controller.engine as? TtsSwitcher
        val serverEngine = provider?.serverEngine
        // A failed probe (including any exception) counts as "not available".
        val available = text?.let { value ->
            if (serverEngine == null) return@let false
            runCatching {
                if (serverEngine.initialized.not()) {
                    serverEngine.initialize()
                }
                // Success needs both a non-null synthesis result and isReady returning true
                // afterwards.
                serverEngine.synthesize(
                    controller.voiceSettings.voiceId(),
                    value,
                ) != null && serverEngine.isReady()
            }.getOrElse { false }
        } ?: false
        Logger2.info("TtsPlaybackController", "AI 恢复探测: success=$available")
        withContext(Dispatchers.Main) {
            controller.applyRecoveryProbeResult(
                retainSession,
                chapterIndex,
                available,
                pageIndex,
            )
        }
    }
}
