package app.sdk

import app.image.SessionCoordinator
import app.tts4.SdkInitializer

/**
 * The SDK state that the CFT switch changes: whether the SDK's HTTP clients go through the proxy,
 * and when they were last rebuilt for a change of it.
 */
object AppPrefs {
    @Volatile @JvmField var useProxy: Boolean = false

    /** Wall-clock ms of the last change of [useProxy]; 0 before the first one. */
    @Volatile @JvmField var sdkInitTime: Long = 0L

    /** The SDK's service graph, or null while the SDK is not set up. */
    @JvmStatic
    val sdkInstance: SessionCoordinator?
        get() = try {
            SdkInitializer.requireSdk().core
        } catch (e: UninitializedPropertyAccessException) {
            null
        }

    /** The SDK's service graph; throws while the SDK is not set up. */
    @JvmStatic
    val sdk: SessionCoordinator
        get() = SdkInitializer.requireSdk().core
}
