package app.analytics

import app.quote2.QuoteCalendarDate
import app.reader.text.BoundedCounter
import app.reader.text.DiagRecord
import java.time.LocalDate
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicLong

/**
 * Holder whose role depends on the constructor that built it:
 * - `AppServiceHolder(kind)`: the diagnostics event queues that ReaderLogger fills and
 *   ShardedLogWriter drains;
 * - `AppServiceHolder(config, dbCache, sessionStatus, stateHolder)`: the session service that
 *   SessionCoordinator builds from its config, user cache, session status and download client;
 * - `AppServiceHolder(text, title, authors, shareUrl)`: the quote the quote-card editor renders.
 */
class AppServiceHolder {
    val kind: Int

    var config: Any? = null
    var dbCache: Any? = null
    var sessionStatus: Any? = null
    var stateHolder: Any? = null

    var text: String = ""
    var title: String = ""
    var authors: List<String> = emptyList()
    var shareUrl: String? = null

    // Diagnostics queues: droppable events go to queue, the others (problems, snapshots) to
    // priorityQueue. signal gets one permit per queued event; holder numbers the records.
    var queue: Any? = null
    var priorityQueue: Any? = null
    var signal: Any? = null
    val holder = AtomicLong()
    val sequence: Any get() = holder
    var overflow: Any? = null

    constructor(kind: Int) {
        this.kind = kind
        queue = ArrayBlockingQueue<DiagRecord>(QUEUE_CAPACITY)
        priorityQueue = ArrayBlockingQueue<DiagRecord>(PRIORITY_CAPACITY)
        signal = Semaphore(0)
        overflow = BoundedCounter().also { it.counts = HashMap<String, Any?>() }
    }

    constructor(config: Any?, dbCache: Any?, sessionStatus: Any?, stateHolder: Any?) {
        kind = 1
        this.config = config
        this.dbCache = dbCache
        this.sessionStatus = sessionStatus
        this.stateHolder = stateHolder
    }

    constructor(text: String, title: String, authors: List<String>, shareUrl: String?) {
        kind = 2
        this.text = text
        this.title = title
        this.authors = authors
        this.shareUrl = shareUrl
    }

    /**
     * Queues a record for the writer thread. A full queue drops the record and counts it under
     * its name in overflow.
     */
    fun enqueueEvent(record: DiagRecord) {
        val target = (if (record.kind.droppable) queue else priorityQueue) as ArrayBlockingQueue<DiagRecord>
        if (target.offer(record)) {
            (signal as Semaphore).release()
        } else {
            val counter = overflow as BoundedCounter
            synchronized(counter) {
                counter.total++
                counter.record(record.name)
            }
        }
    }

    /** Today's date; the weekday runs from 1 (Monday) to 7 (Sunday). */
    fun calendarDate(): QuoteCalendarDate {
        val today = LocalDate.now()
        return QuoteCalendarDate(today.year, today.monthValue, today.dayOfMonth, today.dayOfWeek.value)
    }

    private companion object {
        const val QUEUE_CAPACITY = 2048
        const val PRIORITY_CAPACITY = 256
    }
}
