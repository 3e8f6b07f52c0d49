package core

import app.sync3.ShelfRepository
import app.tts4.SdkInitializer

/** App-wide components that screens reach without a reference to the SDK runtime. */
object AppComponents {

    /** The user's shelf repository, looked up from the SDK runtime when first read. */
    @JvmStatic
    fun shelfHolder(): Lazy<ShelfRepository> = lazy { SdkInitializer.requireSdk().userRepository }
}
