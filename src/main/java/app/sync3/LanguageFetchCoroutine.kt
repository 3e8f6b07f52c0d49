package app.sync3

internal class LanguageFetchCoroutine(
    private val params: DrawParams,
) {
    suspend operator fun invoke(
        deviceId: String,
        pageSize: Int,
        afterId: String?,
    ): Any? {
        // The language code is fixed to "zh", and the response is returned unchanged.
        return params.api.F("zh", deviceId, pageSize, afterId)
    }
}
