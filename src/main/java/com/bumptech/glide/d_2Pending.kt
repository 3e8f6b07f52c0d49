package com.bumptech.glide

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import app.entity.ApiException
import app.entity.AuthError
import auth.ErrorCode
import auth.SignatureResult
import await.DispatchingFunction2
import cache.TextStyleCache
import callbacks.ScopedCallback
import com.google.android.gms.internal.measurement.k4_2
import app.core3.AppComponent
import composable.ComposableLambda
import concurrency.CoroutineDelays
import concurrency.TaskRunner
import content.StateContent
import contract.ResultContract
import app.serial.Decoder
import app.serial.ElementDecoder
import decoration.DecorationLayout
import decoration.DecorationTemplate
import decoration.DecorationWidth
import decoration.ElementFactory
import kotlinx.serialization.descriptors.SerialDescriptor
import dialog.AlertDialogBuilder
import app.time.format.FormatBuilder
import app.login.DispatchingFunction
import encoding.Codecs
import font.FontResolver
import font.FontWeight
import app.time.format.FormatBuilder
import format.FormatBuilderImpl
import format.AlternativesParsing
import formats.FormatValue
import formats.OptionalFormat
import generated.GeneratedSerialDescriptor
import insets.Insets
import io.ktor.utils.io.y_2
import java.security.SecureRandom
import java.util.UUID
import java.util.stream.Collectors
import java.util.stream.Stream
import javax.crypto.Cipher
import keygen.KeyFactory
import launcher.LauncherHolder
import launcher.LocalRegistryOwner
import launcher.ManagedLauncher
import layout.MeasurePolicy
import layout.RestartBlock
import app.logging.EventLogger as Logger
import app.modifier.Modifier2
import modifier.QueryDriver
import app.contact.AuthClient
import nativeauth.NativeErrors
import node.NodeSetters
import nodes.Element
import app.layout.AbsolutePaddingValues
import app.holder.StateHolder
import platform.UiLocals
import popup.ContentMeasurePolicy
import popup.ContentRestart
import popup.DispatchOrder
import popup.HostEffect
import popup.UuidProvider
import popup.ViewHost
import runtime.ComposeRuntime
import runtime.ComposeStates
import androidx.compose.runtime.Composer
import runtime.Composer2
import runtime.DisposableEffectHolder
import saveable.RememberSaveable
import select.Elements
import select.Evaluator
import select.EvaluatorFilter
import app.callbacks.AnchorInfo
import selection.AnchorProvider
import selection.AuthLogoutResponse
import selection.CrossStatus
import selection.LineIndexProvider
import app.callbacks.OffsetResolver
import app.callbacks.Selection
import app.serialization.Deserializer
import app.serialization.SerializationException
import streams.NodeStreams
import text.LayoutResult
import text.TextStyle
import text.TextStyles
import unit.Density
import unit.DensityImpl
import androidx.compose.ui.unit.LayoutDirection

/**
 * Members of d_2 that nothing in the app calls; moved out unchanged: they need Compose, kotlinx-serialization,
 * jsoup, Readium and activity-compose internals and classes that exist nowhere.
 */
// old header: abstract class d_2 : Decoder, ElementDecoder {
private abstract class d_2Pending : Decoder, ElementDecoder {

    companion object {
        @JvmStatic
        fun encodeChar(o: FormatBuilder, c1: Char) {
            o.appendLiteral(c1.toString())
        }

        @JvmStatic
        fun computeRectInDp(a2: Insets, t: Composer2): AbsolutePaddingValues {
            val density: Density = t.consume(UiLocals.LocalDensity) as Density
            val layoutDirection: LayoutDirection = t.consume(UiLocals.LocalLayoutDirection) as LayoutDirection
            // Left and right depend on layoutDirection, so the result is absolute padding in dp.
            val f1 = density.toDp(a2.getTop(density))
            val f2 = density.toDp(a2.getLeft(density, layoutDirection))
            val f4 = density.toDp(a2.getBottom(density))
            val f5 = density.toDp(a2.getRight(density, layoutDirection))
            return AbsolutePaddingValues(f1, f2, f4, f5)
        }

        @JvmStatic
        suspend fun withTimeoutOrCancel(r: TaskRunner?, function: (Any) -> Unit): Any? {
            // The job is cancelled in finally on every exit, including timeout, failure and the
            // early cancellation throw.
            val job = CoroutineDelays.newJob()
            try {
                // Checked before function runs, so nothing is started for an already cancelled
                // runner.
                if (r != null && r.isCancelled) {
                    throw ApiException(NativeErrors.create(ErrorCode.AppCancelled, ""))
                }
                function.invoke(DispatchingFunction(28, job))
                val block = DispatchingFunction2(r, job, null, 28)
                // 60000 ms is a 60-second limit on the whole wait.
                return CoroutineDelays.withTimeout(60000L, block)
            } finally {
                job.cancel(null)
            }
        }

        @JvmStatic
        fun getFlagsValue(s1: FontWeight, i1: Int): Int {
            // Flags combine as bits: bold 1, italic 2, both 3. Bold means any weight at or above
            // BOLD, and italic only i1 == 1.
            val bold = s1.compareTo(FontWeight.BOLD) >= 0
            val italic = i1 == 1
            if (italic && bold) {
                return 3
            }
            if (bold) {
                return 1
            }
            if (italic) {
                return 2
            }
            return 0
        }

        @JvmStatic
        fun encodeNamedValue(o: FormatBuilder, s1: String, function: (FormatBuilderImpl) -> Unit) {
            if (o !is FormatBuilderImpl) {
                throw IllegalStateException("impossible")
            }
            val b: FormatBuilderImpl = o
            val formats = b.formats
            val builder = b.newBuilder()
            function.invoke(builder)
            val builderFormats = builder.formats
            val value = FormatValue(builderFormats.items)
            formats.add(OptionalFormat(s1, value))
        }

        @JvmStatic
        suspend fun awaitNativeSignature(a2: AuthClient, b1: String, s1: String, w: AuthError, bs: ByteArray): SignatureResult {
            try {
                // A null runner skips the pre-start cancellation check.
                return withTimeoutOrCancel(null, ScopedCallback(a2, b1, s1, w, bs)) as SignatureResult
            } finally {
                // Release is always attempted. Its failure is only logged by exception class name,
                // so the signing result or the original exception still propagates.
                val error = runCatching { a2.release(b1) }.exceptionOrNull()
                if (error != null) {
                    Logger.warn("\u539f\u751f\u7b7e\u540d\u6e05\u7406\u5931\u8d25 type=" + error::class.simpleName, "AuthNativeAwait")
                }
            }
        }

        @JvmStatic
        fun ComposeViewHost(function: () -> Unit, t: DispatchOrder, j: ComposableLambda, o: Composer, i1: Int) {
            val composer2 = o as Composer2
            composer2.startRestartGroup(826668973)
            // Each parameter owns a 3-bit slot in i1. A zero slot means the caller gave no hint,
            // so the value is compared here and the slot gets "changed" (4, 32, 256) or "same" (2,
            // 16, 128).
            var i2 = if ((i1 and 6) == 0) {
                (if (composer2.changedInstance(function)) 4 else 2) or i1
            } else {
                i1
            }
            if ((i1 and 48) == 0) {
                i2 = i2 or (if (composer2.changed(t)) 32 else 16)
            }
            val i3 = if ((i1 and 384) == 0) i2 or (if (composer2.changedInstance(j)) 256 else 128) else i2
            // Skipping is allowed only when every slot says "same" and bit 0 is clear: 2|16|128 =
            // 146. Any "changed" parameter breaks the equality.
            if (composer2.skipping(i3 and 1, (i3 and 147) != 146)) {
                val view: View = composer2.consume(AndroidCompositionLocals_androidKt.f) as View
                val density: Density = composer2.consume(UiLocals.LocalDensity) as Density
                val layoutDirection: LayoutDirection = composer2.consume(UiLocals.LocalLayoutDirection) as LayoutDirection
                val parentContext = ComposeStates.rememberCompositionContext(composer2)
                val currentContent = ComposeStates.rememberUpdatedState(j, composer2)
                // Remembered slots are read back in the order they were written. Keep the order
                // uuid factory, host, dispose effect, update, or each slot will be cast to the
                // wrong type.
                var uuidFactory = composer2.rememberedValue()
                val empty = ComposeRuntime.empty
                if (uuidFactory === empty) {
                    uuidFactory = UuidProvider.DEFAULT
                    composer2.updateRememberedValue(uuidFactory)
                }
                // The UUID survives recreation, so a rebuilt host keeps the same id.
                val uuid = RememberSaveable.rememberSaveable(arrayOfNulls<Any>(0), uuidFactory as () -> Any?, composer2) as UUID
                // A new host is built only when the view or density changes. Changes to the
                // callback, t or layoutDirection reach the existing host through the side effect
                // below, so its composition survives them.
                val hostChanged = composer2.changed(view) or composer2.changed(density)
                var rememberedHost = composer2.rememberedValue()
                if (hostChanged || rememberedHost === empty) {
                    val newHost = ViewHost(function, t, view, layoutDirection, density, uuid)
                    val content = StateContent(10, currentContent)
                    val composable = ComposableLambda(content, 346960332, true)
                    val hostView = newHost.view
                    hostView.setParentCompositionContext(parentContext)
                    hostView.content.value = composable
                    hostView.shouldCreateCompositionOnAttach = true
                    if (parentContext == null && !hostView.isAttachedToWindow) {
                        throw IllegalStateException("createComposition requires either a parent reference or the View to be attachedto a window. Attach the View or call setParentCompositionReference.")
                    }
                    hostView.createComposition()
                    composer2.updateRememberedValue(newHost)
                    rememberedHost = newHost
                }
                val host = rememberedHost as ViewHost
                val disposeChanged = composer2.changedInstance(host)
                var rememberedDispose = composer2.rememberedValue()
                if (disposeChanged || rememberedDispose === empty) {
                    rememberedDispose = HostEffect(host, 0)
                    composer2.updateRememberedValue(rememberedDispose)
                }
                // Keyed on the host, so replacing the host disposes the effect built for the old
                // one.
                ComposeStates.disposableEffect(host, rememberedDispose as (Any?) -> Any?, composer2)
                // (i3 and 14) == 4 and (i3 and 112) == 32 mean the caller flagged function or t as
                // changed.
                val updateChanged = composer2.changedInstance(host) or ((i3 and 14) == 4) or
                    ((i3 and 112) == 32) or composer2.changedInt(layoutDirection.ordinal)
                var rememberedUpdate = composer2.rememberedValue()
                if (updateChanged || rememberedUpdate === empty) {
                    val update = androidx.fragment.app.o_2(host, function, t, layoutDirection, 1)
                    composer2.updateRememberedValue(update)
                    rememberedUpdate = update
                }
                ComposeStates.sideEffect(rememberedUpdate as () -> Unit, composer2)
            } else {
                composer2.skipToGroupEnd()
            }
            val endRestartGroup = composer2.endRestartGroup()
            if (endRestartGroup != null) {
                // The restart scope re-runs with the original i1, not the computed flags.
                endRestartGroup.updateScope = RestartBlock(function, t, j, i1, 1)
            }
        }

        @JvmStatic
        fun ComposeContent(q: QueryDriver, function: (Composer, Int) -> Unit, o: Composer, i1: Int) {
            val composer2 = o as Composer2
            composer2.startRestartGroup(1090521195)
            var i2 = if ((i1 and 6) == 0) {
                (if (composer2.changed(q)) 4 else 2) or i1
            } else {
                i1
            }
            if ((i1 and 48) == 0) {
                i2 = i2 or (if (composer2.changedInstance(function)) 32 else 16)
            }
            // Same rule for two parameters: 2|16 = 18 means both unchanged.
            if (composer2.skipping(i2 and 1, (i2 and 19) != 18)) {
                var rememberedValue = composer2.rememberedValue()
                if (rememberedValue === ComposeRuntime.empty) {
                    rememberedValue = ContentMeasurePolicy.INSTANCE
                    composer2.updateRememberedValue(rememberedValue)
                }
                val measurePolicy = rememberedValue as MeasurePolicy
                val currentCompositeKeyHash: Int = composer2.compositionId.hashCode()
                val applier = composer2.currentApplier()
                val composedModifier = Modifier2.materialize(composer2, q)
                val nodeFactory = NodeSetters.create
                // Moves the content lambda's changed slot (bits 4-6 of i2) down to bits 1-3, which
                // is what the invoke below passes on. E.g. a changed function sets 32 in i2, and
                // (32 shr 3) and 14 gives 4.
                val i3 = ((((i2 shl 3) and 112) or (((i2 shr 3) and 14) or 384)) shl 6 and 896) or 6
                // Order matters: the node is created or reused, its setters run, the content is
                // emitted into it, and only then is it closed.
                composer2.startReusableNode()
                if (composer2.inserting) {
                    composer2.createNode(nodeFactory)
                } else {
                    composer2.useNode()
                }
                ComposeStates.update(composer2, measurePolicy, NodeSetters.setMeasurePolicy)
                ComposeStates.update(composer2, applier, NodeSetters.setCompositionLocalMap)
                ComposeStates.updateInt(composer2, currentCompositeKeyHash, NodeSetters.setCompositeKeyHash)
                ComposeStates.initialize(composer2, NodeSetters.onAttach)
                ComposeStates.update(composer2, composedModifier, NodeSetters.setModifier)
                function.invoke(composer2, (i3 shr 6) and 14)
                composer2.endNode(true)
            } else {
                composer2.skipToGroupEnd()
            }
            val endRestartGroup = composer2.endRestartGroup()
            if (endRestartGroup != null) {
                endRestartGroup.updateScope = ContentRestart(q, function, i1)
            }
        }

        @JvmStatic
        fun getSelectionHandleInfo(k4: k4_2, k: OffsetResolver): Selection {
            val direction = k4.l()
            val c0 = k4.d as AuthLogoutResponse
            val b = direction == CrossStatus.CROSSED
            return Selection(getOffsetForHandle(c0, b, true, k), getOffsetForHandle(c0, b, false, k), b)
        }

        @JvmStatic
        fun addSuppressedAndThrow(e1: Throwable) {
            var copy: Throwable? = null
            try {
                copy = y_2.b(e1, e1)
            } catch (e3: Throwable) {
                // a failed copy falls back to the original throwable
            }
            throw copy ?: e1
        }

        @JvmStatic
        fun coerceOffset(k4: k4_2, c0: AuthLogoutResponse, e0: AnchorInfo): AnchorInfo {
            val rawEnd: Int = c0.endOffset
            val rawStart: Int = c0.startOffset
            val isStartHandle = k4.b
            val current = if (isStartHandle) rawStart else rawEnd
            val layoutResult = c0.layoutResult as LayoutResult
            val previous = c0.previousOffset
            val currentLine = lazy(LazyThreadSafetyMode.NONE, LineIndexProvider(c0, current, 0))
            val other = if (isStartHandle) rawEnd else rawStart
            val anchor = lazy(LazyThreadSafetyMode.NONE, AnchorProvider(c0, current, other, k4, currentLine))
            // Only selectableId 1 takes the word-aware path. Both lazies are unsynchronized and
            // evaluated only on the branches that read them, so early returns skip the line
            // lookups.
            if (1L != e0.selectableId) {
                return anchor.value as AnchorInfo
            }
            if (current == previous) {
                return e0
            }
            val previousLine = layoutResult.paragraph.lineForOffset(previous)
            if ((currentLine.value as Number).toInt() != previousLine) {
                return anchor.value as AnchorInfo
            }
            val anchorOffset = e0.offset
            val wordBoundary = layoutResult.wordBoundary(anchorOffset)
            // Crossing is taken from the raw offsets here, not from the direction stored in k4.
            val crossed = (if (rawStart < rawEnd) CrossStatus.NOT_CROSSED else if (rawStart > rawEnd) CrossStatus.CROSSED else CrossStatus.COLLAPSED) == CrossStatus.CROSSED
            // Handle is moving outward when the offset moves away from the other handle: toward
            // smaller offsets for an uncrossed start handle or a crossed end handle, toward larger
            // ones otherwise. previous == -1 means no earlier drag position and counts as outward.
            // Moving outward snaps to the word anchor unless the anchor sits inside a word; moving
            // inward always uses the exact character.
            if (previous == -1 || current != previous && (if (isStartHandle xor crossed) current < previous else current > previous)) {
                // wordBoundary packs two Ints into one Long, high half and low half; e.g.
                // 0x0000000300000008 gives 3 and 8. The anchor counts as a word edge only if it
                // equals one of them.
                if (anchorOffset != (wordBoundary shr 32).toInt() && anchorOffset != (wordBoundary and 0xffffffffL).toInt()) {
                    return c0.anchorForOffset(current)
                }
                return anchor.value as AnchorInfo
            }
            return c0.anchorForOffset(current)
        }

        @JvmStatic
        fun encodeWithFormats(o: FormatBuilder, functions: Array<(FormatBuilderImpl) -> Unit>, function: (FormatBuilderImpl) -> Unit) {
            // Only FormatBuilderImpl carries the formats list this relies on.
            if (o !is FormatBuilderImpl) {
                throw IllegalStateException("impossible")
            }
            val b: FormatBuilderImpl = o
            val otherFormats = functions.copyOf()
            val list = ArrayList<FormatValue>(otherFormats.size)
            // Each alternative gets its own fresh builder, so alternatives never share items. The
            // primary format is built last and everything is appended as one AlternativesParsing
            // entry.
            for (function1 in otherFormats) {
                val builder = b.newBuilder()
                function1.invoke(builder)
                val formats = builder.formats
                list.add(FormatValue(formats.items))
            }
            val builder = b.newBuilder()
            function.invoke(builder)
            val formats = builder.formats
            val primary = FormatValue(formats.items)
            b.formats.add(AlternativesParsing(primary, list))
        }

        @JvmStatic
        fun getOffsetForHandle(c0: AuthLogoutResponse, z: Boolean, z1: Boolean, k: OffsetResolver): AnchorInfo {
            val offsets = k.resolveOffset(c0, if (z1) c0.startOffset else c0.endOffset)
            // resolveOffset returns two Ints packed in a Long. The high half is taken when exactly
            // one of crossed and start-handle is true, otherwise the low half; e.g.
            // 0x0000000500000009 yields 5 or 9.
            val offset = if (z xor z1) {
                offsets shr 32
            } else {
                0xffffffffL and offsets
            }
            return c0.anchorForOffset(offset.toInt())
        }

        @JvmStatic
        fun withOffsetAt(e0: AnchorInfo, c0: AuthLogoutResponse, i1: Int): AnchorInfo {
            // The direction is looked up at the new offset, while the selectable id is carried
            // over.
            val direction = (c0.layoutResult as LayoutResult).directionAt(i1)
            val selectableId = e0.selectableId
            return AnchorInfo(direction, i1, selectableId)
        }

        @JvmStatic
        fun findDecorationOrDefault(p: Evaluator, n: Element): Elements {
            val stream: Stream<Element>
            if (p.isStructural()) {
                // Resetting before streaming and again after collecting keeps evaluator state from
                // leaking into the next query. The branches differ only in filter mode 0 or 1.
                p.reset()
                stream = NodeStreams.stream(n, Element::class.java).filter(EvaluatorFilter(p, n, 0))
            } else {
                p.reset()
                stream = NodeStreams.stream(n, Element::class.java).filter(EvaluatorFilter(p, n, 1))
            }
            val e = stream.collect(Collectors.toCollection(org.jsoup.parser.a_2(5))) as Elements
            p.reset()
            return e
        }

        @JvmStatic
        fun createDecoration(z: Boolean): DecorationTemplate {
            // The counter is shared by both kinds and pre-incremented, so names never repeat, e.g.
            // "r2-highlight-1", then "r2-underline-2".
            val className = "r2-" + (if (z) "highlight" else "underline") + "-" + ++DecorationTemplate.counter
            val layout = DecorationLayout.BOXES
            val factory = ElementFactory(className, z, 0)
            // The 2px border goes on the bottom for horizontal text, on the left for vertical-rl
            // and sideways-rl, and on the right for vertical-lr and sideways-lr.
            val stylesheet = "\n            .$className {\n                margin: 0px -1px 0 0;\n" +
                "                padding: 0 2px 0px 0;\n" +
                "                border-radius: 3px;\n" +
                "                box-sizing: border-box;\n" +
                "                border: 0 solid var(--underline-color);\n" +
                "                z-index: var(--decoration-z-index);\n" +
                "            }\n            \n            /* Horizontal (default) */\n" +
                "            [data-writing-mode=\"horizontal-tb\"].$className {\n" +
                "                border-bottom-width: 2px;\n" +
                "            }\n            \n            /* Vertical right-to-left */\n" +
                "            [data-writing-mode=\"vertical-rl\"].$className,\n" +
                "            [data-writing-mode=\"sideways-rl\"].$className {\n" +
                "                border-left-width: 2px;\n" +
                "            }\n            \n            /* Vertical left-to-right */\n" +
                "            [data-writing-mode=\"vertical-lr\"].$className,\n" +
                "            [data-writing-mode=\"sideways-lr\"].$className {\n" +
                "                border-right-width: 2px;\n" +
                "            }            \n            "
            val width = DecorationWidth.WRAP
            return DecorationTemplate(layout, width, factory, stylesheet)
        }

        @JvmStatic
        fun parseEncodedPair(text: String): StateHolder? {
            // Accepts exactly "1|<id>|<a>|<b>" with a non-empty id. A value containing "|" changes
            // the part count and gives null. Only IllegalArgumentException from decoding is turned
            // into null.
            val parts = text.split("|")
            if (parts.size == 4 && parts[0] == "1" && parts[1].length != 0) {
                return try {
                    val codec = Codecs.DEFAULT
                    StateHolder(parts[1], Codecs.decode(codec, parts[2]), Codecs.decode(codec, parts[3]))
                } catch (e1: IllegalArgumentException) {
                    null
                }
            }
            return null
        }

        @JvmStatic
        fun getCachedTypefaceResolver(b: TextStyleCache?, n: LayoutDirection, t0: TextStyle, c: Density, i: FontResolver): TextStyleCache {
            // A cache hit needs the same direction, the same resolved style, equal density and the
            // very same FontResolver instance (reference equality).
            if (b != null && n == b.layoutDirection && TextStyles.resolveDefaults(t0, n) == b.style && c.density == b.densityInfo.density && i === b.fontResolver) {
                return b
            }
            val last: TextStyleCache? = TextStyleCache.last
            // Falls back to the shared last entry. A miss replaces it, so only one global entry is
            // kept.
            if (last != null && n == last.layoutDirection && TextStyles.resolveDefaults(t0, n) == last.style && c.density == last.densityInfo.density && i === last.fontResolver) {
                return last
            }
            val style = TextStyles.resolveDefaults(t0, n)
            val density = c.density
            val fontScale = c.fontScale
            val densityInfo = DensityImpl(density, fontScale)
            val cached = TextStyleCache(n, style, densityInfo, i)
            TextStyleCache.last = cached
            return cached
        }

        @JvmStatic
        fun createLauncher(b: ResultContract, function: (Any?) -> Unit, t: Composer2, i1: Int): ManagedLauncher {
            ComposeStates.rememberUpdatedState(b, t)
            val currentCallback = ComposeStates.rememberUpdatedState(function, t)
            var keyFactory = t.rememberedValue()
            val empty = ComposeRuntime.empty
            if (keyFactory === empty) {
                keyFactory = KeyFactory(19)
                t.updateRememberedValue(keyFactory)
            }
            // The saved key lets the launcher register under the same key after recreation.
            val key = RememberSaveable.rememberSaveable(arrayOfNulls<Any>(0), keyFactory as () -> Any?, t) as String
            // Fails fast when no result registry owner is in scope.
            val owner = LocalRegistryOwner.current(t)
                ?: throw IllegalStateException("No ActivityResultRegistryOwner was provided via LocalActivityResultRegistryOwner")
            val activityResultRegistry = owner.activityResultRegistry
            var rememberedHolder = t.rememberedValue()
            if (rememberedHolder === empty) {
                rememberedHolder = LauncherHolder()
                t.updateRememberedValue(rememberedHolder)
            }
            val holder = rememberedHolder as LauncherHolder
            var rememberedLauncher = t.rememberedValue()
            if (rememberedLauncher === empty) {
                rememberedLauncher = ManagedLauncher(holder)
                t.updateRememberedValue(rememberedLauncher)
            }
            val launcher = rememberedLauncher as ManagedLauncher
            // The registration callback is rebuilt when the holder, registry, key, contract or
            // callback state changes.
            val changed = t.changedInstance(holder) or t.changedInstance(activityResultRegistry) or t.changed(key) or
                t.changedInstance(b) or t.changed(currentCallback)
            var rememberedEffect = t.rememberedValue()
            if (changed || rememberedEffect === empty) {
                rememberedEffect = ScopedCallback(holder, activityResultRegistry, key, b, currentCallback, 7)
                t.updateRememberedValue(rememberedEffect)
            }
            val effect = rememberedEffect as (Any?) -> Any?
            val keysChanged = t.changed(activityResultRegistry) or t.changed(key) or t.changed(b)
            val rememberedDisposable = t.rememberedValue()
            if (keysChanged || rememberedDisposable === empty) {
                t.updateRememberedValue(DisposableEffectHolder(effect))
            }
            return launcher
        }
    }

    /**
     * Element reads ignore the descriptor and index and delegate to the plain read. Subclasses
     * supply the primitive reads, and any read without an override fails through failUntyped.
     */
    override fun decodeFloatElement(descriptor: SerialDescriptor, i1: Int): Float {
        return decodeFloat()
    }

    override fun decodeFloat(): Float = failUntyped()

    override fun decodeDouble(): Double = failUntyped()

    /**
     * Fails every read that has no typed implementation in a subclass.
     */
    open fun failUntyped(): Nothing {
        throw SerializationException("${this::class} can't retrieve untyped values")
    }

    /**
     * Nested structures are read by this same decoder, and ending one needs no work.
     */
    override fun beginStructure(descriptor: SerialDescriptor): ElementDecoder {
        return this
    }

    override fun endStructure(descriptor: SerialDescriptor) {
    }

    override fun decodeBoolean(): Boolean = failUntyped()

    override fun decodeChar(): Char = failUntyped()

    override fun decodeEnum(enumDescriptor: SerialDescriptor): Int = failUntyped()

    override fun decodeLongElement(descriptor: SerialDescriptor, i1: Int): Long {
        return decodeLong()
    }

    override fun decodeIntElement(descriptor: SerialDescriptor, i1: Int): Int {
        return decodeInt()
    }

    override fun decodeString(): String = failUntyped()

    override fun decodeByteElement(descriptor: GeneratedSerialDescriptor, i1: Int): Byte {
        return decodeByte()
    }

    override fun decodeInlineElement(descriptor: GeneratedSerialDescriptor, i1: Int): Decoder {
        return decodeInline(descriptor.getElementDescriptor(i1))
    }

    override fun decodeStringElement(descriptor: SerialDescriptor, i1: Int): String {
        return decodeString()
    }

    /**
     * This decoder never reports a null marker.
     */
    override fun decodeNotNullMark(): Boolean {
        return true
    }

    override fun decodeCharElement(descriptor: GeneratedSerialDescriptor, i1: Int): Char {
        return decodeChar()
    }

    override fun <T : Any?> decodeNullableSerializableElement(
        descriptor: SerialDescriptor,
        i1: Int,
        deserializer: Deserializer<T?>,
        previousValue: T?
    ): T? {
        if (!deserializer.descriptor.isNullable && !decodeNotNullMark()) {
            return null
        }
        return decodeSerializableValue(deserializer)
    }

    override fun <T : Any?> decodeSerializableElement(
        descriptor: SerialDescriptor,
        i1: Int,
        deserializer: Deserializer<T>,
        previousValue: T?
    ): T {
        return decodeSerializableValue(deserializer)
    }

    override fun decodeBooleanElement(descriptor: SerialDescriptor, i1: Int): Boolean {
        return decodeBoolean()
    }

    override fun decodeShortElement(descriptor: GeneratedSerialDescriptor, i1: Int): Short {
        return decodeShort()
    }

    /**
     * Inline values are read with this decoder's own primitive reads.
     */
    override fun decodeInline(descriptor: SerialDescriptor): Decoder {
        return this
    }

    override fun decodeDoubleElement(descriptor: SerialDescriptor, i1: Int): Double {
        return decodeDouble()
    }

    abstract override fun decodeShort(): Short

    abstract fun reportError(p0: Throwable)

    abstract fun setOptions(p0: AppComponent)

    abstract override fun decodeInt(): Int

    abstract override fun decodeLong(): Long

    abstract override fun decodeByte(): Byte
}
