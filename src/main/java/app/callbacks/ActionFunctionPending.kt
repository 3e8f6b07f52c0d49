package app.callbacks

import app.database.Database
import app.database.QueryResult
import app.diagnostics.Diagnostics
import app.geometry.PackedOffset
import app.graphics.Canvas2
import app.graphics.Paint2
import app.logging.EventLogger
import app.text.PositionedRun
import app.util7.WorkUtils
import com.pelnetec.talnenia.analytics.Event

/** Members of ActionFunction that nothing in the app builds or calls; moved out unchanged: kind 2 needs Realm's
 * query internals (Database, QueryResult, unwrapManagedObject; nothing builds kind 2), kinds 0, 4 and 5 are copies of
 * Compose layout/text placement internals (Canvas2, Paint2, PositionedRun, PackedOffset exist nowhere); kind 0 is built
 * only by app/callbacks/PlaceableMeasurePolicy.java (referenced nowhere), kind 5 only by app/compose/LayoutPolicy.java
 * (reached only from a Stripe copy, com/stripe/.../ComposeLambdaDispatcher.java via SegmentRenderer). */
private class ActionFunctionPending(val kind: Int, val items: ArrayList<Any?>) {
    fun invoke(p1: Any?): Any? = when (kind) {
        0 -> run {
            val canvas = p1 as Canvas2
            for (i in 0 until items.size) {
                Canvas2.drawPaint(canvas, items[i] as Paint2, 0, 0)
            }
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
        else -> throw IllegalArgumentException()
    }
}
