/*
 * Converts Chinese text between simplified and traditional forms with OpenCC, and guesses which
 * form a text uses. convert returns the input unchanged when it has no character in U+4E00–U+9FFF.
 * Otherwise it memoizes each result in a concurrent map keyed by text and variant, and falls back
 * to the input on any exception. detectVariant counts characters found in two lazily built sets.
 * loadWordSet reads a UTF-8 resource into a set of characters.
 */
package app.util9

import android.util.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import opencc.OpenCcConverter

import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern

/**
 * 中文简繁转换（OpenCC）与简繁判定。
 * - convert(variant, text)
 * - detectVariant(text)
 */
object ChineseConverter {
    // 转换缓存，避免重复计算
    private val cache = ConcurrentHashMap<String, String>()
    private val asynsScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    /**
     * 正则表达式，用于匹配中文字符（中文字符unicode范围）
     */
    private val chinesePattern: Pattern = Pattern.compile("[\\u4e00-\\u9fff]+")

    /**
     * 懒加载的字表（简体独有与繁体独有）。
     */
    private val wordSets: Lazy<ChineseCharSets> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ChineseCharSets()
    }

    fun convert(variant: Int, text: String): String {
        // One ideograph anywhere is enough to proceed. "abc" comes back unchanged and is never
        // cached.
        if (text.isEmpty() || !chinesePattern.matcher(text).find()) {
            return text
        }

        try {
            // 缓存键：使用文本和变体
            val cacheKey = "${text}_$variant"

            // 检查缓存
            cache[cacheKey]?.let { cached ->
                Log.d("ChineseConverter", "从缓存获取转换结果")
                return cached
            }

            // 执行真正的OpenCC转换
            val converted = when (variant) {
                // Variant 0 gives simplified and 1 gives traditional. Any other value returns the
                // text itself, which is still cached.
                0 -> OpenCcConverter.toSimplified(text)
                1 -> OpenCcConverter.toTraditional(text)
                else -> text
            }

            // 缓存结果（限制缓存大小）
            if (cache.size >= 1000) {
                // The whole map is dropped once 1000 entries are stored, so the next calls run
                // OpenCC again for every text.
                cache.clear()
                Log.d("ChineseConverter", "清理转换缓存")
            }
            cache[cacheKey] = converted

            Log.d("ChineseConverter", "OpenCC转换完成: ${text.take(20)}... -> ${converted.take(20)}...")
            return converted

        } catch (e: Exception) {
            // On failure the original text is returned and nothing is cached.
            io.sentry.android.core.AppLog.error("ChineseConverter", "OpenCC转换失败", e)
            return text
        }
    }

    /**
     * 判断繁简体
     * @return 0: 简体, 1: 繁體, null: 未知（无法判定）
     */
    fun detectVariant(text: String): Int? {
        if (!chinesePattern.matcher(text).find()) {
            return null
        }
        // The first call builds the character sets, under a lock, and later calls reuse them.
        val sets = wordSets.value

        var simpleScore = 0
        var tradScore = 0

        // A character in both sets counts toward both scores. For example, 3 simplified-only and 1
        // traditional-only characters give 0, and equal scores, including 0 to 0, give null.
        for (ch in text) {
            if (sets.simplifiedOnly.contains(ch)) simpleScore++
            if (sets.traditionalOnly.contains(ch)) tradScore++
        }

        return when {
            simpleScore > tradScore -> 0
            tradScore > simpleScore -> 1
            else -> null
        }
    }

    /** 读取资源中的 CJK 基本区字符集合；资源缺失或读取失败时返回空集合。 */
    fun loadWordSet(resourcePath: String): Set<Char> {
        return try {
            // A path without a leading "/" resolves relative to this class's package. A missing
            // resource yields an empty set.
            val input = ChineseConverter::class.java.getResourceAsStream(resourcePath) ?: return emptySet()
            input.bufferedReader(Charsets.UTF_8).use { reader ->
                val content = reader.readText()
                // Only basic CJK ideographs are kept, so newlines, punctuation and Latin text are
                // dropped, and duplicates collapse in the set.
                val chars = content.filter { it.code in 0x4E00..0x9FFF }
                chars.toSet()
            }
        } catch (_: Throwable) {
            emptySet()
        }
    }
}
