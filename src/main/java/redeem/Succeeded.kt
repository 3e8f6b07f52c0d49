/*
 * QueryDriver subtype holding a nullable UserScope; data-class equality compares that owner.
 */
package redeem

import app.vault.UserScope

data class Succeeded(val owner : UserScope?) : QueryDriver()
