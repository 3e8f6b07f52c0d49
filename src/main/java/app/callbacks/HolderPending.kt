package app.callbacks

import android.content.pm.PackageInfo
import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.LinearGradient
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.SweepGradient
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.util.SparseArray
import android.util.Xml
import android.view.MotionEvent
import android.widget.ImageView
import androidx.appcompat.widget.TintInfo
import androidx.appcompat.widget.q1_2
import androidx.appcompat.widget.x_2
import com.pelnetec.talnenia.tools.download.DownloadPermissionStore
import com.pelnetec.talnenia.ui.reader.readium.FixedLayoutPageParser
import app.css.parse.checkEntryNotNull
import app.state.CommonUtils
import app.state.expandedCapacity
import app.state.loadDrawable
import app.util.Diagnostics
import app.holder.ColorStops
import app.holder.StateHolder
import app.bridge.CallbackAdapter
import app.biz.BizContext
import app.cache.Caches
import app.collect.CompactImmutableMap
import app.collect.DuplicateEntry
import app.collection.KeyIndexMap
import app.collection.KeyIndexMaps
import app.collection.ObjectVector
import app.crypto.CertUtils
import app.download.DownloadTask
import app.download.util.NamedThreadFactory
import app.download.util.ThreadCounts
import app.gradient.GradientStyleables
import app.host.Host
import app.html.HtmlDocument
import app.html.HtmlElement
import app.http.HttpProtocol
import app.layout.EntryMasks
import app.lazy.DefaultKey
import app.lazy.IntervalContent
import app.lazy.IntervalEntry
import app.lazy.LazyInterval
import app.log.DownloadLog
import app.res.ColorStateLists
import app.res.TypedArrays
import app.serial.Descriptor
import app.serial.DescriptorKinds
import app.serial.json.PathMarkers
import app.styleable.ImageStyleables
import app.trace.TraceLogger
import app.view.ViewAttributes
import java.io.IOException
import java.util.Arrays
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Members of Holder that nothing in the app calls; moved out unchanged: nothing constructs Holder outside
 * itself, and these roles are copies of library internals (AppCompat image tint helper, core ComplexColor
 * inflater, Compose lazy-list interval and key-index maps, Compose rect list, an immutable-map builder, an
 * HTTP status line, a download executor) that need classes existing nowhere (IntervalContent, ObjectVector,
 * KeyIndexMap, EntryMasks, ColorStops, GradientStyleables, HttpProtocol, BizContext, CertUtils ...).
 */
private class HolderPending {
    var kind: Int = 0
    var value: Any? = null
    var count: Int = 0
    var extra: Any? = null

    constructor(info: PackageInfo?, modeFlags: Int, publicKey: String?) {
        kind = 19
        value = info
        count = modeFlags
        extra = publicKey
    }

    constructor(document: HtmlDocument, index: Int) {
        kind = 3
        value = document

        count = index
        extra = FixedLayoutPageParser.findImagePages(document)
    }

    constructor(
        protocol: HttpProtocol,
        code: Int,
        message: String?
    ) {
        kind = 6
        this.value = protocol
        this.count = code
        this.extra = message
    }

    constructor(imageView: ImageView) {
        kind = 1
        count = 0
        value = imageView
    }

    constructor(nearestRange: IntRange, content: IntervalContent) {
        kind = 9
        val list = content.intervals()
        val fromInclusive = nearestRange.first
        if (fromInclusive < 0) {
            Diagnostics.checkFailed("negative nearestRange.first")
        }

        // The range is clipped to the last interval index. For a range of 5..20 over 10 items it
        // becomes 5..9 with size 5, and extra[0] holds the key of index 5.
        val toInclusive = minOf(nearestRange.last, list.count - 1)
        if (toInclusive < fromInclusive) {
            value = KeyIndexMaps.EMPTY
            extra = arrayOfNulls<Any?>(0)
            // A window that is empty or out of range gives an empty map and no keys.
            count = 0
        } else {
            val size = toInclusive - fromInclusive + 1
            extra = arrayOfNulls<Any?>(size)
            count = fromInclusive

            val keyIndexMap = KeyIndexMap(size)

            val vector = list.value as ObjectVector

            val fromIndex = fromInclusive
            val toIndex = toInclusive
            if (fromIndex < 0 || fromIndex >= list.count) {
                Diagnostics.indexOutOfRange("Index ${fromIndex}, size ${list.count}")
            }
            if (toIndex < 0 || toIndex >= list.count) {
                Diagnostics.indexOutOfRange("Index ${toIndex}, size ${list.count}")
            }

            if (toIndex < fromIndex) {
                Diagnostics.requireFailed("toIndex ($toIndex) should be not smaller than fromIndex ($fromIndex)")
            }

            var nearestIndex = IntervalContent.findIndexOf(fromInclusive, vector)
            var nodeStart = (vector.content[nearestIndex] as IntervalEntry).startIndex

            while (nodeStart <= toInclusive) {
                val node = (vector.content[nearestIndex] as IntervalEntry)
                val block = node.value.key

                val first = node.startIndex
                val overlapFirst = maxOf(fromInclusive, first)
                // This is the node's overlap with the window. For a node starting at 8 with size 4
                // and a window of 5..9, the overlap is 8..9.
                val overlapLast = minOf(toInclusive, node.size + first - 1)

                var i = overlapFirst
                if (i <= overlapLast) {
                    while (true) {
                        var address = block?.invoke(i - first)
                        // When there is no block, or the block yields no key, the key falls back
                        // to DefaultKey(i).
                        if (address == null) address = DefaultKey(i)

                        keyIndexMap.put(i, address)
                        (extra as Array<Any?>)[i - count] = address
                        if (i == overlapLast) break
                        i++
                    }
                }

                // Nodes are contiguous, so the next node starts where this one ends.
                nodeStart += node.size
                nearestIndex++
            }
            value = keyIndexMap
        }
    }

    constructor() {
        kind = 8
        value = ObjectVector(arrayOfNulls<IntervalEntry>(16))
    }

    constructor(host: Host) {
        kind = 0
        value = host
    }

    constructor(initialCapacity: Int) {
        kind = 7
        // Each entry takes two slots: a key followed by its value.
        value = arrayOfNulls<Any>(initialCapacity * 2)
        count = 0
    }

    constructor(pool: DownloadPermissionStore) {
        kind = 18
        extra = Caches.create(150, CallbackAdapter(23, this))
        value = pool
    }

    /**
     * Returns true as soon as one signature has a readable key that differs from expectedKey,
     * after recording it. No signatures, unreadable keys, or all keys matching give false.
     */
    fun verifySignature(context: BizContext): Boolean {
        val expectedKey = extra as String?
        val sig = (value as PackageInfo).signatures
        if (sig != null && sig.isNotEmpty()) {
            for (signature in sig) {
                val cc = CertUtils.getPublicKey(context, signature.toByteArray())
                if (cc != null && !TextUtils.equals(cc, expectedKey)) {
                    TraceLogger.record(context, "biz", "PublicKeyUnmatch", "Got $cc, expected $expectedKey")
                    return true
                }
            }
        }
        return false
    }

    fun addInterval(blockSize: Int, interval: LazyInterval) {
        if (blockSize < 0) {
            Diagnostics.requireFailed("size should be >=0")
        }
        // Zero-size intervals are dropped so no empty node is added. Each node's start is the
        // running total held in count.
        if (blockSize == 0) return

        val node = IntervalEntry(count, blockSize, interval)
        count += blockSize

        (value as ObjectVector).add(node)
    }

    fun applyImageTint() {
        val imageView = value as ImageView
        val d = imageView.drawable
        if (d != null) {
            q1_2.a(d)
        }
        d?.let { drawable ->
            val tint = extra as TintInfo?
            if (tint != null) {
                x_2.e(drawable, tint, imageView.drawableState)
            }
        }
    }

    fun buildResponse(): CompactImmutableMap {
        val duplicate = extra as DuplicateEntry?
        if (duplicate != null) throw duplicate.toException()
        // create receives this holder, and extra is checked again after it returns.
        val map = CompactImmutableMap.create(count, value as Array<Any?>, this)
        val duplicateAfter = extra as DuplicateEntry?
        if (duplicateAfter != null) throw duplicateAfter.toException()
        return map
    }

    fun submitTask(task: DownloadTask) {

        // The task's connections are loaded, and status 1 is saved and reported, before the task
        // is handed to the pool.
        task.applyConnections(task.database.findConnections(task.model.id))

        val callback = task.statusCallback
        val model = callback.model
        model.setStatus(1.toByte())
        callback.database.updatePending(model.id)
        callback.onStatusChanged(1.toByte())

        synchronized(this) {
            (value as SparseArray<DownloadTask>).put(task.model.id, task)
        }

        (extra as ThreadPoolExecutor).execute(task)

        // count starts at 0 and reaches 600 before a prune, so every 601st submission prunes
        // finished tasks and restarts the count.
        val c = count
        if (c >= 600) {
            pruneFinished()
            count = 0
        } else {
            count = c + 1
        }
    }

    @Synchronized
    fun pruneFinished() {
        // Builds a new map holding only alive tasks and swaps it in, rather than removing entries
        // while iterating.
        val array = SparseArray<DownloadTask>()
        for (i in 0 until (value as SparseArray<DownloadTask>).size()) {
            val key = (value as SparseArray<DownloadTask>).keyAt(i)
            val task = (value as SparseArray<DownloadTask>).get(key)
            if (task != null && task.isAlive()) {
                array.put(key, task)
            }
        }
        value = array
    }

    fun getNodeAt(index: Int): IntervalEntry {
        if (index < 0 || index >= count) {
            Diagnostics.indexOutOfRange("Index ${index}, size ${count}")
        }
        (extra as IntervalEntry?)?.let { cachedNode ->
            val first = cachedNode.startIndex
            // The last node found is cached in extra. A cache hit needs startIndex <= index <
            // startIndex + size.
            if (index < cachedNode.size + first && first <= index) {
                return cachedNode
            }
        }
        val vector = value as ObjectVector
        val resolvedIndex = IntervalContent.findIndexOf(index, vector)
        val node = (vector.content[resolvedIndex] as IntervalEntry)
        extra = node
        return node
    }

    fun indexOfValue(key: Any?): Int {
        val map = value as KeyIndexMap
        val i = map.findKeyIndex(key)
        // Gives -1 when the key is absent.
        return if (i >= 0) map.values[i] else -1
    }

    fun addPair(name: Any?, entryValue: Any?) {
        // Keys and values sit in adjacent slots, so n pairs need 2n slots.
        val ensureCapacity = (count + 1) * 2
        val array = value as Array<Any?>
        if (ensureCapacity > array.size) {
            value = Arrays.copyOf(array, expandedCapacity(array.size, ensureCapacity))
        }
        // Checked after any grow but before the write, so if the check throws, count and the
        // stored pairs are unchanged.
        checkEntryNotNull(name, entryValue)
        val objectArray = value as Array<Any?>
        val size = count
        objectArray[size * 2] = name
        objectArray[size * 2 + 1] = entryValue
        count = size + 1
    }

    fun putAll(from: Collection<Map.Entry<Any?, Any?>>) {
        // Grows once for all incoming pairs so addPair does not copy the array for each entry.
        val ensureCapacity = (from.size + count) * 2
        val array = value as Array<Any?>
        if (ensureCapacity > array.size) {
            value = Arrays.copyOf(array, expandedCapacity(array.size, ensureCapacity))
        }
        for (next in from) {
            addPair(next.key, next.value)
        }
    }

    fun toPathString(): String {
        val stringBuilder = StringBuilder("$")
        val t = this
        var i = 0
        // count is the index of the deepest level, so the loop includes it. A field, a list index
        // and a map key give, for example, "$.items[2]['k']".
        while (i <= t.count) {
            val componentO = (t.value as Array<Any?>)[i]

            if (componentO is Descriptor) {
                if (componentO.kind() == DescriptorKinds.LIST) {

                    val index = (t.extra as IntArray)[i]
                    // -1 marks an unset list index and is left out. A negative field index is also
                    // left out.
                    if (index != -1) {
                        stringBuilder.append("[")
                                .append(index)
                                .append("]")
                    }
                } else {
                    val field = (t.extra as IntArray)[i]
                    if (field >= 0) {
                        stringBuilder.append(".")
                                .append(componentO.elementName(field))
                    }
                }
            } else if (componentO !== PathMarkers.TOMBSTONE) {
                stringBuilder.append("['")
                        .append(componentO)
                        .append("']")
            }
            i++
        }
        return stringBuilder.toString()
    }

    @Synchronized
    fun setMaxThreads(threads: Int): Boolean {
        // The lock is re-entrant. Pruning first means only tasks that are still alive block the
        // change.
        val runningCount = synchronized(this) {
            pruneFinished()
            (value as SparseArray<DownloadTask>).size()
        }
        if (runningCount > 0) {
            DownloadLog.warn(
                this,
                "Can't change the max network thread count, because the " +
                        " network thread pool isn't in IDLE, please try again after all running tasks are " +
                        "completed or invoking FileDownloader#pauseAll directly."
            )
            return false
        }

        val poolSize = ThreadCounts.validCount(threads)
        // shutdownNow returns queued tasks that never started. They are discarded and only their
        // number is logged.
        val waiting = (extra as ThreadPoolExecutor).shutdownNow()

        // With an unbounded queue the pool never grows past its core size, so core and max are
        // equal. Core threads time out after 15 seconds idle.
        val executor = ThreadPoolExecutor(
            poolSize, poolSize,
            15L, TimeUnit.SECONDS,
            LinkedBlockingQueue<Runnable>(),
            NamedThreadFactory("Network")
        )
        executor.allowCoreThreadTimeOut(true)

        extra = executor

        if (waiting.size > 0) {
            DownloadLog.warn(this, "recreate the network thread pool and discard %d tasks", waiting.size)
        }

        return true
    }

    /**
     * Appends an entry of three longs: two packed int pairs, then a word holding the key
     * (bits 0-24), the parent key (bits 25-49), the span (bits 50-59) and flag bits 60-63.
     */
    fun insertEntry(
        key: Int,
        x1: Int,
        y1: Int,
        x2: Int,
        y2: Int,
        parentKey: Int,
        bit61: Boolean,
        bit62: Boolean,
        bit63: Boolean,
        searchFrom: Int
    ) {
        val entries = value as LongArray
        val start = count
        val newCount = start + 3
        count = newCount
        val length = entries.size
        // The second array is kept the same length as the first because shiftIndices uses it as
        // its work stack.
        if (length <= newCount) {
            val newSize = Math.max(length * 2, newCount)
            value = Arrays.copyOf(entries, newSize)
            extra = Arrays.copyOf(extra as LongArray, newSize)
        }
        val array = value as LongArray
        // Each pair puts the first value in the high 32 bits and the second in the low 32. For x1
        // = 3 and y1 = -1 this is 0x00000003_FFFFFFFF; masking y1 keeps its sign bits out of the
        // high half.
        array[start] = (x1.toLong() shl 32) or (y1.toLong() and 0xffffffffL)
        array[start + 1] = (x2.toLong() shl 32) or (y2.toLong() and 0xffffffffL)
        // Bit 60 is always set on insert, and the span starts at 0 because min(0, 1023) is 0. The
        // span is filled in only when a later entry names this one as its parent.
        val flags = ((if (bit63) 1L else 0L) shl 63) or
                ((if (bit62) 1L else 0L) shl 62) or
                ((if (bit61) 1L else 0L) shl 61) or
                (1L shl 60) or
                (Math.min(0, 1023).toLong() shl 50)
        val parent = parentKey and 0x1ffffff
        // The third long holds the key in bits 0-24 and the parent in bits 25-49. Both are masked
        // to 25 bits, so larger keys wrap.
        array[start + 2] = flags or (parent.toLong() shl 25) or (key and 0x1ffffff).toLong()

        // A negative parentKey skips the search, and its parent field is stored as 0x1ffffff.
        if (parentKey >= 0) {
            // Walks back one entry (three longs) at a time, starting at searchFrom or else at the
            // entry just before this one. Only the nearest entry whose key equals the parent is
            // updated.
            var i = if (searchFrom == -1) start - 3 else searchFrom
            while (i >= 0) {
                val slot = i + 2
                val entry = array[slot]
                if ((entry.toInt() and 0x1ffffff) == parent) {
                    // The distance counts entries, not longs: a parent at 0 and a new entry at 9
                    // give 3. It is capped at 1023, which shiftIndices reads as "up to count".
                    val distance = (start - i) / 3
                    array[slot] = (entry and EntryMasks.CLEAR_SPAN) or (Math.min(distance, 1023).toLong() shl 50)
                    return
                }
                i -= 3
            }
        }
    }

    fun hasStatefulTint(): Boolean {
        // Only a selector result, where value is null, can be stateful; a gradient holder keeps a
        // shader in value and has no list.
        if (value == null) {
            val extra1 = extra as ColorStateList?
            if (extra1 != null && extra1.isStateful) {
                return true
            }
        }
        return false
    }

    fun applyImageAttributes(set: AttributeSet?, defStyleAttr: Int) {
        val imageView: ImageView = value as ImageView
        val context = imageView.context
        val styleable = ImageStyleables.IMAGE_VIEW
        val attributes = StateHolder.obtain(context, set, styleable, defStyleAttr)
        val typedArray = attributes.typedArray as TypedArray
        ViewAttributes.saveAttributeDataForStyleable(
            imageView, imageView.context, styleable, set,
            attributes.typedArray as TypedArray, defStyleAttr
        )
        try {
            var drawable: Drawable? = imageView.drawable
            if (drawable == null) {
                // The resource at index 1 is only used when the view has no drawable yet.
                val resourceId = typedArray.getResourceId(1, -1)
                if (resourceId != -1) {
                    drawable = loadDrawable(imageView.context, resourceId)
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable)
                    }
                }
            }
            if (drawable != null) {
                q1_2.a(drawable)
            }
            if (typedArray.hasValue(2)) {
                imageView.imageTintList = attributes.getColorStateList(2)
            }
            if (typedArray.hasValue(3)) {
                imageView.imageTintMode = q1_2.b(
                    typedArray.getInt(3, -1), null
                )
            }
        } finally {
            // Runs even if reading an attribute throws, so the attributes are always recycled.
            attributes.recycle()
        }
    }

    fun renderImagePage(index: Int): ByteArray {
        val document = value as HtmlDocument
        val page = ((extra as List<*>).getOrNull(index)
            ?: throw IllegalArgumentException("图页索引越界")) as HtmlElement
        val frame = FixedLayoutPageParser.measurePage(document, page, index)
        val height = frame.height
        val width = frame.width
        var copy = page.clone()
        var ancestor: HtmlElement = page
        // Wraps the cloned page in shallow copies of each ancestor up to body, so selectors that
        // rely on nesting still match while siblings are left out. A page that is not under body
        // makes requireNotNull throw once the root is passed.
        while (ancestor !== document.body()) {
            ancestor = requireNotNull(ancestor.parent)
            val shell = ancestor.shallowClone()
            shell.appendChild(copy)
            copy = shell
        }
        val newDoc = HtmlDocument("", 0)
        newDoc.outputSettings = document.outputSettings.clone()
        val htmlElement = document.selectFirst("html")!!
        val htmlElement2 = htmlElement.shallowClone()
        newDoc.appendChild(htmlElement2)
        htmlElement2.appendChild(document.head().clone())
        htmlElement2.appendChild(copy)
        // The listed scripts and the old viewport are dropped, so the page is sized only by the
        // viewport and styles added below.
        newDoc.select("script[src*=wd-fixed-image-paged],script[src*=wd-fixed-image-scroll],#wd-fixed-image-scroll-layout")
            .remove()
        newDoc.select("meta[name=viewport]").remove()
        val meta = newDoc.head().appendElement("meta")
        meta.attr("name", "viewport")
        meta.attr("content", "width=$width,height=$height")
        newDoc.body().appendElement("span").attr("id", "wd-image-page-$index")
        newDoc.head().appendElement("style").appendText(
            "html,body{margin:0!important;padding:0!important;width:${width}px!important;height:${height}px!important;overflow:hidden!important;}" +
                    ".fixed-layout-page{margin:0!important;transform:none!important;width:${width}px!important;height:${height}px!important;break-after:auto!important;}" +
                    "svg{max-width:none!important;max-height:none!important;}"
        )
        if (page.tag.name == "img") {
            newDoc.head().appendElement("style").appendText(
                "body img{display:block!important;width:${width}px!important;height:${height}px!important;" +
                        "max-width:none!important;max-height:none!important;object-fit:contain!important;}"
            )
        }
        return newDoc.outerHtml().toByteArray(Charsets.UTF_8)
    }

    fun growArray() {

        // Both arrays grow to twice count, so room is only made when count is positive.
        var i = count * 2
        value = Arrays.copyOf(value as Array<Any?>, i)
        i = count * 2
        val intArray = IntArray(i)
        var i2 = 0
        // New slots are filled with -1 so toPathString treats them as unset; the old values are
        // then copied over the front.
        while (i2 < i) {
            intArray[i2] = -1
            i2++
        }
        (extra as IntArray).copyInto(intArray)
        extra = intArray
    }

    fun updateFlag(key: Int, flag: Boolean) {
        val target = key and 0x1ffffff
        val entries = value as LongArray
        val size = count
        var i = 0
        while (i < entries.size - 2 && i < size) {
            val slot = i + 2
            val entry = entries[slot]
            // Matches on the low 25 bits only; the first match is changed and any later duplicates
            // are left as they are.
            if ((entry.toInt() and 0x1ffffff) == target) {
                val bit = if (flag) 1L else 0L
                // Bits 63 and 60 both take the flag; the other bits stay.
                entries[slot] = (bit * Long.MIN_VALUE) or
                        ((0x6fffffffffffffffL and entry) or (1152921504606846976L * bit))
                return
            }
            i += 3
        }
    }

    /** Moves the entries below [root] by [dx] on the high and [dy] on the low halves. */
    fun shiftIndices(dx: Int, dy: Int, root: Long) {
        val arr = value as LongArray
        val todo = extra as LongArray
        // The work stack starts with the root word, which is read with the same layout as an
        // entry's third long.
        todo[0] = root
        var top = 1
        while (top > 0) {
            top--
            val pos = todo[top]
            val name = pos.toInt() and 0x1ffffff
            var u = (pos shr 25).toInt() and 0x1ffffff
            val span = (pos shr 50).toInt() and 0x3ff
            // Span 1023 means children may run to the end of the entries; otherwise they lie
            // within span entries after the start. For a start of 6 and a span of 2, the scan
            // stops before 12.
            val end = if (span == 1023) count else span * 3 + u
            if (u < 0) break

            while (u < arr.size - 2 && u < end) {
                val slot = u + 2
                val l3 = arr[slot]
                // Only entries whose parent field names the popped entry move. Both pairs get dx
                // added to the high half and dy to the low half, wrapping as Int.
                if (((l3 shr 25).toInt() and 0x1ffffff) == name) {
                    val l0 = arr[u]
                    val second = u + 1
                    val l1 = arr[second]
                    arr[u] = ((l0.toInt() + dy).toLong() and 0xffffffffL) or
                            (((l0 shr 32).toInt() + dx).toLong() shl 32)
                    arr[second] = ((l1.toInt() + dy).toLong() and 0xffffffffL) or
                            (((l1 shr 32).toInt() + dx).toLong() shl 32)
                    // Bit 63 is ORed into bit 60, so bit 60 is set when bit 63 is and is never
                    // cleared here.
                    arr[slot] = (((l3 shr 63) and 1L) shl 60) or l3
                    // An entry with a nonzero span has children after it. It is pushed with its
                    // start field set to the next slot, u + 3.
                    if (((l3 shr 50).toInt() and 0x3ff) > 0) {
                        todo[top] = (EntryMasks.CLEAR_START and l3) or (((u + 3) and 0x1ffffff).toLong() shl 25)
                        top++
                    }
                }
                u += 3
            }
        }
    }

    fun visitMatch(
        key: Int,
        visitor: (Int, Int, Int, Int) -> Unit
    ) {
        val i = key and 0x1ffffff
        val b = value as LongArray
        val b2 = count
        var i3 = 0
        while (i3 < b.size - 2 && i3 < b2) {
            // Only the first entry whose key matches is visited, and the visitor gets x1, y1, x2,
            // y2 unpacked from the two pair longs. If nothing matches, the visitor is not called.
            if ((b[(i3 + 2)] and 0x1ffffff).toInt() == i) {
                val l2 = b[i3]
                i3++
                val l = b[i3]
                visitor.invoke(((l2 shr 32)).toInt(),
                    l2.toInt(),
                    ((l shr 32)).toInt(),
                    l.toInt())
                return
            }
            i3 += 3
        }
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class, XmlPullParserException::class)
        fun inflateColor(resources: Resources, id: Int, theme: Resources.Theme?): Holder {
            var type = 0
            var color = 0
            var radius = 0f
            var startColor = 0
            var centerColor = 0
            val parser: XmlPullParser = resources.getXml(id)
            val attrs = Xml.asAttributeSet(parser)
            do {
                type = parser.next()
            } while (type != 2 && type != 1)
            if (type != 2) throw XmlPullParserException("No start tag found")
            val tagName = parser.name
            when (tagName) {
                "gradient" -> {}
                "selector" -> {
                    val stateList: ColorStateList = ColorStateLists.inflate(resources, parser, attrs, theme)
                    // A selector holder has no shader: extra holds the list and count holds its
                    // default color.
                    return Holder(null, stateList, stateList.defaultColor, 10)
                }

                else -> throw XmlPullParserException(
                    "${parser.positionDescription}: unsupported complex color tag $tagName"
                )
            }
            val name = parser.name
            if (name != "gradient") throw XmlPullParserException(
                "${parser.positionDescription}: invalid gradient color tag $name"
            )
            val pathline1 = TypedArrays.obtainAttributes(resources, theme, attrs,
                GradientStyleables.GRADIENT_COLOR)
            // Each attribute is read only when it is present in the android namespace; absent ones
            // stay 0.
            val hasValue =
                parser.getAttributeValue("http://schemas.android.com/apk/res/android",
                    "startX")
            val centerX = if (hasValue != null) pathline1.getFloat(8, 0.0f) else 0.0f
            val hasValue2 =
                parser.getAttributeValue("http://schemas.android.com/apk/res/android",
                    "startY")
            val centerY = if (hasValue2 != null) pathline1.getFloat(9, 0.0f) else 0.0f
            val hasValue3 =
                parser.getAttributeValue("http://schemas.android.com/apk/res/android", "endX")
            val endX = if (hasValue3 != null) pathline1.getFloat(10, 0.0f) else 0.0f
            val hasValue4 =
                parser.getAttributeValue("http://schemas.android.com/apk/res/android", "endY")
            val endY = if (hasValue4 != null) pathline1.getFloat(11, 0.0f) else 0.0f
            val hasValue5 =
                parser.getAttributeValue("http://schemas.android.com/apk/res/android",
                    "centerX")
            val centerX2 = if (hasValue5 != null) pathline1.getFloat(3, 0.0f) else 0.0f
            val hasValue6 =
                parser.getAttributeValue("http://schemas.android.com/apk/res/android",
                    "centerY")
            val centerY2 = if (hasValue6 != null) pathline1.getFloat(4, 0.0f) else 0.0f
            val hasValue7 = parser.getAttributeValue("http://schemas.android.com/apk/res/android",
                "type")
            val type2: Int = if (hasValue7 != null) pathline1.getInt(2, 0) else 0
            val hasValue8 =
                parser.getAttributeValue("http://schemas.android.com/apk/res/android",
                    "startColor")
            if (hasValue8 != null) {
                startColor = pathline1.getColor(0, 0)
            }
            val hasValue9 =
                parser.getAttributeValue("http://schemas.android.com/apk/res/android",
                    "centerColor")
            val hasCenterColor = hasValue9 != null
            val hasValue10 =
                parser.getAttributeValue("http://schemas.android.com/apk/res/android",
                    "centerColor")
            if (hasValue10 != null) {
                centerColor = pathline1.getColor(7, 0)
            }
            val hasValue11 =
                parser.getAttributeValue("http://schemas.android.com/apk/res/android",
                    "endColor")
            if (hasValue11 != null) {
                color = pathline1.getColor(1, 0)
            }
            val hasValue12 =
                parser.getAttributeValue("http://schemas.android.com/apk/res/android",
                    "tileMode")
            val tileMode: Int = if (hasValue12 != null) pathline1.getInt(6, 0) else 0
            val hasValue13 = parser.getAttributeValue("http://schemas.android.com/apk/res/android",
                "gradientRadius")
            val radius2: Float
            if (hasValue13 != null) {
                radius = pathline1.getFloat(5, 0.0f)
                radius2 = radius
            } else {
                radius2 = 0.0f
            }
            pathline1.recycle()
            val innerDepth = parser.depth + 1
            val offsetList = ArrayList<Float>(20)
            val colorList = ArrayList<Int>(20)
            while (true) {
                type = parser.next()
                if (type == 1) break
                val depth = parser.depth
                // Stops at the end of the document or at the end tag that closes the gradient.
                // Only direct <item> children are read.
                if (depth < innerDepth && type == 3) break
                if (type == 2 && depth <= innerDepth && parser.name == "item") {
                    val array = TypedArrays.obtainAttributes(resources, theme, attrs,
                        GradientStyleables.GRADIENT_COLOR_ITEM)
                    val hasColor = array.hasValue(0)
                    val hasOffset = array.hasValue(1)
                    if (!hasColor || !hasOffset) throw XmlPullParserException(
                        "${parser.positionDescription}: <item> tag requires a 'color' attribute and a 'offset' attribute!"
                    )
                    val itemColor = array.getColor(0, 0)
                    val offset = array.getFloat(1, 0.0f)
                    array.recycle()
                    colorList.add(itemColor)
                    offsetList.add(offset)
                }
            }
            // Items, when present, replace the start, center and end colors. Without items, the
            // stops are 0 and 1, or 0, 0.5 and 1 when centerColor is set.
            val colorGradient = if (colorList.size > 0) {
                val n = colorList.size
                val colorArray = IntArray(n)
                val offsetArray = FloatArray(n)
                val stops = ColorStops().apply { colors = colorArray; offsets = offsetArray
                }
                for (i in 0 until n) {
                    colorArray[i] = colorList[i]
                    offsetArray[i] = offsetList[i]
                }
                stops
            } else {
                if (!hasCenterColor)
                    ColorStops().apply { colors = intArrayOf(startColor, color); offsets = floatArrayOf(0.0f, 1.0f) }
                else
                    ColorStops().apply { colors = intArrayOf(startColor,
                        centerColor,
                        color); offsets = floatArrayOf(0.0f, 0.5f, 1.0f) }
            }
            // 1 maps to REPEAT and 2 to MIRROR; any other value clamps.
            val tileMode2 = when (tileMode) {
                1 -> Shader.TileMode.REPEAT
                2 -> Shader.TileMode.MIRROR
                else -> Shader.TileMode.CLAMP
            }
            val shader: Shader
            when (type2) {
                1 -> {
                    // A radial gradient needs a positive radius. An absent gradientRadius counts
                    // as 0 and throws.
                    if (radius2 <= 0.0f) throw XmlPullParserException(
                        "<gradient> tag requires 'gradientRadius' attribute with radial type"
                    )
                    shader = RadialGradient(centerX2, centerY2, radius2,
                        colorGradient.colors as IntArray, colorGradient.offsets as FloatArray, tileMode2)
                }
                2 -> {
                    // Sweep gradients ignore tileMode.
                    shader = SweepGradient(centerX2, centerY2, colorGradient.colors as IntArray, colorGradient.offsets as FloatArray)
                }
                else -> {
                    shader = LinearGradient(centerX,
                        centerY, endX,
                        endY,
                        colorGradient.colors as IntArray, colorGradient.offsets as FloatArray, tileMode2)
                }
            }
            return Holder(shader, null, 0, 10)
        }

        @JvmStatic
        fun addEntry(
            holder: Holder,
            key: Int,
            x1: Int,
            y1: Int,
            x2: Int,
            y2: Int,
            parentKey: Int,
            bit61: Boolean,
            bit62: Boolean,
            bit63: Boolean,
            mask: Int
        ) {
            // Mask bit 0x20 drops the parent, so insertEntry skips the search and stores 0x1ffffff
            // as the parent field. A searchFrom of -1 starts any search at the previous entry.
            holder.insertEntry(key,
                x1,
                y1,
                x2,
                y2,
                if ((mask and 0x20) != 0) -1 else parentKey,
                bit61,
                bit62,
                bit63,
                -1)
        }
    }

    override fun toString(): String {
        return when (kind) {
            6 -> StringBuilder().run {
                // Any protocol other than HTTP_1_0 prints as HTTP/1.1, giving output like
                // "HTTP/1.1 200 OK".
                append(
                    if (value == HttpProtocol.HTTP_1_0) "HTTP/1.0" else "HTTP/1.1"
                )
                append(' ').append(count).append(' ').append(extra as String?)
            }.toString()

            14 -> toPathString()
            else -> super.toString()
        }
    }
}
