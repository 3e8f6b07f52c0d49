package app.network2

import app.vault.UserScope
import io.ktor.util.AttributeKey

/**
 * Request attributes that tie a request to a session: [OWNER] is the session (user and
 * generation) the request was made under, [USER_ID] the account it must be sent for.
 * [WsHeaderInjector] rejects the request when either no longer matches.
 */
object SessionKeys {
    @JvmField
    val OWNER = AttributeKey<UserScope>("ws.session.owner")

    @JvmField
    val USER_ID = AttributeKey<String>("ws.session.userId")
}
