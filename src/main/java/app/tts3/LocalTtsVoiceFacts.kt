/*
 * Immutable value record of a local voice's language, network need, install state and feature
 * names.
 */
package app.tts3

data class LocalTtsVoiceFacts(
    val language: String,
    val requiresNetwork: Boolean,
    val installed: Boolean,
    val features: Set<String>,
)
