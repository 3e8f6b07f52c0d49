package app.e2e

import v9.Logger2

/**
 * testTag 命名规范：
 * - 列表 item：screen.<snakeScreenName>.item.<businessKey>.<tag>
 * - 书架列表 item：screen.shelf.item.<businessKey>.<tag>
 */
object TestIdUtils {

    /**
     * Both patterns run only after lowercase(), so uppercase letters count as valid once lowered.
     */
    val INVALID_CHARS_PATTERN = "[^a-z0-9_.-]".toRegex()
    val REPEATED_UNDERSCORES_PATTERN = "_+".toRegex()

    /** 将页面/弹窗类名转为 snake_case 并去掉常见后缀（Activity/Fragment/Dialog） */
    fun toSnakeScreenName(raw: String): String {
        // Each suffix is removed at most once, in this order: "SettingsDialogFragment" becomes
        // "Settings". ifBlank keeps the raw name when it is only a suffix, such as "Dialog".
        val trimmed = raw
            .removeSuffix("Activity")
            .removeSuffix("Fragment")
            .removeSuffix("Dialog")
            .ifBlank { raw }

        // An underscore goes only between a lowercase letter or digit and a capital: "BookDetail"
        // becomes "book_detail", but "URLView" becomes "urlview".
        return trimmed
            .replace(Regex("([a-z0-9])([A-Z])"), "$1_$2")
            .lowercase()
            .let(::normalizeSegment)
    }

    /**
     * 统一命名片段规则：
     * - 仅允许 [a-z0-9_.-]
     * - 其它字符统一替换为 _
     * - 连续下划线压缩为 1 个
     * - 去掉首尾 _ . -
     */
    fun normalize(raw: String): String =
        raw.trim()
            .lowercase()
            .replace(INVALID_CHARS_PATTERN, "_")
            .replace(REPEATED_UNDERSCORES_PATTERN, "_")
            .trim('_', '.', '-')

    /**
     * 规范化 businessKey。
     * 原值为空白时返回 "missing_key"；规范化结果为空时，用原值的 hash 生成 fallback key。
     */
    fun normalizeBusinessKey(raw: String): String {
        val originalKey = raw.trim()
        if (originalKey.isEmpty()) {
            Logger2.warn("[E2ETestId] businessKey 为空白，回退 missing_key")
            return "missing_key"
        }
        val normalizedKey = normalize(originalKey)
        if (normalizedKey.isBlank()) {
            // Used when every character was replaced, as with an all-CJK key. toUInt drops the
            // minus sign, so a hashCode of -1 gives "hash_ffffffff".
            return "hash_${originalKey.hashCode().toUInt().toString(16)}"
        }
        return normalizedKey
    }

    /** A business key as a test id token: the same rules as [normalizeBusinessKey]. */
    fun toTestId(raw: String): String = normalizeBusinessKey(raw)

    fun testId(raw: String): String = normalizeBusinessKey(raw)

    fun toTestIdToken(raw: String): String = normalizeBusinessKey(raw)

    /** The item test id of [page], [key] and [tag]: see [buildItemTestId]. */
    fun build(page: String, key: String, tag: String): String = buildItemTestId(page, key, tag)

    /**
     * 规范化命名片段。
     * 规范化结果为空时记录日志并返回 "unknown"。
     */
    fun normalizeSegment(raw: String): String {
        val normalized = normalize(raw)
        return if (normalized.isBlank()) {
            Logger2.warn("[E2ETestId] testId 片段净化后为空，回退 unknown: raw=$raw")
            "unknown"
        } else {
            normalized
        }
    }

    /**
     * 拼接统一的 itemTestId：`screen.<page>.item.<businessKey>.<tag>`
     *
     * @param page 页面名
     * @param key 业务唯一键，经 [normalizeBusinessKey] 规范化
     * @param tag 组件 tag
     */
    fun buildItemTestId(page: String, key: String, tag: String): String {
        val screenSeg = normalizeSegment(page)
        val keySeg = normalizeBusinessKey(key)
        val tagSeg = normalizeSegment(tag)
        return "screen.$screenSeg.item.$keySeg.$tagSeg"
    }

    /**
     * 书架列表专用：`screen.shelf.item.<businessKey>.<tag>`
     */
    fun buildShelfItemTestId(key: String, tag: String): String {
        val keySeg = normalizeBusinessKey(key)
        val tagSeg = normalizeSegment(tag)
        return "screen.shelf.item.$keySeg.$tagSeg"
    }
}
