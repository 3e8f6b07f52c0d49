package app.trial

import app.talnenia.functions.StringUtils

/**
 * Every mode other than 0 uses the keep-only rule.
 */
class ResourceIdFilter(val ids: Set<String>, val mode: Int) : (String) -> Boolean {
    override fun invoke(id: String): Boolean = when (mode) {
        // 非空白且不在 ids 中
        0 -> !StringUtils.isBlank(id) && id !in ids
        // ids 为空时全部保留，否则只保留 ids 中的
        else -> ids.isEmpty() || id in ids
    }
}
