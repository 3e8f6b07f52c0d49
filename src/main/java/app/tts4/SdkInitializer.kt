package app.tts4

import android.app.Application
import app.integrity.AppStartupState

/**
 * Holds the app's SDK runtime, the central object the screens reach their services through.
 * [initialize] sets it up once the user has agreed to the privacy policy; before that
 * [requireSdk] throws UninitializedPropertyAccessException, which callers that may run first
 * (the splash, the SSO entry) catch to initialize on demand.
 */
object SdkInitializer {

    private lateinit var sdk: SdkRuntime

    @JvmStatic
    fun requireSdk(): SdkRuntime = sdk

    @JvmStatic
    fun currentSdkRuntime(): SdkRuntime = sdk

    /** Sets up the SDK runtime for [app]; a second call keeps the runtime already set up. */
    @JvmStatic
    @Synchronized
    fun initialize(app: Application) {
        if (!::sdk.isInitialized) {
            sdk = SdkRuntime(app)
        }
        AppStartupState.markInitialized()
    }
}
