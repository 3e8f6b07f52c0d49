/*
 * Opens a private SharedPreferences file for each user, named from a hash of the user string
 * rather than the string itself.
 */
package app.drm.migration

import android.content.Context
import android.content.SharedPreferences
import java.security.MessageDigest

class MigrationPreferences(
    private val context: Context
) {

    fun userPreferences(user: String): SharedPreferences {
        // A blank user or "Anonymous" throws IllegalArgumentException.
        require(user.isNotBlank() && user != "Anonymous")
        val digest = MessageDigest.getInstance("SHA-256").digest(user.encodeToByteArray())
        // The first 8 bytes of the hash, hex-encoded, name the per-user preferences file
        val suffix = digest.take(8).joinToString("") { "%02x".format(it) }
        // Eight bytes give a 16-character suffix.
        return context.getSharedPreferences(
            "drm_v1_migration_$suffix",
            Context.MODE_PRIVATE
        )
    }
}
