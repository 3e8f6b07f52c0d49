/*
 * Keeps encrypted licence records on disk, one directory per account, named by a hex digest of the
 * user id. Each record is a SecureRecordFile labelled by kind and resource. readLicense parses a
 * record and checks its owner, resource and kind, deleting it on any failure. hasCredential adds a
 * validity-window check. clearOtherAccounts removes every other account's directory.
 * cleanupHook.advance runs after bulk deletion and is passed to each record file.
 */
package drm

import android.system.Os
import android.system.OsConstants
import com.pelnetec.talnenia.drm.LicenseVault as DrmConfig
import com.pelnetec.talnenia.drm.DrmHashes
import storage.SecureRecordFile
import java.io.File
import java.io.IOException

class DrmLicenseStore(
    val rootDir: File,
    val drmConfig: DrmConfig,
    val clientKey: String,
    val cleanupHook: DrmLicenseLockHolder
) {

    /**
     * 删除 [rootDir] 下除当前账号外的所有账号目录；有目录被删除时同步一次父目录。
     */
    fun clearOtherAccounts(currentUserId: String?) {
        // With a null user id there is no key to keep, so every matching account directory is
        // removed.
        val currentFileKey = currentUserId?.let { DrmHashes.hexDigest("drm-v2-account", it) }
        // Only names of exactly 64 lowercase hex characters count, so other entries in rootDir are
        // left alone. If listFiles returns null, nothing is removed.
        val accountDirectories: Collection<File> = rootDir.listFiles()
            ?.filter { file -> licenseIdPattern.matches(file.name) && file.name != currentFileKey }
            ?: emptyList()
        try {
            accountDirectories.forEach { deleteRecursively(it) }
        } finally {
            // 删除中途失败时也要推进一次
            if (accountDirectories.isNotEmpty()) cleanupHook.advance()
        }
        if (accountDirectories.isNotEmpty()) {
            // After removals, rootDir itself is fsynced so the deletions are made durable. On
            // failure the descriptor is closed and any close error is attached as suppressed.
            val descriptor = Os.open(rootDir.absolutePath, OsConstants.O_RDONLY, 0)
            try {
                Os.fsync(descriptor)
            } catch (e: Throwable) {
                try {
                    Os.close(descriptor)
                } catch (closeError: Throwable) {
                    e.addSuppressed(closeError)
                }
                throw e
            }
            Os.close(descriptor)
        }
    }

    fun deleteLicense(user: String, resource: String, kind: String) {
        openLicenseEntry(user, resource, kind).delete()
    }

    fun readLicense(
        user: String,
        resource: String,
        kind: String
    ): DrmOptions? {
        val licenseEntry = openLicenseEntry(user, resource, kind)
        // A missing record returns null without parsing.
        val licenseBytes = licenseEntry.read(false) ?: return null
        return try {
            // A parse error or an exception from verifyLicenseMatch lands in catch, which deletes
            // the record so it is not read again.
            LicenseParser.parseLicense(DrmCrypto.parseJsonMap(8192, licenseBytes)).also {
                verifyLicenseMatch(it, user, resource, kind)
            }
        } catch (e: Exception) {
            licenseEntry.delete()
            null
        } finally {
            ws.n_2.Z(licenseBytes)
        }
    }

    /**
     * Whether a licence for [ticket]'s user, resource and kind is stored and still in force now;
     * [onMissing] runs when there is none.
     */
    fun hasCredential(ticket: UserResourceRef, onMissing: () -> Any?): Boolean {
        val license = readLicense(ticket.userId, ticket.resourceId, ticket.kind)
        val nowSec = System.currentTimeMillis() / 1000L
        // The window includes notBefore and excludes notAfter, in seconds. With notBefore=100 and
        // notAfter=200, a time of 100 is in force and 200 is not.
        val inForce = license != null && nowSec >= license.notBefore && nowSec < license.notAfter
        if (!inForce) onMissing()
        return inForce
    }

    fun openLicenseEntry(user: String, resource: String, kind: String): SecureRecordFile {
        // The path depends only on the user's digest, while the label separates records. For
        // example, kind "epub" and resource "r1" give "license:epub:r1".
        return SecureRecordFile(
            File(rootDir, DrmHashes.hexDigest("drm-v2-account", user)),
            drmConfig,
            clientKey,
            user,
            "license:$kind:$resource",
            cleanupHook::advance
        )
    }

    companion object {
        @JvmField
        val licenseIdPattern = Regex("[0-9a-f]{64}")

        @JvmStatic
        @Throws(IOException::class)
        fun deleteRecursively(file: File) {
            // A file with no parent throws IllegalArgumentException before anything is deleted.
            val parentFile = requireNotNull(file.parentFile)
            // canonical 路径穿出父目录（如符号链接）时不进入目录，避免删除外部内容
            if (file.canonicalFile == File(parentFile.canonicalFile, file.name) && file.isDirectory) {
                file.listFiles()?.forEach { deleteRecursively(it) }
            }
            // A file that is already gone is not an error, but one that stays after delete throws
            // IllegalStateException and stops the walk.
            if (file.exists() && !file.delete()) {
                throw IllegalStateException("DRM License 目录清理失败")
            }
        }

        @JvmStatic
        fun verifyLicenseMatch(
            license: DrmOptions,
            user: String,
            resource: String,
            kind: String
        ) {
            val owner = license.userId
            val grant = license.identity
            // The owner, resource id and artifact kind must all match the request. In readLicense,
            // an exception raised from here causes the stored record to be deleted.
            if (owner != user ||
                grant.resourceId != resource ||
                grant.artifactKind != kind
            ) {
                DrmCrypto.fail(DrmErrorCode.MISMATCH)
            }
        }
    }
}
