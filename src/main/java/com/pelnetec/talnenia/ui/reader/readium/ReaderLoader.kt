/*
 * Opens a book file into a PublicationHolder and reports the outcome as a Result. openBook reuses
 * one ValueHolder for the whole process and retrieves the asset through its second component. It
 * then chooses an open mode from the DRM format and from whether a session was passed, and builds
 * the matching list of content protections. Finally it opens the publication with an opener built
 * from the holder's third component. On the legacy DRM path, checkEncryptionMarker decides whether
 * opening may proceed.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.content.Context
import com.pelnetec.talnenia.drm.DrmDispatchFunction
import com.pelnetec.talnenia.drm.WdrmFileUtils
import com.pelnetec.talnenia.drm.WdrmSession
import app.epub.util.DrmFormat
import app.epub.util.DrmOpenState
import v9.Logger2 as AppLogger
import app.reader5.ReaderSource
import app.reader5.ReaderStore
import app.holder3.ValueHolder
import textmode.TextModeDetector
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipFile

/**
 * 打开书籍文件：按 DRM 格式组装 ContentProtection 列表，再解析出 Publication。
 */
internal class ReaderLoader(
    private val context: Context,
    private val sidecarService: ReaderActionCallback,
    private val protectionService: DrmDispatchFunction,
    private val encryptProvider: ConstantBooleanSupplier,
    private val cacheCoordinator: BudgetedCache,
    private val anchorScrollService: ReaderActionCallback,
    private val assetService: ReaderActionCallback,
    private val latestEffectiveFlags: ReaderActionCallback,
) {
  companion object {
    /**
     * Created lazily once per process, shared by every ReaderLoader, and written only while
     * holding the companion lock.
     */
    @Volatile private var sharedReader: ValueHolder? = null
  }

  suspend fun openBook(
      source: ReaderSource,
      drmSession: ReaderStore?,
  ): Result<PublicationHolder> {
    // A missing file fails right away, before the shared runtime is read or created.
    val bookFile = File(source.filePath)
    if (!bookFile.exists()) {
      return Result.failure(IllegalStateException("Book file not found: ${source.filePath}"))
    }

    // 复用进程内共享的阅读运行时
    val readerRuntime =
        sharedReader
            ?: synchronized(Companion) {
              // Checked again under the lock so that callers racing past the first null check
              // still create only one ValueHolder; it is built from the application context.
              sharedReader
                  ?: ValueHolder(context.applicationContext).also {
                    sharedReader = it
                  }
            }
    val assetRetriever = readerRuntime.second as ip.k_2
    val bookFileReadable = w00.d_2(bookFile)
    // A failed retrieval is logged and returned as an IllegalStateException that carries the error
    // text.
    val assetResult = assetRetriever.D(bookFileReadable, x00.j_2())
    val epubAsset =
        when (assetResult) {
          is q00.p_2 -> assetResult.b
          is q00.o_2 -> {
            val error = assetResult.b
            AppLogger.error("ReadiumEngine", "[READIUM] assetRetriever 失败: $error")
            return Result.failure(IllegalStateException("AssetRetriever failed: $error"))
          }
        }

    // Stays true while the publication is being opened, and runtimeToken reads it live. The
    // finally block below sets it to false whether opening returns or throws.
    val publicationState = AtomicBoolean(true)
    val runtimeToken = publicationState::get

    // 未携带 DRM 会话时从文件本身判定格式
    val drmFormat =
        drmSession?.getStore()
            ?: (WdrmFileUtils.inspectFile(File(source.filePath), null, null).first)
    val anchorServiceProvider = { anchorScrollService }
    // Built for every format, even when the open later fails. It is used on its own for plain
    // books and as the remote fetcher inside DrmAwareFetcher for WDRM_V2.
    val contentProtection =
        ContentProtectionInterceptor(
            source.fileId,
            source.bookId,
            source.sourceVersion,
            source.contentId,
            { null },
            TextModeDetector::detectTextModeFast,
            assetService,
            latestEffectiveFlags,
            sidecarService,
            protectionService,
            encryptProvider.invoke(),
            cacheCoordinator,
            anchorServiceProvider,
            runtimeToken,
        )
    val openHasDrmSession = drmSession != null
    // Maps the format and whether a session exists to a decision. For example, LEGACY_V1 without a
    // session gives FAIL_MISSING_DRM_SESSION and with one gives DECRYPT_FEED, while PLAIN opens
    // whether or not a session was passed.
    val openMode =
        when (drmFormat) {
          DrmFormat.PLAIN -> DrmOpenState.OPEN_PLAIN
          DrmFormat.INVALID -> DrmOpenState.FAIL_INVALID_CONTAINER
          DrmFormat.NEED_UPGRADE -> DrmOpenState.FAIL_NEED_UPGRADE
          DrmFormat.LEGACY_V1,
          DrmFormat.WDRM_V2 ->
              if (openHasDrmSession) {
                DrmOpenState.DECRYPT_FEED
              } else {
                DrmOpenState.FAIL_MISSING_DRM_SESSION
              }
        }
    val openPublicationParams =
        when (openMode) {
          DrmOpenState.OPEN_PLAIN -> Result.success(listOf(contentProtection))
          DrmOpenState.DECRYPT_FEED -> {
            when (drmFormat) {
              DrmFormat.WDRM_V2 -> {
                // The session is null-checked again because its non-null state cannot be
                // smart-cast from openMode; a closed session fails here instead of being wrapped.
                if (drmSession != null && !drmSession.isClosed()) {
                  Result.success(
                      listOf(
                          DrmAwareFetcher(
                              drmSession = drmSession,
                              remoteFetcher = contentProtection,
                          ),
                      ))
                } else {
                  Result.failure(
                      ReadiumReaderException("DRM 会话已失效"),
                  )
                }
              }
              else -> {
                // Legacy formats must pass the marker check before LegacyDrmContentProtection is
                // built with the session plus the same arguments as the plain interceptor.
                if (drmSession != null && checkEncryptionMarker(source.filePath, drmSession)) {
                  Result.success(
                      listOf(
                          LegacyDrmContentProtection(
                              drmSession,
                              source.fileId,
                              source.bookId,
                              source.sourceVersion,
                              source.contentId,
                              { null },
                              TextModeDetector::detectTextModeFast,
                              assetService,
                              latestEffectiveFlags,
                              sidecarService,
                              protectionService,
                              encryptProvider.invoke(),
                              cacheCoordinator,
                              anchorServiceProvider,
                              runtimeToken,
                          ),
                      ))
                } else {
                  AppLogger.error(
                      "ReadiumEngine",
                      "[READIUM] 加密书密钥校验失败(marker 不匹配) fileId=${source.fileId}",
                  )
                  Result.failure(
                      ReadiumReaderException("Encryption marker mismatch (wrong/expired key)"),
                  )
                }
              }
            }
          }
          DrmOpenState.FAIL_MISSING_DRM_SESSION,
          DrmOpenState.FAIL_INVALID_CONTAINER,
          DrmOpenState.FAIL_NEED_UPGRADE -> {
            AppLogger.error(
                "ReadiumEngine",
                "[READIUM] 加密书密钥不可用 decision=$openMode fileId=${source.fileId}",
            )
            Result.failure(
                ReadiumReaderException("Encrypted book key unavailable: $openMode"),
            )
          }
        }
    // A failure from the open-mode step is returned unchanged, so the opener is never built in
    // that case.
    val openPublicationAssets = openPublicationParams.getOrElse { return Result.failure(it) }
    val publicationOpener =
        android.support.v4.media.session.r(readerRuntime.third as l10.b_2, openPublicationAssets)
    val pubResult =
        try {
          // Exceptions thrown by O are not caught here; they propagate out of openBook after the
          // finally block runs.
          publicationOpener.O(epubAsset) {}
        } finally {
          publicationState.set(false)
        }

    return when (pubResult) {
      is q00.p_2 -> {
        // The success value is cast to the publication type, and the log reads its title (which
        // may be null) and the size of its reading order.
        val publication = pubResult.b as i00.j0_2
        AppLogger.info(
            "ReadiumEngine",
            "[READIUM] 打开成功 title=${publication.a.b.d?.d()} readingOrder=${publication.a.d.size}",
        )
        Result.success(PublicationHolder(publication))
      }
      is q00.o_2 -> {
        val error = pubResult.b
        AppLogger.error("ReadiumEngine", "[READIUM] publicationOpener 失败: $error")
        Result.failure(IllegalStateException("PublicationOpener failed: $error"))
      }
    }
  }

  /**
   * 用 DRM 会话解密 META-INF/encryption，解出的标记为空或为 "resurrection" 时视为密钥匹配。
   */
  private fun checkEncryptionMarker(
      bookFilePath: String,
      drmSession: ReaderStore,
  ): Boolean {
    return try {
      // use closes the zip on every path, including the early return for a missing entry.
      ZipFile(bookFilePath)
          .use { zip ->
            val entry = zip.getEntry("META-INF/encryption") ?: return true // 无 encryption 文件 → 视为匹配
            val content = zip.getInputStream(entry).use { it.readBytes() }
            // The whole entry is read into memory and decrypted with the same session that is
            // later handed to LegacyDrmContentProtection.
            val decrypted = drmSession.decryptEntry("META-INF/encryption", true, content)
            val markerMatches =
                if (decrypted != null) {
                  // Surrounding whitespace is trimmed before comparing, so a decrypted value of
                  // "resurrection\n" still matches.
                  val decryptedMarker = String(decrypted, Charsets.UTF_8).trim()
                  decryptedMarker.isEmpty() || decryptedMarker == "resurrection"
                } else {
                  false
                }
            val decryptedOk = decrypted != null
            val wdrmSession = drmSession as? WdrmSession
            val sessionInvalidated = wdrmSession != null && wdrmSession.state.invalidated
            // Order matters: a successful decryption is judged only by its marker, and session
            // invalidation is consulted only when decryption returned null. A null result from any
            // session other than an invalidated WdrmSession counts as KEY_MISMATCH.
            val keyCheck =
                when {
                  decryptedOk && markerMatches -> EncryptionKeyCheck.VALID
                  decryptedOk -> EncryptionKeyCheck.KEY_MISMATCH
                  sessionInvalidated -> EncryptionKeyCheck.SESSION_INVALIDATED
                  else -> EncryptionKeyCheck.KEY_MISMATCH
                }
            // Only the invalidated-session case writes this extra log line; openBook logs a
            // general marker mismatch for every false result.
            if (keyCheck == EncryptionKeyCheck.SESSION_INVALIDATED) {
              AppLogger.error(
                  "ReadiumEngine",
                  "[READIUM] 密钥校验失败：DRM 会话已被全局失效(非密钥错误)",
              )
            }
            // Only VALID gives true; KEY_MISMATCH and SESSION_INVALIDATED both return false, which
            // makes openBook fail.
            keyCheck == EncryptionKeyCheck.VALID
          }
    } catch (e: Exception) {
      // Covers exceptions from opening the zip, reading the entry or decrypting it.
      AppLogger.error("ReadiumEngine", "[READIUM] 密钥校验读取标记异常(保守放行): $e")
      true // 保守策略：标记读取异常时不阻断打开
    }
  }
}
