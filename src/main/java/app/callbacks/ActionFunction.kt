package app.callbacks

import app.store.HtmlUtils
import app.store.SizedLabel

/**
 * Callback whose behaviour is selected by [kind]; [items] holds the state that each variant reads or fills.
 */
class ActionFunction(val kind: Int, val items: ArrayList<Any?>) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (kind) {
        // Records the image's size and aspect ratio and replaces the tag with a placeholder that points to it.
        1 -> run {
            val match = p1 as MatchResult
            val tag = match.groupValues[1]
            val src = HtmlUtils.getAttribute(tag, "src") ?: ""
            // Missing, non-numeric or non-positive sizes all become 0, which later checks treat as
            // unknown.
            var width = HtmlUtils.getAttribute(tag, "width")?.let { it.toFloatOrNull()?.takeIf { it > 0f } } ?: 0f
            val height = HtmlUtils.getAttribute(tag, "height")?.let { it.toFloatOrNull()?.takeIf { it > 0f } } ?: 0f
            var ratio = if (width > 0f && height > 0f) height / width else 0f
            if (width <= 0f || height <= 0f) {
                // Only the ratio is taken from the fallback; the attribute sizes are left as they are.
                HtmlUtils.ASPECT_RATIO_PATTERN.find(tag)?.let { m ->
                    val w = m.groupValues[1].toFloat()
                    val h = m.groupValues[2].toFloat()
                    if (w > 0f && h > 0f) {
                        ratio = h / w
                    }
                }
            }
            // A missing width is derived from height and ratio; height 200 with ratio 0.5 gives
            // width 400.
            if (width <= 0f && height > 0f && ratio > 0f) {
                width = height / ratio
            }
            // The id is the index the new SizedLabel gets in items, so "wdimg:$id" can find it
            // later as long as entries are only ever appended.
            val id = items.size
            items.add(SizedLabel(src, width, ratio))
            "<img src=\"wdimg:$id\">"
        }
        3 -> run {
            val input = p1 as String
            items.add(input)
            Unit
        }
        6 -> run {
            val input = p1 as List<*>
            // Only the lengths are compared here, not the entries.
            input.size == items.size
        }
        // Returns the indices of "{" placeholders, or null when any other entry differs from items.
        else -> run {
            val input = p1 as List<*>
            val result = mutableSetOf<Int>()
            var ok = true
            for (i in input.indices) {
                val value = input[i] as String
                if (value.startsWith("{")) {
                    result.add(i)
                } else if (value != items[i]) {
                    ok = false
                    break
                }
            }
            // An empty input gives an empty set, not null.
            if (ok) result else null
        }
    }
}
