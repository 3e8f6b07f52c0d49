/*
 * Holds one login's user, account string, method, time and new-user flag.
 */
package app.contact

import app.entity.LoginMethod

class LoginInfo(
    val userId: String,
    val account: String,
    val method: LoginMethod,
    val loginTime: Long,
    val isNewUser: Boolean
)
