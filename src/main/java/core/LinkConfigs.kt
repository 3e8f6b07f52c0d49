package core

import app.tts4.TtsConfig
import com.pelnetec.talnenia.constants.AppEnvironment

/** The link config of the running environment: the test build links to the staging store. */
object LinkConfigs {
    private val production = LinkConfig("store.example")
    private val staging = LinkConfig("staging.store.example")

    val current: LinkConfig
        get() = if (TtsConfig.ENVIRONMENT == AppEnvironment.TEST) staging else production
}
