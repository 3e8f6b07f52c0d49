package app.reporting

import action.ViewActionListener
import com.pelnetec.talnenia.ui.read.ReaderRecovery
import com.pelnetec.talnenia.ui.store.NewBookListActivity
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import speech.SpeechTtsCloudStats
import event.EventSinkHolder
import model.UiEvent
import popup.PopupItemListener
import app.shelf.HomeBookShelfFragment as BookshelfFragment
import app.shelf.ShelfSelectionListener
import store.EventSink
import app.store.LanguageEntity
import android.view.animation.AnimationUtils
import com.pelnetec.talnenia.R
import android.view.View
import app.analytics.RestoreAction
import logging.LogCategory
import logging.LogLevel
import logging.Logger
import redeem.AlreadyOwned
import redeem.NetworkError
import redeem.NotExist
import app.sync3.SystemError
import redeem.Used
import report.RedeemReportDetails
import result.RedeemError
import android.content.res.Resources
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import av.u0_2
import app.ui.h2_2
import com.google.android.gms.internal.measurement.e4_2
import com.google.android.material.appbar.AppBarLayout
import app.config.r1_2
import io.sentry.exception.ExceptionMechanismException
import io.sentry.protocol.Mechanism
import io.sentry.protocol.SentryException
import io.sentry.protocol.SentryStackFrame
import io.sentry.protocol.SentryStackTrace
import java.nio.charset.Charset
import java.util.ArrayDeque
import java.util.Locale
import java.util.Objects
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONException
import org.json.JSONObject
import t4.c2_2

// Header before the move: class TaskHandler : o.i_2, com.google.android.material.button.c_2, j9.e_2,
//     ShelfSelectionListener, e0.b_2, t4.w_2, EventSink,
//     PopupItemListener, ViewActionListener, hb.a_2, ib.k_2

/** Members of TaskHandler that nothing in the app builds or calls; moved out unchanged: they need Ktor content
 * negotiation, kotlin-metadata, Firebase Crashlytics settings, Glide (pool, transcoder), zxing decoder, appcompat
 * ActionMenuView, Compose fling, CoordinatorLayout/AppBarLayout insets and Sentry internals; the redeem-result logging needs redeem/logging classes that exist nowhere. */
private class TaskHandlerPending {
    private val kind: Int
    private val target: Any?

    constructor(marker: hs.c_2, format: lx.l) {
        kind = 26
        target = format
    }

    constructor(typeTable: av.a1_2) {
        kind = 9
        var types: List<u0_2> = typeTable.c
        // Types from the first nullable index on are rebuilt as nullable
        if ((typeTable.b and 1) == 1) {
            val firstNullable = typeTable.d
            types = typeTable.c.mapIndexed { index, type ->
                if (index >= firstNullable) {
                    val builder = u0_2.p(type)
                    builder.d = builder.d or 2
                    builder.f = true
                    val built = builder.e()
                    // A rebuilt type that is not initialized aborts the whole constructor.
                    if (!built.isInitialized()) {
                        throw a3.e_2(8)
                    }
                    built
                } else {
                    type
                }
            }
        }
        target = types
    }

    @Throws(JSONException::class)
    fun parseSettings(json: JSONObject): eh.c_2 {
        val version = json.getInt("settings_version")
        val transform: eh.e_2
        // Only settings version 3 gets n10.c_2. Any other version is logged and parsed with the
        // fallback transform.
        if (version != 3) {
            io.sentry.android.core.AppLog.error(
                "FirebaseCrashlytics",
                "Could not determine SettingsJsonTransform for settings version " + version +
                    ". Using default settings values.",
                null
            )
            transform = io.sentry.hints.i_2(6)
        } else {
            transform = n10.c_2(6)
        }
        return transform.e(target as wg.x_2, json)
    }

    /**
     * ArrayDeque is not thread-safe, so releases are serialized. Fields b and c are cleared before
     * the item is pooled again.
     */
    @Synchronized
    fun release(item: ra.c_2) {
        item.b = null
        item.c = null
        @Suppress("UNCHECKED_CAST")
        (target as ArrayDeque<ra.c_2>).offer(item)
    }

    suspend fun writeContent(request: hs.d_2): Any? {
        // An lx.j_2 from either call leaves encoded null and leads to the fallback. encodeContent
        // itself never returns null.
        val encoded = try {
            request.c = e4_2.t(request.e as ns.a_2, ((target as lx.l) as qx.c_2).b)
            encodeContent(request)
        } catch (e: lx.j_2) {
            null
        }
        if (encoded != null) {
            return encoded
        }
        // Fall back to a serializer guessed from the value itself
        request.c = e4_2.p(request.b, ((target as lx.l) as qx.c_2).b)
        return encodeContent(request)
    }

    fun encodeContent(request: hs.d_2?): es.i_2 {
        if (request == null) {
            error("parameters type is " + request!!::class.simpleName + ", but expected " + hs.d_2::class.simpleName)
        }
        val serializer = request.c as kotlinx.serialization.KSerializer<Any?>
        val format = request.d as lx.l?
        val value = request.b
        var contentType = request.g as cs.h_2
        val charset = request.f as Charset
        if (format !is lx.l) {
            error("Unsupported format $format")
        }
        val text = (format as qx.c_2).c(serializer, value)
        // A charset parameter is added to every type except application/json. Example: text/plain
        // and application/xml both get one.
        if (contentType.d.lowercase(Locale.ROOT) == "application") {
            if (contentType.e.lowercase(Locale.ROOT) != "json") {
                contentType = contentType.M("charset", ps.a_2.d(charset))
            }
        } else {
            contentType = contentType.M("charset", ps.a_2.d(charset))
        }
        return es.i_2(text, contentType)
    }

    override fun b(toTranscode: va.f0_2?, options: ta.j_2): va.f0_2? {
        val resources = target as Resources
        if (toTranscode == null) {
            return null
        }
        return cb.d_2(resources, toTranscode)
    }

    fun decodeParsed(parser: ay.d_2, hints: Map<*, *>?): dy.f_2 {
        val version = parser.r()
        val ecLevel = parser.q().a
        val formatInfo = parser.q()
        val readVersion = parser.r()
        val dataMask = gj.b_2.values()[formatInfo.b]
        val bitMatrix = parser.c as pi.b_2
        val dimension = bitMatrix.b
        dataMask.unmaskBitMatrix(bitMatrix, dimension)

        // Mark the function patterns so they are skipped while reading codewords
        val base = readVersion.a * 4
        // The symbol side is 4 * a + 17. Example: a = 1 gives base 4, size 21 and farEdge 13.
        val size = base + 17
        val totalCodewords = readVersion.d
        val functionPattern = pi.b_2(size, size)
        functionPattern.i(0, 0, 9, 9)
        val farEdge = base + 9
        functionPattern.i(farEdge, 0, 8, 9)
        functionPattern.i(0, farEdge, 9, 8)
        val centers = readVersion.b
        val centerCount = centers.size
        for (x in 0 until centerCount) {
            val top = centers[x] - 2
            for (y in 0 until centerCount) {
                // This skips the three corner combinations (first/first, first/last, last/first).
                // Those land on the regions already marked at the top-left, top-right and
                // bottom-left.
                if ((x != 0 || y != 0 && y != centerCount - 1) && (x != centerCount - 1 || y != 0)) {
                    functionPattern.i(centers[y] - 2, top, 5, 5)
                }
            }
        }
        // These mark row and column 6 between the corner regions, which are base cells long.
        functionPattern.i(6, 9, 1, base)
        functionPattern.i(9, 6, base, 1)
        // Only when a is above 6 are the two extra 3x6 and 6x3 areas marked.
        if (readVersion.a > 6) {
            val versionInfoEdge = base + 6
            functionPattern.i(versionInfoEdge, 0, 3, 6)
            functionPattern.i(0, versionInfoEdge, 6, 3)
        }

        // Read codewords in column pairs, alternating upwards and downwards
        val codewords = ByteArray(totalCodewords)
        // dimension - 1 is both the starting column and the last row index, since the matrix is
        // square.
        var column = dimension - 1
        val lastRow = column
        var readingUp = true
        var codewordCount = 0
        var bitsRead = 0
        var currentByte = 0
        while (column > 0) {
            // Column 6 is fully marked, so it is skipped. This keeps the pairs aligned as (5,4),
            // (3,2), (1,0).
            if (column == 6) {
                column--
            }
            for (step in 0 until dimension) {
                val row = if (readingUp) lastRow - step else step
                for (offset in 0 until 2) {
                    val x = column - offset
                    if (!functionPattern.b(x, row)) {
                        bitsRead++
                        currentByte = currentByte shl 1
                        if (bitMatrix.b(x, row)) {
                            currentByte = currentByte or 1
                        }
                        if (bitsRead == 8) {
                            codewords[codewordCount] = currentByte.toByte()
                            codewordCount++
                            bitsRead = 0
                            currentByte = 0
                        }
                    }
                }
            }
            readingUp = !readingUp
            column -= 2
        }
        // The bits must fill exactly totalCodewords bytes, or this is a format error.
        if (codewordCount != totalCodewords) {
            throw li.f_2.a()
        }
        // The two version reads must agree on the codeword count.
        if (totalCodewords != version.d) {
            throw IllegalArgumentException()
        }

        // Split the codewords into error correction blocks
        val ecBlocks = version.c[ecLevel.ordinal]
        @Suppress("UNCHECKED_CAST")
        val blockGroups = ecBlocks.c as Array<h2_2>
        val ecPerBlock = ecBlocks.b
        var totalBlocks = 0
        for (group in blockGroups) {
            totalBlocks += group.b
        }
        val blocks = arrayOfNulls<gj.a_2>(totalBlocks)
        var blockCount = 0
        for (group in blockGroups) {
            var index = 0
            while (index < group.b) {
                val dataCount = group.c
                val blockBytes = ByteArray(ecPerBlock + dataCount)
                blocks[blockCount] = gj.a_2(dataCount, blockBytes)
                index++
                blockCount++
            }
        }
        val shorterLength = blocks[0]!!.b.size
        var longerStart = totalBlocks - 1
        while (longerStart >= 0 && blocks[longerStart]!!.b.size != shorterLength) {
            longerStart--
        }
        longerStart++
        var position = shorterLength - ecPerBlock
        var rawOffset = 0
        // Interleaved data is read one byte per block per round. In the example, 15 rounds over 4
        // blocks use 60 codewords.
        for (i in 0 until position) {
            var blockIndex = 0
            while (blockIndex < blockCount) {
                blocks[blockIndex]!!.b[i] = codewords[rawOffset]
                blockIndex++
                rawOffset++
            }
        }
        // Only the longer blocks have a data byte at index position, so they take the next bytes
        // alone. In the example that is 2 bytes, at index 15 of blocks 2 and 3.
        var longerIndex = longerStart
        while (longerIndex < blockCount) {
            blocks[longerIndex]!!.b[position] = codewords[rawOffset]
            longerIndex++
            rawOffset++
        }
        var fnc1First = false
        val maxLength = blocks[0]!!.b.size
        // The error-correction bytes follow, with longer blocks shifted one slot right. In the
        // example, 18 rounds of 4 use 72 bytes, for 60 + 2 + 72 = 134 = 2*33 + 2*34.
        while (position < maxLength) {
            var blockIndex = 0
            while (blockIndex < blockCount) {
                // This local shadows the target property only inside this loop. The cast in the
                // correction loop below still reads the property.
                val target = if (blockIndex < longerStart) position else position + 1
                blocks[blockIndex]!!.b[target] = codewords[rawOffset]
                blockIndex++
                rawOffset++
            }
            position++
        }

        // Correct errors and collect the data bytes of every block
        var totalDataBytes = 0
        for (i in 0 until totalBlocks) {
            totalDataBytes += blocks[i]!!.a
        }
        val resultBytes = ByteArray(totalDataBytes)
        var errorsCorrected = 0
        var resultOffset = 0
        for (i in 0 until totalBlocks) {
            val block = blocks[i]!!
            val blockBytes = block.b
            val dataCount = block.a
            val blockLength = blockBytes.size
            val codewordInts = IntArray(blockLength)
            for (k in 0 until blockLength) {
                // The mask with 0xff keeps byte values in 0..255, not -128..127.
                codewordInts[k] = blockBytes[k].toInt() and 0xff
            }
            val corrected = try {
                (target as ip.m).f(codewordInts, blockBytes.size - dataCount)
            } catch (e: ri.c_2) {
                throw li.c_2.a()
            }
            for (k in 0 until dataCount) {
                blockBytes[k] = codewordInts[k].toByte()
            }
            errorsCorrected += corrected
            var k = 0
            while (k < dataCount) {
                resultBytes[resultOffset] = blockBytes[k]
                k++
                resultOffset++
            }
        }

        // Parse the bit stream segment by segment
        val bits = pb.b_2(resultBytes)
        val text = StringBuilder(50)
        val byteSegments = ArrayList<ByteArray>(1)
        var symbolSequence = -1
        var parityData = -1
        var fnc1Second = false
        var fc1InEffect = false
        var currentCharacterSetECI: com.google.zxing.common.CharacterSetECI? = null
        try {
            do {
                // Fewer than 4 bits left is treated as the end of the stream.
                val mode = if (bits.a() < 4) com.google.zxing.qrcode.decoder.Mode.TERMINATOR else com.google.zxing.qrcode.decoder.Mode.forBits(bits.b(4))
                when (mode) {
                    com.google.zxing.qrcode.decoder.Mode.TERMINATOR -> {}
                    com.google.zxing.qrcode.decoder.Mode.FNC1_FIRST_POSITION -> {
                        fc1InEffect = true
                        fnc1First = true
                    }
                    com.google.zxing.qrcode.decoder.Mode.FNC1_SECOND_POSITION -> {
                        fnc1Second = true
                        fc1InEffect = true
                    }
                    com.google.zxing.qrcode.decoder.Mode.STRUCTURED_APPEND -> {
                        if (bits.a() < 16) {
                            throw li.f_2.a()
                        }
                        symbolSequence = bits.b(8)
                        parityData = bits.b(8)
                    }
                    com.google.zxing.qrcode.decoder.Mode.ECI -> {
                        val firstByte = bits.b(8)
                        val eciValue: Int
                        // The ECI value takes 1, 2 or 3 bytes, selected by the leading bits 0, 10
                        // or 110. Example: 0x83 then 0x10 gives (0x03 shl 8) or 0x10 = 784.
                        if ((firstByte and 0x80) == 0) {
                            eciValue = firstByte and 0x7f
                        } else if ((firstByte and 0xc0) == 128) {
                            eciValue = bits.b(8) or ((firstByte and 0x3f) shl 8)
                        } else {
                            if ((firstByte and 0xe0) != 192) {
                                throw li.f_2.a()
                            }
                            eciValue = ((firstByte and 0x1f) shl 16) or bits.b(16)
                        }
                        currentCharacterSetECI = com.google.zxing.common.CharacterSetECI.getCharacterSetECIByValue(eciValue)
                        if (currentCharacterSetECI == null) {
                            throw li.f_2.a()
                        }
                    }
                    com.google.zxing.qrcode.decoder.Mode.HANZI -> {
                        val subset = bits.b(4)
                        val countHanzi = bits.b(mode.getCharacterCountBits(version))
                        if (subset == 1) {
                            gj.d_2.c(bits, text, countHanzi)
                        }
                    }
                    else -> {
                        val count = bits.b(mode.getCharacterCountBits(version))
                        when (mode) {
                            com.google.zxing.qrcode.decoder.Mode.NUMERIC -> gj.d_2.e(bits, text, count)
                            com.google.zxing.qrcode.decoder.Mode.ALPHANUMERIC -> gj.d_2.a(bits, text, count, fc1InEffect)
                            com.google.zxing.qrcode.decoder.Mode.BYTE -> gj.d_2.b(bits, text, count, currentCharacterSetECI, byteSegments, hints)
                            com.google.zxing.qrcode.decoder.Mode.KANJI -> gj.d_2.d(bits, text, count)
                            else -> throw li.f_2.a()
                        }
                    }
                }
            } while (mode != com.google.zxing.qrcode.decoder.Mode.TERMINATOR)
        } catch (e: IllegalArgumentException) {
            throw li.f_2.a()
        }
        // The base is 1, plus 2 for FNC1 first or 4 for FNC1 second, plus 1 when an ECI was seen.
        // FNC1 first wins if both are set.
        val symbologyModifier = if (currentCharacterSetECI != null) {
            if (fnc1First) 4 else if (fnc1Second) 6 else 2
        } else {
            if (fnc1First) 3 else if (fnc1Second) 5 else 1
        }
        val decodedText = text.toString()
        val segments = if (byteSegments.isEmpty()) null else byteSegments
        val ecLevelName = ecLevel.toString()
        val decoded = dy.f_2(resultBytes, decodedText, segments, ecLevelName, symbolSequence, parityData, symbologyModifier)
        decoded.h = errorsCorrected
        return decoded
    }

    override fun h(menu: o.k_2, item: MenuItem): Boolean {
        val listener = (target as ActionMenuView).A
        if (listener != null) {
            val toolbar = (listener as ai.b_2).b as Toolbar
            val handled: Boolean
            // The toolbar's own handler gets the item first, and its listener is consulted only if
            // that does not handle it.
            if (toolbar.G.a(item)) {
                handled = true
            } else {
                val toolbarListener = toolbar.I
                handled = if (toolbarListener != null) {
                    ((toolbarListener as ip.q_2).b as k.f0_2).b.onMenuItemSelected(0, item)
                } else {
                    false
                }
            }
            if (handled) {
                return true
            }
        }
        return false
    }

    fun decode(bits: pi.b_2, hints: Map<*, *>?): dy.f_2 {
        val parser = ay.d_2(bits)
        var formatError: li.f_2? = null
        var checksumError: li.c_2? = null
        // The first attempt's error is kept because the mirrored retry may fail too, and then that
        // first error is rethrown.
        try {
            return decodeParsed(parser, hints)
        } catch (e: li.f_2) {
            formatError = e
        } catch (e: li.c_2) {
            checksumError = e
        }
        // Retry with the matrix mirrored along its diagonal
        try {
            parser.s()
            parser.d = null
            parser.e = null
            parser.b = true
            parser.r()
            parser.q()
            val matrix = parser.c as pi.b_2
            var x = 0
            while (x < matrix.a) {
                val next = x + 1
                // y starts at x + 1, so each off-diagonal pair is visited once and the diagonal is
                // never touched. Only pairs that differ are changed.
                for (y in next until matrix.b) {
                    if (matrix.b(x, y) != matrix.b(y, x)) {
                        matrix.a(y, x)
                        matrix.a(x, y)
                    }
                }
                x = next
            }
            val decoded = decodeParsed(parser, hints)
            decoded.j = gj.h_2()
            return decoded
        } catch (e: li.f_2) {
            // The first attempt threw one of the two, so checksumError is non-null whenever
            // formatError is null. A format error is preferred.
            if (formatError != null) {
                throw formatError
            }
            throw checksumError!!
        } catch (e: li.c_2) {
            if (formatError != null) {
                throw formatError
            }
            throw checksumError!!
        }
    }

    override suspend fun k(scope: r1_2, initialValue: Float, initialVelocity: Float, onFrame: (Float) -> Unit): e0.a_2 {
        return e0.k_2.a(scope, initialValue, z.d_2.b(0.0f, initialVelocity, 28), target as z.u_2, onFrame) as e0.a_2
    }

    override fun onApplyWindowInsets(view: View, insets: c2_2): c2_2 {
        when (kind) {
            15 -> {
                val impl = insets.a
                val layout = target as CoordinatorLayout
                if (!Objects.equals(layout.n, insets)) {
                    layout.n = insets
                    val hasTopInset = insets.d() > 0
                    layout.o = hasTopInset
                    layout.setWillNotDraw(!hasTopInset && layout.background == null)
                    if (!impl.s()) {
                        val childCount = layout.childCount
                        for (i in 0 until childCount) {
                            val child = layout.getChildAt(i)
                            if (child.fitsSystemWindows && (child.layoutParams as f4.e_2).a != null && impl.s()) {
                                break
                            }
                        }
                    }
                    layout.requestLayout()
                }
                return insets
            }
            else -> {
                val appBar = target as AppBarLayout
                // A non-fitting app bar stores null, so repeated insets cause no relayout. The
                // insets are returned unconsumed in both branches.
                val newInsets = if (appBar.fitsSystemWindows) insets else null
                if (!Objects.equals(appBar.g, newInsets)) {
                    appBar.g = newInsets
                    appBar.setWillNotDraw(!(appBar.x != null && appBar.topInset > 0))
                    appBar.requestLayout()
                }
                return insets
            }
        }
    }

    override fun p(menu: o.k_2) {
        (target as ActionMenuView).v?.p(menu)
    }

    @Suppress("UNCHECKED_CAST")
    fun takeAndReset(): eo.l {
        // The swap is atomic, so no update is lost between reading the value and resetting it.
        return (target as AtomicReference<eo.l>).getAndSet(eo.l())
    }

    fun collectExceptions(
        throwable: Throwable?,
        exceptionId: AtomicInteger,
        circularityDetector: HashSet<Throwable>,
        exceptions: ArrayDeque<SentryException>,
        mechanismTypeOverride: String?,
    ) {
        var current = throwable
        var typeOverride = mechanismTypeOverride
        var parentId = exceptionId.get()
        // The identity set stops cause or suppressed cycles, and any throwable already reported is
        // skipped.
        while (current != null && circularityDetector.add(current)) {
            if (typeOverride == null) {
                typeOverride = "chained"
            }
            val thread: Thread
            val snapshot: Boolean
            val mechanism: Mechanism
            // For the wrapper, the mechanism, thread and snapshot flag come from the wrapper, but
            // the wrapped throwable is reported.
            if (current is ExceptionMechanismException) {
                mechanism = current.exceptionMechanism
                val inner = current.throwable
                thread = current.thread
                snapshot = current.isSnapshot
                current = inner
            } else {
                mechanism = Mechanism()
                thread = Thread.currentThread()
                snapshot = false
            }
            // This is true only when isHandled is explicitly false. A null value counts as not
            // false.
            val includeSentryFrames = mechanism.isHandled == false
            val frames = (target as pa.b_2).D(current.stackTrace, includeSentryFrames)
            // addFirst puts each later-visited throwable ahead, so the outermost exception ends up
            // last in the deque.
            exceptions.addFirst(buildSentryException(current, mechanism, thread.id, frames, snapshot))
            // The first throwable gets the override, or "chained" when none is given. Later causes
            // get "chained", and suppressed ones get "suppressed". A type already set is never
            // replaced.
            if (mechanism.type == null) {
                mechanism.type = typeOverride
            }
            // The parent is the id taken before this exception's increment. Example: counter 0
            // means parent 0 and new id 1.
            if (exceptionId.get() >= 0) {
                mechanism.parentId = parentId
            }
            parentId = exceptionId.incrementAndGet()
            mechanism.exceptionId = parentId
            val suppressed = current.suppressed
            if (suppressed != null && suppressed.isNotEmpty()) {
                for (suppressedThrowable in suppressed) {
                    collectExceptions(suppressedThrowable, exceptionId, circularityDetector, exceptions, "suppressed")
                }
            }
            current = current.cause
            typeOverride = null
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun getType(index: Int): u0_2 {
        return (target as List<u0_2>)[index]
    }

        fun buildSentryException(
            throwable: Throwable,
            mechanism: Mechanism?,
            threadId: Long?,
            frames: List<SentryStackFrame>?,
            snapshot: Boolean,
        ): SentryException {
            val exceptionPackage = throwable.javaClass.getPackage()
            var typeName = throwable.javaClass.name
            val exception = SentryException()
            val message = throwable.message
            if (exceptionPackage != null) {
                // The package prefix is removed from the type name. Example:
                // java.lang.IllegalStateException gives type IllegalStateException and module
                // java.lang.
                typeName = typeName.replace(exceptionPackage.name + ".", "")
            }
            val moduleName = exceptionPackage?.name
            // An empty frame list attaches no stack trace at all.
            if (frames != null && frames.isNotEmpty()) {
                val stackTrace = SentryStackTrace(frames)
                if (snapshot) {
                    stackTrace.snapshot = true
                }
                exception.stacktrace = stackTrace
            }
            exception.threadId = threadId
            exception.type = typeName
            exception.mechanism = mechanism
            exception.module = moduleName
            exception.value = message
            return exception
        }
    fun logRedeemResult(event: String, result: RedeemError?, code: String, action: RestoreAction) {
        // A null result is success and logs INFO. NotExist, Used and AlreadyOwned log WARN as
        // EVENT, and network and system errors log WARN as PROBLEM.
        val isProblem = result == NetworkError || result is SystemError
        (target as Logger).log(
            event,
            if (isProblem) LogCategory.PROBLEM else LogCategory.EVENT,
            if (result == null) LogLevel.INFO else LogLevel.WARN,
            details = RedeemReportDetails(action, code, result, isProblem, this),
        )
    }

        fun redeemErrorName(result: RedeemError): String {
            // The when has no else branch, so every new RedeemError subtype must be added here for
            // this to compile.
            return when (result) {
                NotExist -> "not_exist"
                Used -> "used"
                AlreadyOwned -> "already_owned"
                NetworkError -> "network"
                is SystemError -> "system"
            }
        }

    // Branches of when (kind) in constructor(kind: Int) that only served the moved members:
    //         14 -> target = AtomicReference(eo.l())
    //         20 -> target = ip.m(17, ri.a_2.l)
    //         29 -> target = io.sentry.transport.q_2()
}

// Header before H90's move: class TaskHandler : com.google.android.material.button.c_2, j9.e_2,
// ShelfSelectionListener, EventSink,
// PopupItemListener, ViewActionListener, ib.k_2 {
/** More members of TaskHandler that nothing in the app builds or calls (H90); moved out unchanged: no TaskHandler is built
 * for HomeBookShelfFragment (ShelfBookAdapter.selectionListener is never set), NewBookListActivity, a ReaderRecovery or an
 * EventSinkHolder; they need classes that exist nowhere (EventSink, EventSinkHolder, UiEvent, PopupItemListener,
 * ViewActionListener, ReaderRecovery, obfuscated ib.l/ib.k_2/j9.e_2/material c_2) and fragment/activity members of
 * another shape (editMode, setSelectedBooks, editingFlow, productFilter, reload ...). */
private class TaskHandlerPending2 {
    override fun onSelectionChanged(list: ArrayList<*>?) {
        val fragment = target as BookshelfFragment
        // The selection is stored only in edit mode, but the count is always updated. A null list
        // counts as 0.
        if (fragment.shelfAdapter.editMode) {
            fragment.viewModel.setSelectedBooks(list?.toList() ?: emptyList())
        }
        fragment.updateSelectedCount(list?.size ?: 0)
    }

    override fun onLanguageChanged(language: String) {
        (target as EventSinkHolder).sink?.onLanguageChanged(language)
    }

    override fun onEditModeChanged(editing: Boolean) {
        val fragment = target as BookshelfFragment
        val editingFlow = fragment.editingFlow
        val callback = fragment.homeCallback
        // The bottom bar is animated only when a home callback is attached.
        if (callback != null) {
            val activity = callback.b as HomeMainActivity
            if (editing) {
                activity.navigationLayout.visibility = View.GONE
                activity.navigationLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.translate_dialog_move_down))
            } else {
                activity.navigationLayout.visibility = View.VISIBLE
                activity.navigationLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.translate_dialog_move_up))
            }
        }
        if (editing) {
            val editState = fragment.viewModel.editState
            editState.value = editState.value.copy(isEditing = true)
            fragment.updateSelectedCount(fragment.shelfAdapter.books.size)
            editingFlow.value = fragment.editAvailableFlow.value
            onSelectionChanged(null)
            return
        }
        fragment.editBottomBarComposeView.visibility = View.GONE
        editingFlow.value = false
        fragment.allSelectedFlow.value = false
        fragment.viewModel.clearSelection()
    }

    override fun onSelectAllChanged(selected: Boolean) {
        (target as BookshelfFragment).allSelectedFlow.value = selected
    }

    override fun onAction(v: View, str: String, data: Any?) {
        if (str == "Recover") {
            (target as ReaderRecovery).recover()
        }
    }

    override fun onOptionChanged(enabled: Boolean) {
        (target as BookshelfFragment).applyOption(enabled)
    }

    override fun onActionRequested() {
        (target as BookshelfFragment).handleAction()
    }

    override fun onItemSelected(obj: Any, item: Any?, tag: String) {
        val language = item as LanguageEntity
        val activity = target as NewBookListActivity
        activity.productFilter.language = language.language
        activity.languageTextView.text = language.name
        activity.reload(SpeechTtsCloudStats.LANGUAGE)
        activity.languagePopupWindow.dismiss()
    }

    override fun onEvent(event: UiEvent) {
        (target as EventSinkHolder).sink?.onEvent(event)
    }


    override fun toString(): String {
        return when (kind) {
            27 -> super.toString() + "{fragment=" + (target as ib.l) + "}"
            else -> super.toString()
        }
    }
}
