package com.pelnetec.talnenia.drm

import android.content.Context
import androidx.appcompat.widget.n3_2
import app.epub.util.DrmFormat
import app.integrity.IntegrityLevel
import app.reader5.ReaderStore
import app.analytics.AppServiceHolder
import app.holder.AppStateHolder
import app.keys.KeyLookup
import app.ui.ElementStyle
import com.stripe.android.ui.core.elements.m
import com.stripe.android.uicore.text.l
import java.io.File
import java.nio.ByteBuffer

/**
 * Members of LicenseVault that nothing in the app calls; moved out unchanged: the kind 0, 1, 2 and 7
 * constructors (nothing builds those kinds) with createSession, verifyMarker and lookup need
 * NativeVaultBridge, NativeKeyCache, KeyLookup, wipeDirectBuffer, reauthorizeMarkerKey and Stripe
 * UI-core internals, which exist nowhere; loadLicense and checkRiskBlocked (called only by
 * loadLicense's own continuation, HandlerContinuation, which nothing builds) need the open pipeline
 * androidx.appcompat.widget.n3_2, which exists nowhere.
 * Old header: internal class LicenseVault(var kind: Int, val target: Any?) : NativeKeyCache
 */
private class LicenseVaultPending(
    var kind: Int,
    val target: Any?,
) {
    suspend fun loadLicense(): ReaderStore? {
        val pipeline = target as n3_2
        val format = pipeline.a.invoke()
        // PLAIN content needs no license and skips every check.
        if (format == DrmFormat.PLAIN) return null
        // The risk check runs before this failure, so RISK_BLOCKED outranks RECORD_LOST and
        // FILE_INVALID.
        if (pipeline.f.invoke()) {
            checkRiskBlocked(format)
            val cause =
                if (pipeline.g.invoke()) DrmFailureReason.RECORD_LOST
                else DrmFailureReason.FILE_INVALID
            throw DrmOpenException(format = format, openCause = cause)
        }
        // INVALID and NEED_UPGRADE fail before the risk check, so they never report RISK_BLOCKED.
        val unsupported = format == DrmFormat.INVALID || format == DrmFormat.NEED_UPGRADE
        if (unsupported) throw DrmOpenException(format = format)
        checkRiskBlocked(format)
        val reader =
            when (format) {
                DrmFormat.LEGACY_V1 -> pipeline.c.invoke()
                DrmFormat.WDRM_V2 -> pipeline.d.invoke()
                else -> throw DrmOpenException(format = format)
            }
        val accountVerified = pipeline.e.invoke()
        // A reader is returned only if it is open, matches the requested format and the account is
        // verified. Any other reader is closed before throwing.
        if (reader != null && !reader.isClosed && reader.getStore() == format && accountVerified) return reader
        // The reader's own diagnostic wins. ACCOUNT_CHANGED is used only when the reader gives
        // none and the account check failed; otherwise the reason stays null.
        val reason =
            (reader as? DiagnosticReporter)?.currentReason()
                ?: if (!accountVerified) DiagnosticReason.ACCOUNT_CHANGED else null
        reader?.close()
        throw DrmOpenException(format = format, reason = reason)
    }

    fun checkRiskBlocked(format: DrmFormat) {
        val assessment = (target as n3_2).b.invoke()
        // Only BLOCK stops opening; every other level passes.
        if (assessment.decision == IntegrityLevel.BLOCK) {
            throw DrmOpenException(format = format, openCause = DrmFailureReason.RISK_BLOCKED)
        }
    }

    constructor(
        stateHolder: AppStateHolder,
        serviceHolder: AppServiceHolder,
    ) : this(2, KeyLookup(4, stateHolder, serviceHolder))

    constructor(
        label: l,
        element: m,
        secondLabel: l,
        style: ElementStyle,
    ) : this(7, element)

    constructor(
        stateHolder: AppStateHolder,
        native: NativeVaultBridge,
    ) : this(0, native)

    /**
     * Android excludes noBackupFilesDir from backups, so markers stay on this device.
     */
    constructor(
        context: Context,
    ) : this(1, LicenseEnvelopeVault(File(context.noBackupFilesDir, "drm/reauthorize")))

    /**
     * Only a kind-2 instance holds a KeyLookup; other targets throw ClassCastException.
     */
    suspend fun lookup(key: String): Any? = (target as KeyLookup).lookup(key)

    /** Copies the inputs into direct buffers, hands them to the native side and wipes them afterwards. */
    fun createSession(
        handle: Long,
        payload: ByteArray?,
        aad: ByteArray?,
        scope: String,
        subject: String,
        resource: String,
        expiresAt: Long,
    ) {
        // If any required input is missing, no session is opened. Only the AAD may be null or
        // empty.
        if (payload == null || payload.isEmpty() || scope.isEmpty() || subject.isEmpty() || resource.isEmpty()) {
            return
        }
        val aadBytes = aad ?: ByteArray(0)
        val scopeBytes = scope.encodeToByteArray()
        val subjectBytes = subject.encodeToByteArray()
        val resourceBytes = resource.encodeToByteArray()
        val payloadBuffer = ByteBuffer.allocateDirect(payload.size)
        // At least one byte is allocated even when there is no AAD.
        val aadBuffer = ByteBuffer.allocateDirect(aadBytes.size.coerceAtLeast(1))
        val scopeBuffer = ByteBuffer.allocateDirect(scopeBytes.size)
        val subjectBuffer = ByteBuffer.allocateDirect(subjectBytes.size)
        val resourceBuffer = ByteBuffer.allocateDirect(resourceBytes.size)
        try {
            // put leaves the position at the end, so it is reset to 0 to expose the copied bytes
            // from the start.
            payloadBuffer.put(payload).position(0)
            if (aadBytes.isNotEmpty()) {
                aadBuffer.put(aadBytes).position(0)
            }
            scopeBuffer.put(scopeBytes).position(0)
            subjectBuffer.put(subjectBytes).position(0)
            resourceBuffer.put(resourceBytes).position(0)
            (target as NativeVaultBridge).openSession(
                handle,
                payloadBuffer,
                payload.size,
                aadBuffer,
                aadBytes.size,
                scopeBuffer,
                scopeBytes.size,
                subjectBuffer,
                subjectBytes.size,
                resourceBuffer,
                resourceBytes.size,
                expiresAt,
            )
        } catch (e: Throwable) {
            // Failures of the native call are not propagated; the buffers are wiped below either way.
        }
        wipeDirectBuffer(payloadBuffer)
        wipeDirectBuffer(aadBuffer)
        wipeDirectBuffer(scopeBuffer)
        wipeDirectBuffer(subjectBuffer)
        wipeDirectBuffer(resourceBuffer)
        // These are fresh UTF-8 copies, so zeroing them leaves the strings unchanged.
        scopeBytes.fill(0)
        subjectBytes.fill(0)
        resourceBytes.fill(0)
    }

    /** Writes the marker and reads it back; any failure counts as not verified. */
    fun verifyMarker(accountScope: String, bookPath: String): Boolean {
        val store = target as LicenseEnvelopeVault
        val markerKey = reauthorizeMarkerKey(accountScope, bookPath)
        return runCatching {
            // Any exception from write or read is caught by runCatching and yields false.
            store.write(markerKey, MARKER_VALUE)
            val stored = store.read(markerKey)
            if (stored == null) {
                false
            } else {
                try {
                    stored.contentEquals(MARKER_VALUE)
                } finally {
                    // The read copy is zeroed whether or not it matched.
                    stored.fill(0)
                }
            }
        }.getOrDefault(false)
    }
}

private val MARKER_VALUE = byteArrayOf(1)
