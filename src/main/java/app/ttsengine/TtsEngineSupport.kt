package app.ttsengine

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.speech.tts.TextToSpeech
import app.tts3.TtsVoiceInstallDestination
import app.tts3.VoiceInstallIntent

/** Finds where the user can install voice data for the device's text-to-speech engine. */
class TtsEngineSupport(private val context: Context) {

    /**
     * The place to install voices for [engineId] (the speaking engine's package; null or an id that
     * is no package stands for the device's default engine), in this order: the engine's own
     * install screen, any app's install screen, the system's text-to-speech settings, the general
     * settings.
     */
    fun resolveVoiceInstall(engineId: String?): TtsVoiceInstallDestination {
        val enginePackage = engineId?.takeIf { isInstalled(it) }
            ?: Settings.Secure.getString(context.contentResolver, "tts_default_synth")?.takeIf { it.isNotBlank() }
        val install = Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (enginePackage != null) {
            val engineInstall = Intent(install).setPackage(enginePackage)
            if (canOpen(engineInstall)) return TtsVoiceInstallDestination(engineInstall, VoiceInstallIntent.ENGINE_INSTALL, enginePackage)
        }
        if (canOpen(install)) return TtsVoiceInstallDestination(install, VoiceInstallIntent.GENERIC_INSTALL, enginePackage)
        val ttsSettings = Intent("com.android.settings.TTS_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (canOpen(ttsSettings)) return TtsVoiceInstallDestination(ttsSettings, VoiceInstallIntent.ACCESSIBILITY_SETTINGS, enginePackage)
        val settings = Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return TtsVoiceInstallDestination(settings, VoiceInstallIntent.GENERAL_SETTINGS, enginePackage)
    }

    private fun canOpen(intent: Intent): Boolean = intent.resolveActivity(context.packageManager) != null

    private fun isInstalled(packageName: String): Boolean =
        runCatching { context.packageManager.getPackageInfo(packageName, 0) }.isSuccess
}
