/*
 * Packs many one-argument callbacks into one class. The kind given at construction picks a branch,
 * and that branch casts the argument to the type it needs and combines it with the stored string
 * value. An argument of the wrong type for the chosen kind fails with a ClassCastException at the
 * cast. Branches that write event properties into a mutable map return Unit, while lookup and
 * matching branches return their result, which may be null. Any kind without its own branch,
 * negatives included, falls to the last branch.
 */
package app.analytics

import android.widget.ImageView
import app.entity.BookEntity
import app.reader5.TextSpan
import app.sync3.FileDownloadRepository
import app.util9.CoverUtils
import c3.b0_2
import c3.y_2
import com.stripe.android.common.nfcscan.security.OsSettingsDeviceProperties
import com.pelnetec.talnenia.tools.download.DownloadService
import com.pelnetec.talnenia.ui.reader.readium.CssUtils
import entity.store.serializers.LicenseType
import java.lang.reflect.Method

/**
 * Because kind is fixed at construction, one instance runs the same branch on every call, and
 * value is the only data it carries between calls.
 */
class StringActionLambda(
    @JvmField val value: String,
    @JvmField val kind: Int
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            // Kinds 0 and 1 both write value under e_content_kind, replacing any entry already
            // stored under that key.
            0 -> {
                val props = p1 as MutableMap<String, Any>
                props["e_content_kind"] = value
                return Unit
            }
            1 -> {
                val props = p1 as MutableMap<String, Any>
                props["e_content_kind"] = value
                return Unit
            }
            2 -> {
                val props = p1 as MutableMap<String, Any>
                props["search_query_id"] = value
                return Unit
            }
            3 -> {
                val intent = p1 as b0_2
                y_2.f(intent, value)
                y_2.i(intent, 5)
                return Unit
            }
            4 -> {
                val intent = p1 as b0_2
                y_2.f(intent, value)
                y_2.i(intent, 5)
                return Unit
            }
            5 -> return OsSettingsDeviceProperties.c(value, p1 as Method)
            6 -> return com.stripe.android.paymentsheet.utils.b(p1 as b0_2, value)
            7 -> return com.stripe.android.paymentsheet.verticalmode.h(p1 as b0_2, value)
            8 -> return com.stripe.android.paymentsheet.verticalmode.a(p1 as b0_2, value)
            9 -> return com.stripe.android.paymentsheet.verticalmode.f(p1 as b0_2, value)
            10 -> return com.stripe.android.ui.core.elements.c(p1 as b0_2, value)
            11 -> return com.stripe.android.ui.core.elements.f(p1 as b0_2, value)
            12 -> {
                // Kinds 12 and 17 both look the record up by file id in the repository's store and
                // return its trial field, or null when the lookup returns null.
                val service = p1 as FileDownloadRepository
                return service.store.findByFileId(value)?.trial
            }
            13 -> {
                val service = p1 as FileDownloadRepository
                // Returns whatever the repository gives for this id under the trial licence type,
                // null included.
                return service.findResource(value, LicenseType.TRIAL)
            }
            14 -> return DownloadService.DownloadBinder.resolveFile(value, p1 as FileDownloadRepository)
            15 -> {
                val outcome = p1 as MutableMap<String, Any>
                outcome["e_event"] = "redownload"
                outcome["e_result"] = value
                return Unit
            }
            16 -> {
                // Gives true only when a record is found, its file name is non-null and the name
                // starts with "v2-". A missing record gives false, not null.
                val record = (p1 as FileDownloadRepository).findFile(value)
                val fileName = record?.fileName
                return fileName != null && fileName.startsWith("v2-")
            }
            17 -> {
                val repository = p1 as FileDownloadRepository
                return repository.store.findByFileId(value)?.trial
            }
            18 -> {
                val book = p1 as BookEntity
                // Exact, case-sensitive comparison of the book's id with value.
                return book.id == value
            }
            19 -> {
                // Resolves a stylesheet link's href against the directory of the current document path.
                val token = p1 as TextSpan
                // Only text whose rel attribute has "stylesheet" among its whitespace-separated
                // tokens, in any letter case, is resolved. For example, rel="alternate Stylesheet"
                // qualifies. Every early exit returns null.
                val attribute = CssUtils.attributeValue(token.getText(), "rel")
                if (attribute != null) {
                    val parts = attribute.split("\\s+".toRegex())
                    if (!parts.isEmpty()) {
                        val hasStylesheet = parts.any {
                            it.equals("stylesheet", ignoreCase = true)
                        }
                        if (hasStylesheet) {
                            val href = CssUtils.attributeValue(token.getText(), "href")
                            if (href != null) {
                                // The fragment and query are cut off first, so "main.css?v=2#top"
                                // becomes "main.css". An empty result, or one containing "://",
                                // gives null.
                                val path = href.substringBefore('#').substringBefore('?').trim()
                                if (path.length != 0 && !path.contains("://")) {
                                    // An inline data URI names no file to resolve.
                                    if (path.startsWith("data:")) {
                                        return null
                                    }
                                    // A root-relative href is returned without its first slash, so
                                    // "/css/a.css" gives "css/a.css".
                                    if (path.startsWith('/')) {
                                        return path.removePrefix("/")
                                    }
                                    // value is the current document's path. Its directory is
                                    // everything before the last slash, or empty for a path
                                    // without one, such as "ch1.xhtml".
                                    val directory = value.substringBeforeLast('/', "")
                                    val segments = ArrayDeque<String>()
                                    val resolved = if (directory.length == 0) path else "$directory/$path"
                                    // Normalises the joined path by skipping empty and "."
                                    // segments, while ".." drops the previous segment. Example:
                                    // value "OEBPS/text/ch1.xhtml" with href "../styles/main.css"
                                    // joins to "OEBPS/text/../styles/main.css" and yields
                                    // "OEBPS/styles/main.css".
                                    resolved.split('/').forEach { segment ->
                                        when (segment) {
                                            "" -> Unit
                                            "." -> Unit
                                            ".." -> {
                                                // A ".." with nothing left to remove is ignored, so
                                                // "../a.css" from a top-level document resolves to
                                                // "a.css".
                                                if (segments.isNotEmpty()) {
                                                    segments.removeLast()
                                                }
                                            }
                                            else -> segments.addLast(segment)
                                        }
                                    }
                                    return segments.joinToString("/")
                                }
                                return null
                            }
                            return null
                        }
                        return null
                    }
                    return null
                }
                return null
            }
            20 -> {
                val entry = p1 as Map.Entry<String, String>
                // Matches on the entry's key only and ignores its value. An empty value matches
                // every key.
                return entry.key.endsWith(value)
            }
            21 -> {
                val outcome = p1 as MutableMap<String, Any>
                outcome["e_outcome"] = value
                return Unit
            }
            22 -> {
                val outcome = p1 as MutableMap<String, Any>
                // Kinds 22 and 23 behave the same: value becomes the group and the outcome is
                // fixed to "discarded".
                outcome["e_group"] = value
                outcome["e_outcome"] = "discarded"
                return Unit
            }
            23 -> {
                val outcome = p1 as MutableMap<String, Any>
                outcome["e_group"] = value
                outcome["e_outcome"] = "discarded"
                return Unit
            }
            24 -> {
                val intent = p1 as b0_2
                y_2.f(intent, value)
                return Unit
            }
            25 -> {
                val imageView = p1 as ImageView
                CoverUtils.loadDefaultCover(imageView, value)
                return Unit
            }
            26 -> {
                val intent = p1 as b0_2
                y_2.f(intent, value)
                return Unit
            }
            27 -> {
                val intent = p1 as b0_2
                y_2.l(intent, value)
                return Unit
            }
            28 -> {
                val intent = p1 as b0_2
                y_2.f(intent, value)
                return Unit
            }
            else -> {
                val intent = p1 as b0_2
                y_2.f(intent, value)
                return Unit
            }
        }
    }
}
