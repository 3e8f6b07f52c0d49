/*
 * Pairs a user id with a nullable UserScope, which OwnerDispatcher passes to e_2.k0.
 */
package redeem

import app.vault.UserScope

class UserRecord(val userId : String, val owner : UserScope?)
