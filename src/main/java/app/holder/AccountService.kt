package app.holder

import account.store.UserDbCache
import android.support.v4.media.session.r
import app.image.SdkConfig

/**
 * The SDK's account service, built by SessionCoordinator with the SDK configuration, the per-user
 * database cache and the user API (config and HTTP client) that its account requests go through.
 */
class AccountService(val config: SdkConfig, val dbCache: UserDbCache, val userApi: r)
