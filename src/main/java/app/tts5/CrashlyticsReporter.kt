package app.tts5

import analytics.Analytics

/**
 * Where the TTS reports send their events: each event, with its alternating key/value properties,
 * goes to the app's event log ([Analytics]).
 */
class CrashlyticsReporter private constructor() {

    fun logEvent(name: String, vararg props: String) {
        Analytics.logEvent(name, *props)
    }

    companion object {
        @JvmStatic
        val instance = CrashlyticsReporter()
    }
}
