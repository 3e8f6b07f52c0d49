package app.callbacks

import app.database.Database
import app.database.QueryResult
import app.diagnostics.Diagnostics
import app.geometry.PackedOffset
import app.graphics.Canvas2
import app.graphics.Paint2
import app.logging.EventLogger
import app.store.HtmlUtils
import app.store.SizedLabel
import app.text.PositionedRun
import app.util7.WorkUtils
import com.pelnetec.talnenia.analytics.Event

/**
 * Callback whose behaviour is selected by [kind]; [items] holds the state that each variant reads or fills.
 */
class ActionFunction(val kind: Int, val items: ArrayList<Any?>) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> run {
            val canvas = p1 as Canvas2
            for (i in 0 until items.size) {
                Canvas2.drawPaint(canvas, items[i] as Paint2, 0, 0)
            }
        }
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
                HtmlUtils.ImageTagLookup.find(tag)?.let { m ->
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
        2 -> run {
            val q1 = p1 as Database
            val queryResultV: QueryResult = q1.query(Event::class, "TRUEPREDICATE")
            val count = queryResultV.count().find()
            EventLogger.log(2, "Count before deletion: $count", "EventLogger")
            val eventsToDelete = q1.query(Event::class, "TRUEPREDICATE")
                .query("eventID IN $0", items)
                .findAll()
            // Counted before deleteAll so the log shows how many events matched.
            val deletedCount = eventsToDelete.size()
            WorkUtils.unwrapManagedObject(eventsToDelete).deleteAll()
            val remainingCount = q1.query(Event::class, "TRUEPREDICATE")
            val remainingCountV = remainingCount.count().find()
            EventLogger.info("Deleted $deletedCount events. Remaining events in local storage: $remainingCountV", "EventLogger")
            Unit
        }
        3 -> run {
            val input = p1 as String
            items.add(input)
            Unit
        }
        4 -> run {
            val canvas = p1 as Canvas2
            for (i in 0 until items.size) {
                val pr = items[i] as PositionedRun
                val paints = pr.paints
                val stroked = pr.stroked
                // Position Int.MIN_VALUE means unset; this is only reported and drawing still goes
                // ahead.
                if (pr.position == Int.MIN_VALUE) {
                    Diagnostics.report("position() should be called first")
                }
                for (j in 0 until paints.size) {
                    val paint = paints[j] as Paint2
                    // Each offset is stored as two ints: the high and the low half of the packed value.
                    val packed = pr.packedOffsets[j * 2].toLong().shl(32) or pr.packedOffsets[j * 2 + 1].toUInt().toLong()
                    // The low half goes through toUInt so a negative int is not sign-extended over
                    // the high half; high 1 and low -1 pack to 0x1_FFFFFFFF.
                    val offset = PackedOffset.add(packed, pr.origin)
                    if (stroked) Canvas2.drawStroked(canvas, paint, offset)
                    else Canvas2.drawFilled(canvas, paint, offset)
                }
            }
        }
        5 -> run {
            val canvas = p1 as Canvas2
            for (i in 0 until items.size) {
                Canvas2.clipPaint(canvas, items[i] as Paint2, 0, 0)
            }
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
