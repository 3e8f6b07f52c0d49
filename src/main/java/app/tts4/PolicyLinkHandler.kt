/*
 * Failure handler for policy-link loading: whatever the error, it still hands the callback a link
 * built from a fixed base address and the source language. Kind 0 builds the privacy page and any
 * other kind builds the agreement page, each wrapped by LinkBuilder.create with the current
 * light-theme flag.
 */
package app.tts4

import app.constants.Language
import app.holder.LinkBuilder

class PolicyLinkHandler(
    private val source: Language,
    private val callback: (String) -> Unit,
    private val kind: Int
) : (Throwable) -> Unit {

    /**
     * The throwable is never inspected, so every failure yields the same fallback link for this
     * kind.
     */
    override fun invoke(e: Throwable) {
        when (kind) {
            0 -> callback(
                LinkBuilder.create(
                    AppContainer.linkBuilder.buildLink(
                        "https://reader.example",
                        "privacy",
                        source
                    ),
                    TtsConfig.isLightTheme()
                )
            )

            else -> callback(
                LinkBuilder.create(
                    AppContainer.linkBuilder.buildLink(
                        "https://reader.example",
                        "agreement",
                        source
                    ),
                    TtsConfig.isLightTheme()
                )
            )
        }
    }

}
