package app.tts4

import app.constants.Language

class ConsentCheckContinuation(
    private val callback: (Any?) -> Unit,
    private val source: Language,
    private val kind: Int
) {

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
