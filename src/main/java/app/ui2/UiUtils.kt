/*
 * Collects helpers for theme-attribute colours, sorting auth failures into categories, adding
 * optional HTTP headers and query parameters, and hashing a native library inside an APK. The
 * UiUtils object republishes each one as a @JvmStatic function. The two view helpers and the
 * status-bar check resolve theme attributes. toErrorInfo turns a Throwable into AuthErrorInfo and
 * hands API errors to buildAuthError. collectLibChecksums streams each matching zip entry through
 * sha256Hex. The functions share no state and need no particular call order.
 */
package app.ui2

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.core.graphics.applyCanvas
import androidx.core.graphics.createBitmap
import androidx.core.graphics.drawable.toDrawable
import analytics.AuthErrorInfo
import app.error.ApiException
import app.tts4.TtsConfig
import com.pelnetec.talnenia.R
import org.json.JSONObject
import timber.log.Timber
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.util.Spliterator
import java.util.Spliterators
import java.util.stream.Stream
import java.util.stream.StreamSupport
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import io.ktor.client.request.HttpRequestBuilder
import androidx.core.content.ContextCompat
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.network.sockets.SocketTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.http.HttpMessageBuilder
import kotlinx.coroutines.TimeoutCancellationException

/**
 * When the attribute does not resolve, setTextColor is never reached, so the current text colour
 * stays as it is.
 */
fun TextView.applyTextColorAttr(@AttrRes attrRes: Int) {
    resolveColorStateList(context, attrRes)?.let { setTextColor(it) }
}

/**
 * Unlike applyTextColorAttr, an attribute that does not resolve assigns null here, which clears
 * any existing tint.
 */
fun ImageView.applyImageTintAttr(@AttrRes attrRes: Int) {
    imageTintList = resolveColorStateList(context, attrRes)
}

/**
 * Callers get either a non-empty data1 array or an IllegalArgumentException.
 */
fun Metadata.requireData1(): Array<String> = data1.takeIf { it.isNotEmpty() }
    ?: throw IllegalArgumentException("Metadata is missing: kotlin.Metadata.data1 must not be an empty array")

fun buildAuthError(stage: String, operation: String?, codeFromExc: Int?): AuthErrorInfo {
    // Zero and negative codes count as null, so they map to "unknown" with no errorCode.
    val code = codeFromExc?.takeIf { it > 0 }
    val category = when (code) {
        520, 531, 1304, 1305, 2001, 2002 -> "invalid_credentials"
        530 -> "account_exists"
        522, 1507, 2004, 5011 -> "invalid_or_expired_code"
        523, 429, 5013 -> "rate_limited"
        null -> "unknown"
        else -> "server"
    }
    // For example, operation "login" with code 429 gives category "rate_limited" and errorCode
    // "login:429". A null operation gives "null:429" through the string template.
    val errorCode = code?.let { "$operation:$it" }
    return AuthErrorInfo(stage = stage, category = category, errorCode = errorCode)
}

/**
 * Returns null when the theme lacks the attribute; passing true makes resolveAttribute follow
 * references to their target.
 */
fun resolveColorStateList(context: Context, @AttrRes attrRes: Int): ColorStateList? {
    val typedValue = TypedValue()
    val theme = context.theme
    if (!theme.resolveAttribute(attrRes, typedValue, true)) return null

    return when {
        // A resource reference is loaded as a full state list, keeping its per-state colours;
        // otherwise the raw colour int is wrapped in a single-colour list.
        typedValue.resourceId != 0 -> {
            ContextCompat.getColorStateList(context, typedValue.resourceId)
        }

        else -> ColorStateList.valueOf(typedValue.data)
    }
}

fun InputStream.sha256Hex(): String {
    val digest = MessageDigest.getInstance("SHA-256")
    val buffer = ByteArray(8192)
    var bytesRead: Int
    // Reads 8 KiB chunks until read returns -1. The stream is not closed here, so the caller keeps
    // ownership of it.
    while (read(buffer).also { bytesRead = it } >= 0) {
        digest.update(buffer, 0, bytesRead)
    }
    val sign = digest.digest()
    // Each byte becomes two lowercase hex digits, giving a 64-character string.
    return sign.joinToString("") { "%02x".format(it) }
}

/**
 * The timeout branch comes before the IOException branch, so timeout types that extend IOException
 * are reported as "timeout" rather than "network".
 */
fun toErrorInfo(stage: String, operation: String?, error: Throwable): AuthErrorInfo = when (error) {
    is ApiException -> {
        val detail = error.detail
        // When a detail is present, its errno takes precedence over the exception's own code.
        buildAuthError(stage, operation, if (detail != null) detail.errno else error.code)
    }

    is HttpRequestTimeoutException, is ConnectTimeoutException, is SocketTimeoutException, is TimeoutCancellationException ->
        AuthErrorInfo(stage = stage, category = "timeout", errorCode = null)

    is IOException -> AuthErrorInfo(stage = stage, category = "network", errorCode = null)

    else -> AuthErrorInfo(stage = stage, category = "unknown", errorCode = null)
}

/**
 * Uses append, so repeating a key adds another value instead of replacing the first; non-null
 * values are sent through toString.
 */
fun HttpMessageBuilder.putStringIfNotNull(key: String, value: Any?) {
    if (value != null) {
        headers.append(key, value.toString())
    }
}

val Context.isLightStatusBar: Boolean
    get() {
        val value = TypedValue()
        // Falls back to TtsConfig.isLightTheme() when the theme lacks the attribute; otherwise any
        // nonzero data counts as light.
        if (!theme.resolveAttribute(R.attr.theme_windowLightStatusBar, value, true)) {
            return TtsConfig.isLightTheme()
        }
        return value.data != 0
    }

fun HttpRequestBuilder.putPrefIfNotNull(key: String, value: Any?) {
    // A null value adds no query parameter at all, rather than an empty one.
    if (value != null) {
        url.parameters.append(key, value.toString())
    }
}

/**
 * Entries are looked up at lib/<abi>/ followed by this name.
 */
private const val LIB_NAME = "libwdbook_drm.so"

/**
 * 讀取 APK 內 native library 的 SHA-256 checksum。
 */
fun ZipFile.collectLibChecksums(abis: List<String>): Set<String> =
    abis.mapNotNull { abi ->
        val entry: ZipEntry? = getEntry("lib/$abi/$LIB_NAME")
        // mapNotNull drops missing and directory entries. toSet merges identical hashes across
        // ABIs, so the result can be smaller than abis. The entry stream is closed by use.
        entry?.takeIf { !it.isDirectory }?.let { e -> getInputStream(e).use { it.sha256Hex() } }
    }.toSet()

/** The callers reach these functions in the static form UiUtils.name(receiver, args...). */
object UiUtils {
    // Each wrapper forwards to the same-named extension, taking the receiver as its first
    // argument.
    @JvmStatic fun applyTextColorAttr(view: TextView, @AttrRes attrRes: Int) = view.applyTextColorAttr(attrRes)
    @JvmStatic fun applyImageTintAttr(view: ImageView, @AttrRes attrRes: Int) = view.applyImageTintAttr(attrRes)
    @JvmStatic fun requireData1(metadata: Metadata): Array<String> = metadata.requireData1()
    @JvmStatic fun buildAuthError(stage: String, operation: String?, codeFromExc: Int?): AuthErrorInfo =
        app.ui2.buildAuthError(stage, operation, codeFromExc)
    @JvmStatic fun toErrorInfo(stage: String, operation: String?, error: Throwable): AuthErrorInfo =
        app.ui2.toErrorInfo(stage, operation, error)
    @JvmStatic fun sha256Hex(stream: InputStream): String = stream.sha256Hex()
    @JvmStatic fun collectLibChecksums(zip: ZipFile, abis: List<String>): Set<String> = zip.collectLibChecksums(abis)
    @JvmStatic fun isLightStatusBar(context: Context): Boolean = context.isLightStatusBar
    @JvmStatic fun putPrefIfNotNull(builder: HttpRequestBuilder, key: String, value: Any?) = builder.putPrefIfNotNull(key, value)
    @JvmStatic fun putStringIfNotNull(builder: HttpMessageBuilder, key: String, value: Any?) = builder.putStringIfNotNull(key, value)
}
