package app.core

import app.account.AccountRepository
import app.tts4.SdkInitializer
import login.LoginConfig

/**
 * The login layer's services, built once from the SDK runtime ([SdkInitializer]); the first call
 * throws while the SDK is not set up.
 */
object ServiceLocator {

    class Services {
        private val sdk = SdkInitializer.requireSdk()
        val authConfig = LoginConfig(sdk.config)
        val clientConfig = ClientConfig()
        val accountRepository = AccountRepository()

        /** This client as the backend's device check knows it. */
        inner class ClientConfig {
            /** The installation's device id, registered by the device check of a login. */
            val clientId: Any get() = sdk.config.userSettings.deviceId()
        }
    }

    @Volatile
    private var services: Services? = null

    @JvmStatic
    fun current(): Services =
        services ?: synchronized(this) { services ?: Services().also { services = it } }
}
