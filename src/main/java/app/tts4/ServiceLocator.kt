package app.tts4

/**
 * Where code outside the screens reaches the app's services: the SDK runtime that
 * [SdkInitializer] sets up once the user has agreed to the privacy policy.
 */
object ServiceLocator {

    /** The services; throws UninitializedPropertyAccessException while the SDK is not set up. */
    @JvmStatic
    fun requireApi(): SdkRuntime = SdkInitializer.requireSdk()

    @JvmStatic
    fun api(): SdkRuntime = requireApi()
}

/** Where the app's operational measurements go. */
val SdkRuntime.telemetry: AppTelemetry
    get() = AppTelemetry
