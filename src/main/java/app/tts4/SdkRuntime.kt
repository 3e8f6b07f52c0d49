package app.tts4

import android.content.Context

/** The SDK runtime of the process: the services the app reaches through [SdkInitializer]. */
class SdkRuntime(val context: Context) {

    /** The user's app settings (theme). */
    val settings = SdkSettings(context)
}
