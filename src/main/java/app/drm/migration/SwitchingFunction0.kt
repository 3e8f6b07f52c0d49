/*
 * Runs a deferred check, picked by an integer kind, as a no-argument function. For kind 25 it
 * finds a user's download record for a resource and license type, then reports whether the stored
 * package file passes verification. The three untyped fields are cast inside the branch, so
 * callers must pass them in the matching order and types.
 */
package app.drm.migration

import com.pelnetec.talnenia.base.APP
import drm.UserResourceRef
import java.io.File
import kotlin.jvm.functions.Function0
import app.sync3.FileDownloadRepository
import sdk.JSdkInitializer
import entity.store.serializers.LicenseType
import util.PathUtils

@Suppress("UNCHECKED_CAST")
class SwitchingFunction0(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int,
) : Function0<Any?> {

    override fun invoke(): Any? {
        // Any kind other than 25 throws IllegalArgumentException.
        return when (kind) {
            25 -> {
                // A null repository is allowed; the lookup then goes through bookApi instead.
                val repository = first as FileDownloadRepository?
                val ref = second as UserResourceRef
                val licenseType = third as LicenseType
                val services = JSdkInitializer.deviceBinding()
                val info = if (repository != null) {
                    repository.findDownload(ref.resourceId, licenseType)
                } else {
                    JSdkInitializer.bookApi().findDownload(ref.resourceId, licenseType)
                }
                // This stays false when there is no download record, the record has no path, or
                // verify returns a non-null result.
                var verified = false
                if (info != null) {
                    val path = info.path
                    if (path != null) {
                        // APP.context must be set before invoke runs, or the !! throws.
                        val context = APP.context!!
                        val noBackupFilesDir = context.noBackupFilesDir
                        // The stored path is resolved per user under noBackupFilesDir.
                        val packageFile = File(PathUtils.userFilePath(noBackupFilesDir, ref.user, path))
                        // A null result means the package passed verification.
                        if (services.packages.verify(packageFile, ref.user, ref.resourceId, ref.kind, false) == null) {
                            verified = true
                        }
                    }
                }
                // The Boolean is returned boxed as Any?.
                verified
            }
            else -> throw IllegalArgumentException("Unknown kind $kind")
        }
    }
}
