package app.sync3

import speech.SpeechTtsClient
import speech.SpeechTtsVoicesPage

internal class LanguageFetchCoroutine(
    private val params: SpeechTtsClient,
) {
    suspend operator fun invoke(
        deviceId: String,
        pageSize: Int,
        afterId: String?,
    ): SpeechTtsVoicesPage {
        // The locale is fixed to "zh", and the page is returned unchanged.
        return params.fetchVoicesPage("zh", deviceId, pageSize, afterId)
    }
}
