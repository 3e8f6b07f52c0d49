/*
 * Holds the fixed set of accepted field keys, built at class load; as a set it keeps one copy of
 * any key listed twice.
 */
package app.reader.text;

import kotlin.collections.SetsKt;
import app.state.CommonUtils;

public abstract class FieldKeys {
    public static final java.util.Set<String> allowedKeys;

    static {
        // setOf keeps the order in which each key first appears.
        Object keys = SetsKt.setOf(new String[]{"", "mono", "seq", "", "kind", "", "src", "proc", "", "boot", "rsess", "", "op_path", "gen", "acct_epoch", "book_id", "file_id", "voice_id", "", "", "n_coalesced", "_trunc"});
        allowedKeys = (java.util.Set) keys;
        CommonUtils.listOfElements(new String[]{"product_id", "widget_id", "category_id", "search_query_id", "detail_id", "profile_id", "target_id", "activity_id", "order_id", "account_id"});
    }
}
