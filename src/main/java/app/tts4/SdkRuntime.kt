package app.tts4

import android.content.Context
import app.image.SessionCoordinator
import app.sync3.ShelfRepository
import app.sync3.ShelfSyncClient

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

    /**
     * The SDK's service graph (session, the user's repository, the sync client), built from the
     * SDK configuration when the SDK starts.
     */
    lateinit var core: SessionCoordinator

    /** The signed-in user's data: notifications, licences, orders, redeem codes. */
    val userRepository: ShelfRepository get() = core.userInfoRepo

    /** The data syncs with the server: app data, user data, shelf, read progress, notes. */
    val syncClient: ShelfSyncClient get() = core.offlineStore
}
