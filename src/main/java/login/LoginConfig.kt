package login

import app.image.SdkConfig

/**
 * How logins are authenticated in this build: through the auth center ("wdauth") when the SDK
 * environment has it enabled, otherwise through the older backend login ("legacy").
 */
class LoginConfig(private val sdk: SdkConfig) {
    fun isWdAuth(): Boolean = sdk.isAuthCenterEnabled()
}
