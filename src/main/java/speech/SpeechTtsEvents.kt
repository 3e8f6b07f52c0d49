/*
 * Builds text-to-speech route-change events as flat string lists in which each field adds its key
 * and then its value's text. A change whose action is "source_selected" yields null rather than a
 * list. Session id, mode and reason are each added only when non-null; the other fields always
 * follow in a fixed order. Modes are written as lowercase wire names.
 */
package speech

object SpeechTtsEvents {
    fun modeToString(mode: VoiceMode): String = when (mode) {
        VoiceMode.AUTO -> "auto"
        VoiceMode.CLOUD_ONLY -> "cloud_only"
        VoiceMode.LOCAL_ONLY -> "local_only"
    }

    fun buildRouteChangeEvent(sessionId: String?, mode: VoiceMode?, change: SpeechTtsRouteChange, foreground: Boolean): List<String>? {
        // 源选择事件不上报。
        if (change.action == "source_selected") return null
        // For action "switch" from "cloud" to "local", with no session, mode or reason and
        // foreground true, the list is RouteAction, switch, FromRoute, cloud, ToRoute, local,
        // Announce, false, Foreground, true.
        return buildList<String> {
            sessionId?.let { putField("TtsSessionId", it) }
            mode?.let { putField("PlaybackMode", modeToString(it)) }
            putField("RouteAction", change.action)
            change.reason?.let { putField("FallbackReason", it) }
            putField("FromRoute", change.from)
            putField("ToRoute", change.to)
            putField("Announce", false)
            putField("Foreground", foreground)
        }
    }

    /**
     * Values are stored through toString, so a Boolean becomes "true" or "false" and an Int
     * becomes its decimal digits.
     */
    fun MutableList<String>.putField(key: String, value: Any) {
        add(key)
        add(value.toString())
    }

    /** The mode as it is sent in events ("auto", "cloud_only", "local_only"). */
    fun toWireString(mode: VoiceMode): String = modeToString(mode)

    /** Adds [key] and [value] as two entries of a flat key, value list. */
    fun addProperty(list: MutableList<String>, key: String, value: Any) = list.putField(key, value)

    val FALLBACK_ERROR_CODES = setOf(604, 1850, 1851)

    val LOCAL_ERROR_CODES = setOf(401, 527)

    val RETRY_CODE_RANGE = 1800..1849
}
