/*
 * A function object whose behavior is chosen by kind. Kinds 0 and 1 copy params into a map. Kind 2
 * checks a shelf item's publishers, and kind 3 rewrites a regex match. Kinds 3 to 5 read values
 * from params.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.api.ApiHolder
import entity.store.serializers.Publisher
import kotlinx.serialization.decodeFromString
import app.shelf.entity.HomeShelfItemWithCategoriesEntity

class QueryStringMapper(val params: LinkedHashMap<String, String>, val kind: Int) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            // putAll returns Unit, so kinds 0 and 1 return Unit.
            0 -> (p1 as MutableMap<String, String>).putAll(params)
            1 -> (p1 as MutableMap<String, String>).putAll(params)
            2 -> {
                val book = p1 as HomeShelfItemWithCategoriesEntity
                // 解析失败按空列表处理
                val publishers: List<Publisher> = try {
                    ApiHolder.json.decodeFromString<List<Publisher>>(book.publishersJson)
                } catch (e: Throwable) {
                    emptyList()
                }
                // True when no decoded publisher id is a key of params, so an empty or unparsable
                // list gives true.
                publishers.none { params.containsKey(it.id) }
            }
            // Example: with params {a=1} and group 2 "a,b", an empty group 1 yields "1," and a
            // non-empty one yields "?a=1&b=".
            3 -> {
                val match = p1 as MatchResult
                // 第 1 组为空时只拼接取值，否则拼成 "?key=value&..." 形式
                if (match.groupValues[1].isEmpty()) {
                    match.groupValues[2].split(",").joinToString(
                        ",",
                        transform = QueryStringMapper(params, 5) as (String) -> CharSequence
                    )
                } else {
                    "?" + match.groupValues[2].split(",").joinToString(
                        "&",
                        transform = QueryStringMapper(params, 4) as (String) -> CharSequence
                    )
                }
            }

            4 -> {
                val key = p1 as String
                "$key=${params[key] ?: ""}"
            }
            // A missing key yields an empty string, not null.
            5 -> params[p1 as String] ?: ""
            else -> {
                val key = p1 as String
                // True only for non-blank keys that params does not contain.
                key.isNotBlank() && !params.containsKey(key)
            }
        }
    }
}
