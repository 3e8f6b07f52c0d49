package app.tts4

import android.content.Context

/** The SDK runtime of the process: the services the app reaches through [SdkInitializer]. */
class SdkRuntime(val context: Context) {

    /** The user's app settings (theme). */
    val settings = SdkSettings(context)

    /** The signed-in account: `account.session.isLoggedIn()`. */
    val account = AccountModule(context)

    /** The SDK's own configuration values (CFT counters and the like). */
    val configModule = ConfigModule(context)

    /** The error log: faults that the app caught and goes on from. */
    val logger = SdkLogger()
}
