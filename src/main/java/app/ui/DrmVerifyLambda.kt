/*
 * Guards a DRM download step by recomputing a token from the task and the user's id and version
 * through the session cipher. A mismatch with the expected token cancels the step. When flag is
 * set, it then gets a trial ticket for the user's resource and passes it to the session's resource
 * consumer.
 */
package app.ui

import drm.UserResourceRef
import app.entity.DownloadTask
import com.pelnetec.talnenia.tools.download.DrmLicenseDownloader
import java.util.concurrent.CancellationException

class DrmVerifyLambda(
    val kind: Int,
    val owner: Any?,
    val session: Any?,
    val request: Any?,
    val expected: Any?,
    val flag: Boolean,
) : () -> Any?
{
    /**
     * Any kind checks the DRM token (kind 0, a SheetState role, is in DrmVerifyLambdaPending.kt).
     */
    override fun invoke(): Any? = when (kind) {
        else -> {
            val downloader = owner as DrmLicenseDownloader
            val task = session as DownloadTask
            val user = request as UserResourceRef
            val expectedToken = expected as String?
            val callbacks = downloader.session
            
            val cipher = callbacks.drmCipher
            val userId = user.id
            val version = user.version
            
            // Kotlin equality is used here, so a null expected token passes only when the cipher
            // also returns null.
            if (cipher.invoke(task, userId, version) != expectedToken) {
                throw CancellationException("DRM 制品已更换")
            }
            
            if (flag) {
                val trialGate = callbacks.trialGate
                val url = user.resourceId
                // A null expected token is sent as an empty string. A null ticket throws
                // IllegalArgumentException before the consumer runs.
                val obj = trialGate.createTicket(url, user.kind, expectedToken ?: "", null)
                    ?: throw IllegalArgumentException("Required value was null.")
                val consumer = callbacks.onResource
                consumer.invoke(obj)
            }
            Unit
        }
    }
}
