/*
 * Builds app-private folder paths and the name/value argument arrays sent with product, license
 * and reading requests. It also holds an update-check sequence and a rotation animation. The cache
 * root comes from the app's files directory, is built once, and is reused by the picture and
 * archive-cover folders; each of these creates its folder through ensureDirectory before returning
 * a path that ends in a slash. Every parameter builder passes its strings through trimOrEmpty, so
 * null or padded input becomes a trimmed or empty value, and free-form ownership or source values
 * are mapped onto a fixed set. Protected download folders require a non-empty account id and file
 * id.
 */
package app.util9

import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import app.constants.UpdateResult
import app.tts4.SdkInitializer as AndroidGateway
import v9.Logger2
import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.drm.VaultFileNames
import java.io.File

/**
 * Utils 类
 *
 */
class BookPaths {
    companion object {
        /** 缓存文件夹 **/
        private var cacheDir = ""
        /**
         * 获取缓存文件夹
         */
        val cacheDirectory: String get() {
            // The path is built on first use and after that is returned from the field without
            // locking; inside the lock it is rebuilt and its folder ensured, so two racing first
            // calls end with the same value.
            if (cacheDir.isEmpty()) {
                synchronized(this) {
                    cacheDir = "${APP.instance!!.filesDir.absolutePath}/Cache/"
                    ensureDirectory(cacheDir)
                }
            }
            return cacheDir
        }

        private var pendingDir: String? = null

        /** 检查新版本，如有恰当版本，升级 **/
        suspend fun checkUpdateAndRun(beforeCheck: () -> Unit, afterUpdate: () -> Unit,
                                      checkUpdate: suspend () -> UpdateResult,
                                      onUpdateFailed: () -> Unit, needToUpdate: () -> Boolean) {
            /** 开始检查新版本回调 **/
            beforeCheck()
            // checkUpdate is awaited before any callback runs. A failed check calls only
            // onUpdateFailed. A successful one calls afterUpdate only if an update happened and
            // needToUpdate also returns true; needToUpdate is not called at all when nothing was
            // updated.
            val result = checkUpdate()
            if (result.isSuccess.not()) {
                /** 检查新版本失败回调 **/
                onUpdateFailed()
            } else if (result.isUpdated && needToUpdate()) {
                /** 如有更新，回调 **/
                afterUpdate()
            }
        }

        /**
         * 拼接 ProductId、ResourceId、PurchaseSource 参数
         * @param resourceId String
         * @param productId Long
         * @return Array<String>
         */
        fun buildProductParams(resourceId: String, productId: Long, purchaseSource: String?): Array<String> {
            // Produces a flat array of alternating names and values: resourceId " 42 ", productId
            // 7 and source "CART" give [ProductId, 7, ResourceId, 42, PurchaseSource, cart].
            return arrayOf("ProductId", productId.toString(),
                    "ResourceId", trimOrEmpty(resourceId),
                    "PurchaseSource", normalizePurchaseSource(purchaseSource))
        }

        @JvmStatic
        fun normalizePurchaseSource(value: String?): String {
            // Case and surrounding spaces are ignored, so " Trial " becomes trial, while null,
            // empty or any unlisted value falls back to product_detail.
            val normalized = trimOrEmpty(value).lowercase()
            return when (normalized) {
                "product_detail", "cart", "trial", "favorite" -> normalized
                else -> "product_detail"
            }
        }

        private fun trimOrEmpty(value: String?): String {
            return value?.trim() ?: ""
        }

        /** 旋转动画 **/
        fun rotateView(view: View, startAngle: Float, endAngle: Float, duration: Long = 300) {
            // Animates the view's rotation property from startAngle to endAngle at constant speed
            // over duration milliseconds, 300 by default; the animator is not returned to the
            // caller.
            val animation = ObjectAnimator.ofFloat(view, "rotation", startAngle, endAngle)
            animation.duration = duration
            animation.interpolator = LinearInterpolator()

            animation.start()
        }

        /**
         * 拼接 ResourceId、OwnershipType、FileId 参数
         */
        fun buildLicenseParams(resourceId: String, fileId: String, bookType: Long?): Array<String> {
            // A bookType of 1 maps to trial; null and every other value map to purchased.
            val paramList = arrayListOf("ResourceId", trimOrEmpty(resourceId),
                    "OwnershipType", if (bookType == 1L) "trial" else "purchased")
            val normalizedFileId = trimOrEmpty(fileId)
            // FileId is added only when the id is non-blank after trimming, so the result has four
            // or six entries.
            if (normalizedFileId.isNotEmpty()) {
                paramList.add("FileId")
                paramList.add(normalizedFileId)
            }
            return paramList.toTypedArray()
        }

        /** 确认或创建文件夹路径 **/
        fun ensureDirectory(dirPath: String):Boolean {
            val dir = File(dirPath)
            // An existing path counts as success even if it is a file. Otherwise mkdirs is tried,
            // a failure is logged, and the result is whether the path exists afterwards, which is
            // also true if another thread created it in the meantime.
            if (!dir.exists()) {
                if (dir.mkdirs().not()) {
                    Logger2.log("新建文件夹失败::$dirPath")
                }
                return dir.exists()
            }
            return true
        }

        /**
         * 获取本地图片存放文件夹
         */
        fun getPicturesDirectory(workId: String?): String {
            synchronized(this) {
                // A null or empty workId gives the shared Cache/Pictures/ folder; workId 12 gives
                // Cache/Pictures/12/.
                val dirPath = cacheDirectory + "Pictures/" + if (workId.isNullOrEmpty()) "" else "$workId/"
                ensureDirectory(dirPath)
                return dirPath
            }
        }

        /** The folder holding the composed covers of one shelf folder (archive). */
        fun getArchiveCoverDir(clientArchiveId: String): String {
            synchronized(this) {
                val dirPath = cacheDirectory + "ArchiveCover/" + "$clientArchiveId/"
                ensureDirectory(dirPath)
                return dirPath
            }
        }

        /** Build the account-scoped payload directory for a protected book. */
        fun getProtectedDownloadDir(fileId: String): String {
            // The folder is scoped by the current user id and placed under noBackupFilesDir; if it
            // cannot be created, an IllegalStateException is thrown instead of returning a path
            // that does not exist.
            val userId = AndroidGateway.requireSdk().account.session.currentUserId()
            val path = protectedBookPath(APP.instance!!.noBackupFilesDir, userId, fileId)
            if (ensureDirectory(path).not()) {
                throw IllegalStateException("cannot create protected book download directory")
            }
            return path
        }

        /** Derive the protected payload directory under an app-private filesystem root. */
        fun protectedBookPath(appPrivateDir: File?, accountScope: String, fileId: String): String {
            // Both ids must be non-empty, or require throws IllegalArgumentException. The resolved
            // location under protected-books gets a trailing separator so callers can append file
            // names directly.
            require(accountScope.isNotEmpty()) { "account scope is required for protected book path" }
            require(fileId.isNotEmpty()) { "file id is required for protected book path" }
            return VaultFileNames.resolveScopedFile(File(appPrivateDir, "protected-books"), accountScope, fileId).absolutePath +
                    File.separator
        }

        /**
         * 拼接开始阅读需要传的参数
         */
        fun buildReadingParams(resourceId: String, readingSessionId: String, ownershipType: String): Array<String> {
            val normalizedResourceId = trimOrEmpty(resourceId)
            val normalizedSessionId = trimOrEmpty(readingSessionId)
            // Only an ownershipType of trial, in any case and with any surrounding spaces, stays
            // trial; every other value, including empty, becomes purchased.
            val normalizedBookType = trimOrEmpty(ownershipType).lowercase()
            return arrayOf("ResourceId", normalizedResourceId,
                    "ReadingSessionId", normalizedSessionId,
                    "OwnershipType", if (normalizedBookType == "trial") "trial" else "purchased")
        }
    }
}
