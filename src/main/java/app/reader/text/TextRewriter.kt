package app.reader.text

import app.diagnostics2.ElapsedRealtimeSource

internal class TextRewriter {
  /** Ranges of the rewritten text, held as a `List<IntRange>`. */
  @JvmField
  var ranges: Any? = null

  /** The rate-window map, the thread-local scope holder or the text, depending on the method used. */
  @JvmField
  var store: Any? = null

  /** Text role (TextScrubber): rewrites [text], starting with no replaced ranges. */
  constructor(text: String) {
    store = text
    ranges = emptyList<IntRange>()
  }

  /** Rate-limit role: per-key windows in an access-ordered map that keeps at most 512 keys. */
  constructor(capacity: Int) {
    store = LruCache2<String, RateWindow>(this, capacity, 0)
  }

  /** Scope role (ReaderLogger): each thread's scope stack and current scope, in [scopes]. */
  constructor(scopes: ThreadLocal<EventBatch>) {
    store = scopes
  }

  /** The scope role's thread-local batch. */
  val event: ThreadLocal<EventBatch>
    get() = store as ThreadLocal<EventBatch>

  /** The text after the replacements so far. */
  val text: String
    get() = store as String

  /**
   * Counts an event for [key] against a window of [windowMillis]: inside the window it is
   * denied and counted; a new window allows it and reports how many were suppressed.
   */
  fun checkRateLimit(windowMillis: Long, key: String): ThrottleDecision {
    // Elapsed-realtime clock, so wall-clock changes do not move windows.
    val now = (ElapsedRealtimeSource.instance.invoke() as Number).toLong()
    val windows = store as LruCache2<String, RateWindow>
    val window = windows.get(key) as RateWindow?
    if (window == null) {
      val created = RateWindow()
      created.startedAt = now
      windows.put(key, created)
      // The first event for a key opens its window and is always allowed.
      return ALLOWED
    }
    val elapsed = now - window.startedAt
    // A negative elapsed time (clock behind the window start) is treated like an expired window
    // and starts a new one.
    if (elapsed >= 0L && elapsed < windowMillis) {
      val count = window.count
      // Saturates at Int.MAX_VALUE so the suppressed count never wraps negative.
      if (count < Int.MAX_VALUE) {
        window.count = count + 1
      }
      return DENIED
    }
    // The denied count is reported once, on the first allowed event of the next window, then
    // reset.
    val suppressed = window.count
    window.startedAt = now
    window.count = 0
    if (suppressed == 0) {
      return ALLOWED
    }
    return ThrottleDecision(suppressed, true)
  }

  /** Returns the current thread's scope, or [DiagContext.EMPTY] if none is set. */
  fun currentScope(): DiagContext {
    val batch = (store as ThreadLocal<*>).get() as EventBatch?
    return (batch?.state) ?: DiagContext.EMPTY
  }

  /** Restores the scope saved at index [index] and drops it and all later entries; a negative [index] clears the stack. */
  fun truncateScopes(index: Int) {
    val batch = (store as ThreadLocal<*>).get() as EventBatch?
    if (batch == null) {
      return
    }
    val arrayList = batch.events
    // An index at or past the stack size leaves the batch untouched.
    if (index < arrayList.size) {
      if (index < 0) {
        batch.state = (arrayList.firstOrNull() as DiagContext?) ?: batch.state
        arrayList.clear()
        return
      }
      batch.state = arrayList[index] as DiagContext
      // drop the entries from index on
      while (true) {
        if (arrayList.size <= index) {
          break
        }
        arrayList.removeAt(arrayList.size - 1)
      }
    }
  }

  /** Copies the ranges from index [start] that end before [end] into [list], shifted by [shift]; returns the next index. */
  fun shiftRanges(list: ArrayList<IntRange>, start: Int, end: Int, shift: Int): Int {
    var i = start
    val ranges = this.ranges as List<IntRange>
    // Assumes ranges are sorted and non-overlapping; copying stops at the first range that does
    // not end before end.
    while (i < ranges.size && ranges[i].last < end) {
      val g = ranges[i]
      list.add(IntRange(g.first + shift, g.last + shift))
      i++
    }
    return i
  }

  fun replaceAllMatches(regex: Regex, function: (MatchResult) -> String): Int =
    replaceMatchesTransformed(regex, { true }, function)

  /**
   * Replaces the non-empty, non-overlapping matches of [regex] that don't touch an existing
   * range and pass [predicate] with the result of [function]; returns the number replaced.
   */
  fun replaceMatchesTransformed(regex: Regex, predicate: (MatchResult) -> Boolean, function: (MatchResult) -> String): Int {
    val string = this.store as String
    val sb = StringBuilder(string.length)
    val arrayList = ArrayList<IntRange>()
    var successNum = 0
    var copiedUpTo = 0
    var index = 0

    for (matchData in regex.findAll(string)) {
      val bias = matchData.range
      // Empty matches and matches starting inside already-copied text are skipped.
      if (bias.isEmpty() || bias.first < copiedUpTo) continue
      if ((ranges as List<IntRange>).any { g -> g.first <= bias.last && bias.first <= g.last }) continue
      if (!predicate.invoke(matchData)) continue
      // Offset from original to output positions. For "a1b" with "1" replaced by "22", text after
      // the match shifts by 1.
      val gap = sb.length - copiedUpTo
      sb.append(string, copiedUpTo, bias.first)
      index = shiftRanges(arrayList, index, bias.first, gap)
      val replacement = function.invoke(matchData)
      val out = sb.length
      // Marks the replacement's span in the output; an empty replacement gives an empty range.
      arrayList.add(out until replacement.length + sb.length)
      sb.append(replacement)
      copiedUpTo = bias.last + 1
      successNum++
    }
    // With no replacement, the text and ranges are left exactly as they were.
    if (successNum == 0) {
      return 0
    }
    val gap = sb.length - copiedUpTo

    sb.append(string, copiedUpTo, string.length)
    // Every remaining range ends before string.length, so all of them are copied with the final
    // shift.
    shiftRanges(arrayList, index, string.length, gap)
    // Text and ranges are replaced together so offsets stay in step.
    store = sb.toString()
    ranges = arrayList
    return successNum
  }

  companion object {
    /** Allowed singleton. */
    val ALLOWED: ThrottleDecision = ThrottleDecision(0, true)

    /** Denied singleton. */
    val DENIED: ThrottleDecision = ThrottleDecision(0, false)
  }
}
