package app.reporting

import android.graphics.Bitmap
import android.graphics.Region
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawContext
import com.pelnetec.talnenia.ui.reader.quote.QuoteImageEditorActivity
import com.pelnetec.talnenia.ui.store.ProductActiveActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayDeque
import drm.DrmErrorCode as LicenseErrorCode
import drm.DrmCrypto as LicenseErrors
import drm.DrmArtifactIdentity
import app.diagnostics2.LoggerHolder.instance as defaultLogSink

/**
 * Holds one untyped target and casts it per method: the require and get methods read it as a
 * license record map, the drawing methods as a DrawContext, and setImageSelected and
 * saveShareImage as the activities they name. A target of another type fails with a cast
 * exception.
 */
class TaskHandler {

    @JvmField
    val kind: Int

    @JvmField
    var target: Any? = null

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kind 3 leaves target null, 5 gives a new empty Region, 19 an empty ArrayDeque, and every
        // other kind the shared logger instance.
        when (kind) {
            3 -> {}
            5 -> target = Region()
            19 -> target = ArrayDeque<Any>(0)
            else -> target = defaultLogSink
        }
    }

    fun setImageSelected(selected: Boolean) {
        (target as ProductActiveActivity).allSelectLayout.imageView.isSelected = selected
    }

    fun requireKeys(keys: Set<String>) {
        // containsAll of an empty set is true, so an empty keys set always passes.
        if (!(target as Map<*, *>).keys.containsAll(keys)) {
            LicenseErrors.fail(LicenseErrorCode.MALFORMED)
        }
    }

    fun scale(scaleX: Float, scaleY: Float, pivot: Long) {
        val canvas = (target as DrawContext).canvas
        // The pivot packs two floats in one Long: the high 32 bits hold X and the low 32 bits hold
        // Y, each read back as raw float bits.
        val pivotXBits = (pivot shr 32).toInt()
        val pivotX = Float.fromBits(pivotXBits)
        val pivotYBits = (pivot and 0xffffffffL).toInt()
        // Translate, scale, translate back scales about the pivot: scale 2 about (10, 10) sends
        // (15, 10) to (10 + 2·5, 10) = (20, 10), and the pivot stays put.
        canvas.translate(pivotX, Float.fromBits(pivotYBits))
        canvas.scale(scaleX, scaleY)
        canvas.translate(-Float.fromBits(pivotXBits), -Float.fromBits(pivotYBits))
    }

    fun requireString(key: String): String {
        // A missing key, a null value or a non-String all become null through as?, so they fail
        // like an empty string.
        val value = (target as Map<*, *>)[key] as? String
        if (value != null && value.isNotEmpty()) {
            return value
        }
        // fail stands where a String is required, so it never returns normally and the function
        // cannot fall through.
        LicenseErrors.fail(LicenseErrorCode.MALFORMED)
    }

    fun requireValue(expected: Any?, key: String) {
        // Compared with equals; a missing key reads as null, so an expected null accepts an absent
        // key.
        if ((target as Map<*, *>)[key] != expected) {
            LicenseErrors.fail(LicenseErrorCode.UNKNOWN_CRITICAL)
        }
    }

    fun translate(left: Float, top: Float) {
        (target as DrawContext).canvas.translate(left, top)
    }

    @Throws(IOException::class)
    fun saveShareImage(bitmap: Bitmap): File {
        val dir = File((target as QuoteImageEditorActivity).filesDir, "Users")
        dir.mkdirs()
        // The fixed name makes each call overwrite the last share image; the directory is made
        // first because FileOutputStream does not create parent folders.
        val file = File(dir, "quote_share.jpg")
        // use closes the stream even if compress throws.
        FileOutputStream(file).use { stream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
        }
        return file
    }

    fun requireList(key: String): List<*> {
        // A missing key and a wrong type both fail as MALFORMED, unlike requireLong, which tells
        // them apart.
        return (target as Map<*, *>)[key] as? List<*>
            ?: LicenseErrors.fail(LicenseErrorCode.MALFORMED)
    }

    fun requireBoolean(key: String): Boolean {
        return (target as Map<*, *>)[key] as? Boolean
            ?: LicenseErrors.fail(LicenseErrorCode.MALFORMED)
    }

    fun requireOnlyKeys(keys: Set<String>) {
        // Extra keys are checked first, so a record with both an extra and a missing key fails as
        // UNKNOWN_CRITICAL.
        if (!(target as Map<*, *>).keys.all { keys.contains(it) }) {
            LicenseErrors.fail(LicenseErrorCode.UNKNOWN_CRITICAL)
        }
        requireKeys(keys)
    }

    override fun toString(): String {
        return when (kind) {
            else -> super.toString()
        }
    }

    fun requireHexDigest(key: String): String {
        val value = requireString(key)
        // 64 hex characters are 32 bytes; only lowercase letters pass, so "A" fails where "a" does
        // not.
        if (value.length != 64) {
            LicenseErrors.fail(LicenseErrorCode.MALFORMED)
        }
        for (i in 0 until value.length) {
            val ch = value[i]
            if (ch !in '0'..'9' && ch !in 'a'..'f') {
                LicenseErrors.fail(LicenseErrorCode.MALFORMED)
            }
        }
        return value
    }

    fun readLicenseKeyInfo(): DrmArtifactIdentity {
        val artifactKind = requireString("artifactKind")
        // The kind is checked before any other field is read, so a bad kind fails ahead of a
        // missing environment.
        if (artifactKind != "full" && artifactKind != "trial") {
            LicenseErrors.fail(LicenseErrorCode.MALFORMED)
        }
        val environment = requireString("environment")
        val resourceId = requireString("resourceId")
        val artifactId = requireString("artifactId")
        val releaseId = requireString("releaseId")
        val keyId = requireString("keyId")
        // Must be at least 1, so 0 fails as OUT_OF_RANGE; the upper bound stays 2^53 - 1.
        val keyGeneration = requireLong(min = 1L, key = "keyGeneration")
        // The constructor takes artifactKind fifth, not in the order the fields are read.
        return DrmArtifactIdentity(environment, resourceId, artifactId, releaseId, artifactKind, keyId, keyGeneration)
    }

    fun inset(left: Float, top: Float, right: Float, bottom: Float) {
        val drawContext = target as DrawContext
        val canvas = drawContext.canvas
        // Example: 100x50 with insets 10/5/10/5 becomes 80x40.
        val newSize = Size(drawContext.size.width - (right + left), drawContext.size.height - (bottom + top))
        // Throws IllegalArgumentException before size or canvas change, so a failed inset leaves
        // the context as it was: width 10 with left 6 and right 6 gives -2.
        require(newSize.width >= 0.0f && newSize.height >= 0.0f) { "Width and height must be greater than or equal to zero" }
        // The size shrinks by both insets but the origin moves only by left and top, so right and
        // bottom come off the far edges.
        drawContext.size = newSize
        canvas.translate(left, top)
    }

    fun requireLong(min: Long = 0L, max: Long = 9007199254740991L, key: String): Long {
        val values = target as Map<*, *>
        // A missing key fails as MALFORMED, while a present value that is null or not a Long, an
        // Int included, fails as OUT_OF_RANGE.
        if (!values.containsKey(key)) {
            LicenseErrors.fail(LicenseErrorCode.MALFORMED)
        }
        val value = values[key] as? Long
            ?: LicenseErrors.fail(LicenseErrorCode.OUT_OF_RANGE)
        // Both bounds are inclusive: with min 1, a value of 1 passes and 0 fails.
        if (min > value || value > max) {
            LicenseErrors.fail(LicenseErrorCode.OUT_OF_RANGE)
        }
        return value
    }

    /** The license record holds exactly [keys]: an extra key fails as UNKNOWN_CRITICAL, a missing one as MALFORMED. */
    fun checkKeysExact(keys: Set<String>) = requireOnlyKeys(keys)

    /** The record holds every one of [keys] (extra keys are allowed); a missing one fails as MALFORMED. */
    fun checkKeysPresent(keys: Set<String>) = requireKeys(keys)

    /**
     * Missing or non-Boolean values fail as MALFORMED, as in requireBoolean.
     */
    fun getBoolean(key: String): Boolean = requireBoolean(key)

    /**
     * Reads and checks the record again on each call.
     */
    fun createArtifact(): DrmArtifactIdentity = readLicenseKeyInfo()

    /** [requireString] under the name the manifest parser calls. */
    fun getNonEmptyString(key: String): String = requireString(key)

    /** [requireList] under the name the manifest parser calls. */
    fun getList(key: String): List<*> = requireList(key)

    /** [requireValue] under the name the manifest parser calls. */
    fun checkEquals(expected: Any?, key: String) = requireValue(expected, key)

    /** [requireHexDigest] under the name the manifest parser calls. */
    fun getSha256Hex(key: String): String = requireHexDigest(key)

    /** [getBoundedLong] as a member: [defaults] as there, so the bounds are 0 to 2^53 - 1. */
    fun getBoundedLong(key: String, defaults: Int): Long = getBoundedLong(this, key, defaults)

    companion object {
        /**
         * requireLong in the default-argument form the license parser calls ([defaults] is the mask of defaulted
         * bounds). The parser passes no bound values, so the defaults apply: 0 to 2^53 - 1.
         */
        @JvmStatic
        fun getBoundedLong(handler: TaskHandler, key: String, defaults: Int): Long = handler.requireLong(key = key)
    }
}
