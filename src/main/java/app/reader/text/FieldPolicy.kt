/*
 * Decides how a logged field is redacted from its key and value. A fixed table of known keys is
 * checked first, then rules by value type and key prefix, with separate fallbacks for strings and
 * for other objects.
 */
package app.reader.text

import app.reader.text.RedactionMode.DEFAULT_FOR_UNKNOWN_STRING
import app.reader.text.RedactionMode.DROP
import app.reader.text.RedactionMode.HASH8
import app.reader.text.RedactionMode.RAW
import app.reader.text.RedactionMode.SCRUB

object FieldPolicy {

    /**
     * Exact key matches win over every type and prefix rule below, so "token" is DROP whatever
     * non-null value it has.
     */
    val FIELD_RULES = mapOf(
        "ts" to RAW,
        "mono" to RAW,
        "seq" to RAW,
        "evt" to RAW,
        "kind" to RAW,
        "lvl" to RAW,
        "src" to RAW,
        "proc" to RAW,
        "tid" to RAW,
        "boot" to RAW,
        "rsess" to RAW,
        "op_id" to RAW,
        "op_path" to RAW,
        "gen" to RAW,
        "acct_epoch" to RAW,
        "wv_id" to RAW,
        "n_coalesced" to RAW,
        "_trunc" to RAW,
        "trace_id" to RAW,
        "book_id" to HASH8,
        "file_id" to HASH8,
        "voice_id" to HASH8,
        "account_id" to HASH8,
        "user_id" to HASH8,
        "href" to HASH8,
        "product_id" to HASH8,
        "widget_id" to HASH8,
        "category_id" to HASH8,
        "search_query_id" to HASH8,
        "detail_id" to HASH8,
        "profile_id" to HASH8,
        "target_id" to HASH8,
        "activity_id" to HASH8,
        "order_id" to HASH8,
        "ua" to HASH8,
        "loc" to SCRUB,
        "url" to SCRUB,
        "msg" to SCRUB,
        "stack" to SCRUB,
        "token" to DROP,
    )

    fun classify(value: Any?, key: String): RedactionMode {
        // A null value returns RAW before the table is read, so even a null "token" is RAW.
        if (value == null) return RAW
        FIELD_RULES[key]?.let { return it }

        return when {
            value is Number || value is Boolean -> RAW
            key.startsWith("n_") || key.startsWith("b_") -> RAW
            key.startsWith("e_") -> {
                if (value !is String) {
                    RAW
                } else if (value.length > 32 || value.any { it.isWhitespace() } || "://" in value || '@' in value) {
                    HASH8
                } else {
                    RAW
                }
            }

            value is String -> DEFAULT_FOR_UNKNOWN_STRING
            else -> HASH8
        }
    }
}
