/*
 * Groups the intent to launch for installing a voice with its route and optional engine package.
 */
package app.tts3

import android.content.Intent

data class TtsVoiceInstallDestination(
    val intent: Intent,
    val route: VoiceInstallIntent,
    val enginePackage: String?,
)
