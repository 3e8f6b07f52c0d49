package app.callbacks2

import analytics.Analytics
import android.app.PendingIntent
import android.content.ClipData
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.view.View
import android.webkit.WebView
import androidx.compose.ui.focus.FocusState
import app.network2.AuthRepository
import app.network2.CredentialRequestLambda
import app.network2.RemoteFetchCoroutine
import app.callbacks2.ReceiverDispatcher
import com.google.android.gms.internal.measurement.k4_2
import com.pelnetec.talnenia.drm.DrmArchiveChecks
import com.pelnetec.talnenia.drm.DrmFileHandle
import com.pelnetec.talnenia.drm.DrmFileIdentity
import com.pelnetec.talnenia.drm.EncryptionKeyFetcher
import com.pelnetec.talnenia.drm.EpubInventory
import com.pelnetec.talnenia.drm.LicenseVault
import com.pelnetec.talnenia.tools.download.ConsentDialog
import com.pelnetec.talnenia.tools.download.DownloadPrompt
import com.pelnetec.talnenia.tools.download.MeteredWaitPolicy
import com.pelnetec.talnenia.ui.reader.quote.QuoteImageEditorActivity
import com.pelnetec.talnenia.ui.reader.quote.QuoteImageSaveActivity
import com.pelnetec.talnenia.ui.reader.quote.QuoteShareChosenReceiver
import com.pelnetec.talnenia.ui.reader.readium.FixedPageHost
import com.pelnetec.talnenia.ui.reader.readium.ReadiumWebViewAction
import com.pelnetec.talnenia.ui.reader.readium.ViewCallbacks
import app.body.LazyBody
import content.ReaderContent
import app.dispatchers.AppDispatchers
import drm.BookPackage
import drm.DrmDescriptor
import drmcore.DrmFileRef
import drm.DrmLicenseManager
import drm.DrmV2LicenseClient
import drmcore.LicenseFailure
import drm.PublicKeys
import drm.UserResourceRef
import drm.ZipDirectoryParser
import encryption.RequestContext
import engine.KeyBundles
import engine.ReaderBookHost
import features.SuspendFetchLambda
import focusnodes.FocusHolder
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.text.Normalizer
import java.util.zip.ZipFile
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.descriptors.SerialDescriptor
import lambdas.LaunchBlock
import lambdas.PinnableContainerReader
import links.ReaderLink
import nodeblocks.LazyDragLambda
import ordering.ComparatorHolder
import ordering.ComparatorHolders
import app.quote2.QuoteStyleSelection
import requests.RequestRunner
import speech.BracketFilter
import speech.SpeechTextNormalizer
import app.speech2.SpeechTextOptions
import entity.store.serializers.Stats
import strings.StringFunctions
import app.search.ChineseNumerals
import textunits.CodePoints
import textunits.TermMatch
import textunits.TermReplacement
import values.OrderedKey

/**
 * when (kind) branches of FunctionReferenceAdapter.invoke (every kind but 1, and the comparator else
 * branch) and the speech-text normalizer that only kind 14 used; nothing in the app builds these
 * kinds. Moved out unchanged: they need classes that exist nowhere (analytics, drm.*, engine.*,
 * speech.*, textunits.*, ordering.* ...) and copies of Compose/Play-services internals.
 */
private class FunctionReferenceAdapterPending(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    @JvmField val kind: Int
) : kotlin.jvm.internal.FunctionReferenceImpl(arity, receiver, owner, name, signature, flags) {
    @Suppress("UNCHECKED_CAST")
    fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            0 -> {
                val previous = p1 as FocusState
                val current = p2 as FocusState
                val node = receiver as ReaderFieldHolder
                if (node.n) {
                    val focused = current.isFocused
                    if (focused != previous.isFocused) {
                        node.onFocusChange?.invoke(focused)
                        if (focused) {
                            node.E0().launch(
                                block = androidx.lifecycle.b_2(node, null, 2) as suspend CoroutineScope.() -> Unit
                            )
                            // Reads the current pinnable container into the holder, then pins it.
                            val containerRef = kotlin.jvm.internal.b0_2(0)
                            u2.l.r(node, PinnableContainerReader(3, containerRef, node))
                            val container = containerRef.a as k0.n0_2?
                            container?.a()
                            node.pinnedHandle = container
                            val coordinates = node.coordinates
                            // Bounds are refreshed on gain only when coordinates exist and their
                            // Z0().n is set.
                            if (coordinates != null && coordinates.Z0().n) {
                                node.updateFocusedBounds()
                            }
                        } else {
                            // Losing focus releases the pin taken on gain and clears it. A second
                            // release then does nothing.
                            node.pinnedHandle?.b()
                            node.pinnedHandle = null
                            node.updateFocusedBounds()
                        }
                        u2.l.m(node)
                        val interactionSource = node.interactionSource
                        if (interactionSource != null) {
                            if (focused) {
                                // On focus gain, any outstanding focus interaction is ended before
                                // a new one is emitted. At most one is recorded at a time.
                                val previousFocus = node.focusedInteraction
                                if (previousFocus != null) {
                                    node.emitInteraction(interactionSource, f0.e_2(previousFocus))
                                    node.focusedInteraction = null
                                }
                                val focus = f0.d_2()
                                node.emitInteraction(interactionSource, focus)
                                node.focusedInteraction = focus
                            } else {
                                val previousFocus = node.focusedInteraction
                                if (previousFocus != null) {
                                    node.emitInteraction(interactionSource, f0.e_2(previousFocus))
                                    node.focusedInteraction = null
                                }
                            }
                        }
                    }
                }
                Unit
            }
            2 -> {
                val style = p1 as QuoteStyleSelection
                val continuation = p2 as Continuation<Any?>
                val activity = receiver as QuoteImageEditorActivity
                val call: suspend () -> Any? = {
                    withContext(
                        tw.n0_2.a,
                        androidx.lifecycle.z_2(activity, style, null, 1) as suspend CoroutineScope.() -> Any?
                    )
                }
                // Runs the suspend call on the caller's continuation. The result is either the
                // value or COROUTINE_SUSPENDED, which is what a suspend function reference must
                // return.
                call.startCoroutineUninterceptedOrReturn(continuation)
            }
            3 -> {
                val style = p1 as QuoteStyleSelection
                val uri = p2 as Uri
                val activity = receiver as QuoteImageEditorActivity
                // Nothing is tracked or started once the activity is finishing or destroyed.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    val session = activity.analyticsSession
                    val request = activity.request
                    val text = request.text
                    val hasQr = activity.shareUrl != null
                    val theme = style.theme
                    val sessionParams = listOf("ResourceId", session.resourceId, "QuoteSessionId", session.quoteSessionId)
                    val styleParams = listOf("Theme", theme.id, "BackgroundId", style.backgroundId()) + sessionParams
                    // Counts non-whitespace characters; a surrogate pair counts once.
                    var quoteLength = 0
                    var index = 0
                    while (index < text.length) {
                        val ch = text[index]
                        // A high surrogate counts as a pair only when a low surrogate follows. A
                        // lone surrogate counts once, as a non-whitespace character. For example,
                        // "a b" plus one emoji gives 3.
                        val isSurrogatePair = Character.isHighSurrogate(ch) && index + 1 < text.length &&
                                Character.isLowSurrogate(text[index + 1])
                        if (isSurrogatePair || !ch.isWhitespace()) {
                            quoteLength++
                        }
                        index += if (isSurrogatePair) 2 else 1
                    }
                    // Analytics takes a flat list of alternating names and values.
                    val params = (listOf(
                        "QuoteLength", quoteLength.toString(),
                        "HasQrCode", hasQr.toString()
                    ) + styleParams).toTypedArray()
                    Analytics.trackClickEvent("V1_Book_Share_Quote_Share", *params)

                    val sessionRequest = activity.request
                    val resourceId = sessionRequest.resourceId
                    val sessionId = sessionRequest.sessionId
                    val themeId = theme.id
                    val backgroundId = style.backgroundId()
                    val exporter = activity.exporter
                    val context: Context = exporter.activity
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = "image/jpeg"
                        putExtra(Intent.EXTRA_STREAM, uri)
                        // Only ClipData URIs are covered by FLAG_GRANT_READ_URI_PERMISSION, not
                        // EXTRA_STREAM. Without this clip the receiving app could not read the
                        // image.
                        clipData = ClipData.newUri(context.contentResolver, "quote_share.jpg", uri)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    val chosenIntent = Intent(context, QuoteShareChosenReceiver::class.java)
                        .putExtra("quote_share.style.resource_id", resourceId)
                        .putExtra("quote_share.style.session_id", sessionId)
                        .putExtra("quote_share.style.theme", themeId)
                        .putExtra("quote_share.style.background", backgroundId)
                    // Since Android 12 a PendingIntent must declare whether it is mutable. This
                    // one stays mutable so the chooser can add the chosen target when it fires.
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and each
                    // share replaces its extras.
                    val chosenCallback = PendingIntent.getBroadcast(
                        context,
                        0,
                        chosenIntent,
                        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0) or
                                PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    val intent = Intent.createChooser(shareIntent, null, chosenCallback.intentSender)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Offers saving the image as an extra chooser target.
                        val saveIntent = Intent(shareIntent)
                            .setComponent(ComponentName(context, QuoteImageSaveActivity::class.java))
                            .putExtra("quote_share.style.resource_id", resourceId)
                            .putExtra("quote_share.style.session_id", sessionId)
                            .putExtra("quote_share.style.theme", themeId)
                            .putExtra("quote_share.style.background", backgroundId)
                        // The save target is built from the share intent, so it carries the same
                        // stream, clip and read grant.
                        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(saveIntent))
                    }
                    activity.startActivity(intent)
                }
                Unit
            }
            4 -> {
                val fileRef = p1 as DrmFileRef
                val continuation = p2 as Continuation<Any?>
                val client = receiver as DrmV2LicenseClient
                val call: suspend () -> Any? = { client.requestLicense(fileRef) }
                call.startCoroutineUninterceptedOrReturn(continuation)
            }
            5 -> {
                val resource = p1 as UserResourceRef
                val status = (p2 as Number).toInt()
                val manager = receiver as DrmLicenseManager
                manager.resourceStatusListener.invoke(resource, status)
                Unit
            }
            6 -> {
                val value = (p1 as Number).toInt()
                val continuation = p2 as Continuation<Any?>
                val client = receiver as DrmV2LicenseClient
                val call: suspend () -> Any? = { client.checkSessionPolicy(value) }
                call.startCoroutineUninterceptedOrReturn(continuation)
            }
            7 -> {
                val file = p1 as File
                val descriptor = p2 as DrmDescriptor
                val openFile = com.stripe.android.uicore.text.l(13)
                val identify = com.stripe.android.ui.core.elements.m(16, 0.toByte())
                val openZip = com.stripe.android.uicore.text.l(14)
                val validate = UnaryFunctionReferenceAdapter(
                    1,
                    ZipDirectoryParser,
                    ZipDirectoryParser::class.java,
                    "validate",
                    "validate(Ljava/io/RandomAccessFile;)Ljava/util/List;",
                    0,
                    8
                )
                val vault = LicenseVault(openFile, identify, openZip, validate)
                val raf = openFile.invoke(file) as RandomAccessFile
                // The file stays open for the returned handle; it is closed only on failure.
                try {
                    // The identity is taken from the path and the open descriptor together. A null
                    // result rejects the file before any archive is read.
                    val identity = identify.invoke(file, raf.fd) as DrmFileIdentity?
                        ?: throw IllegalArgumentException("DRM 文件身份不一致")
                    val startedAt = System.nanoTime()
                    val inventory = validate.invoke(raf) as List<*>
                    val elapsedNanos = System.nanoTime() - startedAt
                    // The elapsed time is clamped at zero and later stored in whole milliseconds.
                    // For example, 2_500_000 ns becomes 2 ms.
                    val nanos = if (elapsedNanos < 0L) 0L else elapsedNanos
                    (openZip.invoke(raf) as Closeable).use { archive ->
                        DrmArchiveChecks.validateRequiredEntries(archive as ZipFile, descriptor, inventory)
                    }
                    // The identity is taken again after all checks. If it differs from the first
                    // one, the file changed while it was being validated, so the handle is
                    // refused.
                    check(identify.invoke(file, raf.fd) == identity) { "DRM 校验期间文件已变化" }
                    DrmFileHandle(
                        file,
                        EpubInventory(raf, inventory, nanos / 1_000_000L),
                        descriptor,
                        identity,
                        vault
                    )
                } catch (e: Throwable) {
                    // Any failure closes the descriptor before the original exception is rethrown.
                    // A failure while closing is swallowed so that it cannot hide the first error.
                    runCatching { raf.close() }
                    throw e
                }
            }
            8 -> {
                val context = p1 as RequestContext
                val continuation = p2 as Continuation<Any?>
                val fetcher = receiver as EncryptionKeyFetcher
                val call: suspend () -> Any? = { fetcher.fetchEncryptionKey(context) }
                call.startCoroutineUninterceptedOrReturn(continuation)
            }
            9 -> {
                val prompt = p1 as DownloadPrompt
                val policy = p2 as MeteredWaitPolicy
                val dialog = receiver as ConsentDialog
                androidx.lifecycle.h1_2.f(dialog.scopeOwner).launch(
                    AppDispatchers.background,
                    block = LaunchBlock(dialog, prompt, policy, null, 5) as suspend CoroutineScope.() -> Unit
                )
                Unit
            }
            10 -> {
                val path = p1 as String
                val bookPackage = p2 as BookPackage
                val manager = receiver as DrmLicenseManager
                // The lookup key uses the path plus the provider and profile version. The full
                // binding is compared again below, so a partial match on these keys does not
                // count.
                val requestedBinding = bookPackage.entry.binding
                val stored = manager.licenseStore.find(
                    path,
                    requestedBinding.providerId,
                    requestedBinding.licenseProfileVersion
                )
                // This stays false unless a stored license exists, every binding field matches,
                // and the secret opens. Any exception thrown during these checks also leaves it
                // false.
                var verified = false
                if (stored != null) {
                    try {
                        val bundle = KeyBundles.create()
                        val keyId = PublicKeys.keyId(bundle.publicKeyBytes())
                        val licenseKey = bundle.licenseKey
                        val trustedClientIdentity = manager.clientId()
                        val binding = stored.binding
                        if (binding != requestedBinding ||
                            stored.identity != keyId ||
                            stored.licenseKey != licenseKey ||
                            binding.clientId != trustedClientIdentity ||
                            stored.sandboxDocumentPath != path
                        ) {
                            DrmSupport.fail(LicenseFailure.MISMATCH)
                        }
                        // Opening the secret proves the stored license; the bytes are wiped right away.
                        DrmSupport.openLicenseSecret(stored, bundle).fill(0)
                        verified = true
                    } catch (e: Exception) {
                    }
                }
                verified
            }
            11 -> {
                val view = p1 as WebView
                val continuation = p2 as Continuation<Any?>
                val host = receiver as FixedPageHost
                val call: suspend () -> Any? = { host.populateFixedPageMetrics(view) }
                call.startCoroutineUninterceptedOrReturn(continuation)
            }
            12 -> {
                val view = p1 as WebView
                val continuation = p2 as Continuation<Any?>
                val host = receiver as FixedPageHost
                // Once the host is closed, this returns null without starting the web view action.
                if (host.isClosed.get()) {
                    null
                } else {
                    val call: suspend () -> Any? = {
                        host.webViewRunner.run(view, null, ReadiumWebViewAction(view, host, 0))
                    }
                    call.startCoroutineUninterceptedOrReturn(continuation)
                }
            }
            13 -> {
                val view = p1 as View
                val callback = p2 as Runnable
                ViewCallbacks.post(view, callback)
            }
            14 -> normalizeSpeechText(p1 as String, p2 as SpeechTextOptions)
            15, 16, 17 -> StringFunctions.combine(p1 as String, p2 as String)
            18 -> {
                val link = p1 as ReaderLink
                val content = p2 as ReaderContent
                val host = receiver as ReaderBookHost
                val fetch = SuspendFetchLambda(host, link, content, null, 10)
                LazyBody(ReceiverDispatcher(fetch, content, null, 1))
            }
            19 -> {
                // Any boxed number is accepted. The value widens to Long and the count narrows to
                // Int.
                val value = (p1 as Number).toLong()
                val count = (p2 as Number).toInt()
                val stats = Stats()
                stats.value = value
                stats.count = count
                stats
            }
            20 -> {
                val descriptor = p1 as SerialDescriptor
                val index = (p2 as Number).toInt()
                val marker = receiver as rx.j_2
                // The flag is true only for an element that is nullable but not optional. It is
                // stored on the marker and also returned.
                val unmarkedNull = !descriptor.isElementOptional(index) &&
                        descriptor.getElementDescriptor(index).isNullable
                marker.b = unmarkedNull
                unmarkedNull
            }
            21 -> {
                val previous = p1 as FocusState
                val current = p2 as FocusState
                val node = receiver as FocusHolder
                if (node.n) {
                    val focused = current.isFocused
                    if (focused != previous.isFocused) {
                        if (focused) {
                            val containerRef = kotlin.jvm.internal.b0_2(0)
                            u2.l.r(node, LazyDragLambda(18, containerRef, node))
                            val container = containerRef.a as k0.n0_2?
                            container?.a()
                            node.pinnedHandle = container
                        } else {
                            node.pinnedHandle?.b()
                            node.pinnedHandle = null
                        }
                    }
                }
                Unit
            }
            22 -> {
                val sourceBook = p1 as String
                val continuation = p2 as Continuation<Any?>
                val repository = receiver as AuthRepository
                val context = repository.appContext
                val call: suspend () -> Any? = {
                    RequestRunner.execute(
                        context,
                        CredentialRequestLambda(null, repository, sourceBook, 2),
                        RemoteFetchCoroutine(context, null, 7)
                    )
                }
                call.startCoroutineUninterceptedOrReturn(continuation)
            }
            23 -> {
                val left = p1 as OrderedKey
                val right = p2 as OrderedKey
                // Strictly before means ordered one way but not the other, so equal keys give
                // false.
                val ordering = ComparatorHolders.standard
                // Strictly before: ordered one way but not the other.
                ordering.lessOrEqual(left, right) && !ordering.lessOrEqual(right, left)
            }
            else -> {
                val left = p1 as OrderedKey
                val right = p2 as OrderedKey
                (receiver as ComparatorHolder).compare(left, right)
            }
        }
    }


    /**
     * 规范化朗读文本：清除格式字符、注释标记、括号内容和引号，统一全角字符，
     * 并把章节编号与数字范围改写为便于朗读的形式。
     */
    @Throws(IOException::class)
    private fun normalizeSpeechText(text: String, options: SpeechTextOptions): String {
        val script = options.script
        // Empty input is returned as is, before normalization.
        if (text.isEmpty()) return text

        // NFC, then drop zero-width and bidirectional formatting characters.
        var input = Normalizer.normalize(text, Normalizer.Form.NFC)
        // The any() check avoids building a new string when no formatting characters are present.
        if (input.any { it in "\u200b\u200c\u200d\ufeff\u202a\u202b\u202c\u202d\u202e\u2066\u2067\u2068\u2069" }) {
            input = input.filterNot { it in "\u200b\u200c\u200d\ufeff\u202a\u202b\u202c\u202d\u202e\u2066\u2067\u2068\u2069" }
        }

        // Drop circled numbers and note markers such as [1] or [注释1]; keep a space between Latin letters.
        val withoutMarkers = StringBuilder(input.length)
        var index = 0
        while (index < input.length) {
            val c0 = input[index]
            val markerEnd = if (c0 in '\u2460'..'\u2473') {
                index + 1
            } else if (c0 == '[') {
                var digitsStart = index + 1
                // The two-character prefix moves the digit start to index + 3 and the
                // one-character prefix to index + 2. The bracket must hold at least one digit and
                // be closed right away, so "[]" or a prefix with no digits is kept as text.
                if (input.startsWith("\u6ce8\u91ca", digitsStart)) {
                    digitsStart = index + 3
                } else if (input.startsWith("\u6ce8", digitsStart)) {
                    digitsStart = index + 2
                }
                var digitsEnd = digitsStart
                while (digitsEnd < input.length && input[digitsEnd] in '0'..'9') {
                    digitsEnd++
                }
                if (digitsEnd != digitsStart && digitsEnd < input.length && input[digitsEnd] == ']') {
                    digitsEnd + 1
                } else {
                    index
                }
            } else {
                index
            }
            // Removing a marker between two Latin letters would join two words, so a space is put
            // back. For example, "see[1]also" becomes "see also".
            if (markerEnd > index) {
                val prev = withoutMarkers.lastOrNull()
                val next = input.getOrNull(markerEnd)
                if (prev != null && next != null &&
                    (prev in 'a'..'z' || prev in 'A'..'Z') &&
                    (next in 'a'..'z' || next in 'A'..'Z')
                ) {
                    withoutMarkers.append(' ')
                }
                index = markerEnd
                continue
            }
            withoutMarkers.append(c0)
            index++
        }
        var cleaned = withoutMarkers.toString()

        if (!options.includeParentheticalContent) {
            var stripped = cleaned
            if (cleaned.any { SpeechTextNormalizer.bracketPairs.containsKey(it) }) {
                val filtered = StringBuilder(cleaned.length)
                val filter = BracketFilter(0)
                for (ch in cleaned) {
                    if (!filter.shouldDrop(ch)) {
                        filtered.append(ch)
                    }
                }
                stripped = filtered.toString()
            }
            if (stripped != cleaned) {
                // After removing brackets, a clause after the last semicolon that is exactly one term is dropped.
                val semicolon = stripped.lastIndexOfAny(charArrayOf(';', '\uff1b'))
                // After brackets are removed, the tail after the last semicolon is trimmed of
                // whitespace and sentence-end punctuation. If exactly one term match covers the
                // whole tail, everything from the semicolon on is cut, including the semicolon.
                // For example, "A；term。" becomes "A". This only runs when bracket removal changed
                // the text.
                if (semicolon >= 0) {
                    var end = stripped.length
                    var start = semicolon + 1
                    while (end > start &&
                        (stripped[end - 1].isWhitespace() || stripped[end - 1] in "\u3002\uff0e.!\uff01?\uff1f")
                    ) {
                        end--
                    }
                    while (start < end && stripped[start].isWhitespace()) {
                        start++
                    }
                    if (start < end) {
                        val tail = stripped.substring(start, end)
                        val matches = k4_2(script).F(tail)
                        if (matches.size == 1 &&
                            (matches[0] as TermMatch).start == 0 &&
                            (matches[0] as TermMatch).end == tail.length
                        ) {
                            stripped = stripped.substring(0, semicolon)
                        }
                    }
                }
            }
            cleaned = stripped
        }

        // Remove quotation marks.
        if (cleaned.any { it in "\u201c\u201d\u2018\u2019\u300c\u300d\u300e\u300f\"\u201e\u201f\u301d\u301e\uff02\ufe41\ufe42\ufe43\ufe44" }) {
            cleaned = cleaned.filterNot { it in "\u201c\u201d\u2018\u2019\u300c\u300d\u300e\u300f\"\u201e\u201f\u301d\u301e\uff02\ufe41\ufe42\ufe43\ufe44" }
        }

        // Map punctuation, turn full-width digits and letters into ASCII, and drop ignorable code points.
        val unifiedInput = StringBuilder(cleaned.length)
        var pos = 0
        while (pos < cleaned.length) {
            val charType = CodePoints.typeAt(pos, cleaned)
            val codePointSize = CodePoints.lengthAt(cleaned, pos)
            if (codePointSize == 1) {
                val charAt = cleaned[pos]
                val replacement = SpeechTextNormalizer.punctuationMap[charAt]
                if (replacement != null) {
                    unifiedInput.append(replacement)
                } else if (charAt in '\uff10'..'\uff19' ||
                    charAt in '\uff21'..'\uff3a' ||
                    charAt in '\uff41'..'\uff5a'
                ) {
                    // Full-width digits and letters sit 65248 code units above ASCII. For example,
                    // U+FF10 (65296) becomes 48, which is '0', and U+FF21 becomes 'A'. A character
                    // in punctuationMap is replaced before this check, so it is never shifted.
                    unifiedInput.append(charAt - 65248)
                } else if (!CodePoints.isIgnorable(charType)) {
                    unifiedInput.append(charAt)
                }
            } else if (!CodePoints.isIgnorable(charType)) {
                // A multi-unit code point is copied whole unless it is ignorable, so a surrogate
                // pair is never split.
                unifiedInput.append(cleaned, pos, pos + codePointSize)
            }
            pos += codePointSize
        }
        var spoken = unifiedInput.toString()

        // Numbers in ranges or before 年 are spelled out.
        if (spoken.any { it == '1' || it == '2' }) {
            val source = spoken
            val out = StringBuilder(source.length)
            var i = 0
            while (i < source.length) {
                val numberEnd = SpeechTextNormalizer.numberTokenEnd(i, source)
                if (numberEnd < 0) {
                    out.append(source[i])
                    i++
                    continue
                }
                var next = numberEnd
                while (next < source.length && source[next].isWhitespace()) {
                    next++
                }
                if (next < source.length && source[next] in "-\u2013\u2014~\uff5e\u301c\u81f3\u5230") {
                    do {
                        next++
                    } while (next < source.length && source[next].isWhitespace())
                    val secondEnd = SpeechTextNormalizer.numberTokenEnd(next, source)
                    if (secondEnd >= 0 && !(secondEnd < source.length && source[secondEnd] in '0'..'9')) {
                        out.append(SpeechTextNormalizer.spokenNumber(i, numberEnd, source))
                        out.append("\u5230")
                        out.append(SpeechTextNormalizer.spokenNumber(next, secondEnd, source))
                        i = secondEnd
                        continue
                    }
                }
                if (!(i > 0 && source[i - 1] in '0'..'9')) {
                    var afterNumber = numberEnd
                    while (afterNumber < source.length && source[afterNumber].isWhitespace()) {
                        afterNumber++
                    }
                    if (afterNumber < source.length && source[afterNumber] == '\u5e74') {
                        out.append(SpeechTextNormalizer.spokenNumber(i, numberEnd, source))
                        i = numberEnd
                        continue
                    }
                }
                out.append(source[i])
                i++
            }
            spoken = out.toString()
        }

        // Apply term replacements for the script.
        val termMatches = k4_2(script).F(spoken)
        if (!termMatches.isEmpty()) {
            val out = StringBuilder(spoken.length + 32)
            val replacements = ArrayList<TermReplacement>()
            for (match in termMatches) {
                replacements.addAll((match as TermMatch).replacements)
            }
            var copied = 0
            // This assumes the replacements come in ascending, non-overlapping order. A start
            // before the copied position makes append throw.
            for (replacement in replacements) {
                out.append(spoken, copied, replacement.start)
                out.append(replacement.text)
                copied = replacement.end
            }
            spoken = out.append(spoken, copied, spoken.length).toString()
        }

        // Chapter headings (第…章) and numbered chapter ranges are read with Chinese numerals.
        val headings = StringBuilder(spoken.length)
        var cursor = 0
        while (cursor < spoken.length) {
            val ch = spoken[cursor]
            if (ch == '\u7b2c') {
                val numberStart = cursor + 1
                var digitsStart = numberStart
                while (digitsStart < spoken.length && spoken[digitsStart].isWhitespace()) {
                    digitsStart++
                }
                var numberEnd = digitsStart
                while (numberEnd < spoken.length) {
                    val c = spoken[numberEnd]
                    if (c !in '0'..'9' && !ChineseNumerals.isNumeral(c)) {
                        break
                    }
                    numberEnd++
                }
                // With no digits or numerals after '第', numberEnd goes back to numberStart. The
                // heading check then fails and '第' is copied unchanged.
                if (numberEnd == digitsStart) {
                    numberEnd = numberStart
                }
                var consumedTo = cursor
                if (numberEnd > numberStart && numberEnd < spoken.length &&
                    spoken[numberEnd] in "\u7ae0\u7bc7\u5377\u90e8\u56de"
                ) {
                    // The trim drops whitespace between '第' and the number. For example, "第 12章"
                    // becomes '第', then format(12), then the unit. Mixed Arabic and Chinese
                    // numerals give null and are left as written.
                    val numberText = spoken.substring(numberStart, numberEnd).trim()
                    val number: Int? = when {
                        numberText.isEmpty() -> null
                        numberText.all { it in '0'..'9' } -> numberText.toIntOrNull()
                        numberText.all { ChineseNumerals.isNumeral(it) } -> ChineseNumerals.parse(numberText)
                        else -> null
                    }
                    // Only 0 through 999 are rewritten. Larger or unparseable numbers stay as they
                    // are.
                    if (number != null && number >= 0 && number < 1000) {
                        headings.append('\u7b2c')
                        headings.append(ChineseNumerals.format(number))
                        headings.append(spoken[numberEnd])
                        consumedTo = numberEnd + 1
                    }
                }
                if (consumedTo > cursor) {
                    cursor = consumedTo
                    continue
                }
            }
            if (ch in '0'..'9' && !(cursor != 0 && spoken[cursor - 1] in '0'..'9')) {
                val firstEnd = SpeechTextNormalizer.digitRunEnd(cursor, spoken)
                val first = spoken.substring(cursor, firstEnd).toIntOrNull()
                var next = firstEnd
                while (next < spoken.length && spoken[next].isWhitespace()) {
                    next++
                }
                // This separator set also accepts U+FF0D, which the earlier number pass does not.
                // toIntOrNull returns null on overflow, so a very long digit run is copied
                // unchanged.
                if (first != null && next < spoken.length &&
                    spoken[next] in "-\u2013~\uff5e\u301c\u2014\uff0d\u81f3\u5230"
                ) {
                    do {
                        next++
                    } while (next < spoken.length && spoken[next].isWhitespace())
                    val secondEnd = SpeechTextNormalizer.digitRunEnd(next, spoken)
                    val second = if (secondEnd > next) spoken.substring(next, secondEnd).toIntOrNull() else null
                    if (second != null) {
                        var unitIndex = secondEnd
                        while (unitIndex < spoken.length && spoken[unitIndex].isWhitespace()) {
                            unitIndex++
                        }
                        val unit = spoken.getOrNull(unitIndex)
                        if (unit != null && unit in "\u7ae0\u8282\u7bc0" &&
                            first in 1..999 && second in 1..999
                        ) {
                            headings.append(ChineseNumerals.format(first))
                            headings.append("\u5230")
                            headings.append(ChineseNumerals.format(second))
                            headings.append(unit)
                            cursor = unitIndex + 1
                            continue
                        }
                        headings.append(spoken, cursor, firstEnd)
                        headings.append("\u5230")
                        headings.append(spoken, next, secondEnd)
                        cursor = secondEnd
                        continue
                    }
                }
                // A single number from 1 to 999 is rewritten only when the unit follows with no
                // whitespace in between.
                if (first != null && first in 1..999 && firstEnd < spoken.length &&
                    spoken[firstEnd] in "\u7ae0\u8282\u7bc0"
                ) {
                    headings.append(ChineseNumerals.format(first))
                    headings.append(spoken[firstEnd])
                    cursor = firstEnd + 1
                } else {
                    headings.append(spoken, cursor, firstEnd)
                    cursor = firstEnd
                }
                continue
            }
            headings.append(ch)
            cursor++
        }
        var mapped = headings.toString()

        // Mappings are applied in iteration order, so each one sees the output of the earlier
        // ones.
        for ((from, to) in SpeechTextNormalizer.contextAwareVariantMappings) {
            if (mapped.contains(from)) {
                mapped = mapped.replace(from, to)
            }
        }

        // Collapse repeated punctuation, except the ellipsis.
        var prevPunctuation: Char? = null
        val loopBuilder = StringBuilder(mapped.length)
        for (char in mapped) {
            // prevPunctuation holds the last character appended, whatever kind it is. Only a
            // repeated punctuation character is dropped, so "！！！" becomes "！" while "aa" and "……"
            // stay.
            if (prevPunctuation != null && prevPunctuation == char && char != '\u2026') {
                val cat = char.category
                if (cat == CharCategory.CONNECTOR_PUNCTUATION ||
                    cat == CharCategory.DASH_PUNCTUATION ||
                    cat == CharCategory.START_PUNCTUATION ||
                    cat == CharCategory.END_PUNCTUATION ||
                    cat == CharCategory.INITIAL_QUOTE_PUNCTUATION ||
                    cat == CharCategory.FINAL_QUOTE_PUNCTUATION ||
                    cat == CharCategory.OTHER_PUNCTUATION
                ) {
                    continue
                }
            }
            loopBuilder.append(char)
            prevPunctuation = char
        }
        val loopOutput = loopBuilder.toString()

        // Collapse whitespace runs into single spaces and trim both ends.
        val outputBuilder = StringBuilder(loopOutput.length)
        var hasPendingSpace = false
        for (char in loopOutput) {
            if (char.isWhitespace()) {
                // Whitespace before the first kept character never sets a pending space. Trailing
                // whitespace is never flushed, so both ends come out trimmed.
                hasPendingSpace = outputBuilder.isNotEmpty()
            } else {
                if (hasPendingSpace) {
                    outputBuilder.append(' ')
                }
                outputBuilder.append(char)
                hasPendingSpace = false
            }
        }
        return outputBuilder.toString()
    }
}
