/*
 * Serves many unrelated roles from one class: each constructor fixes a `kind` number and fills the
 * three untyped slots, and each method casts those slots to the types its role needs. The roles
 * seen here cover mapping reader locators between chapters and image pages, scaling touch events
 * for a zoomed web view, serialising lifecycle events onto the main thread, reading image headers
 * through a rewindable stream, copying downloaded files, and reading and writing CFT, device,
 * profile and token values in a profile store and token store. Calling a method on an instance
 * built for another role fails with a ClassCastException at the first cast.
 */
package app.scope

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner as j0_2
import androidx.lifecycle.LifecycleRegistry as i0_2
import app.entity.CachedString
import app.entity.CftConfig
import app.entity.QrLoginAccount
import app.entity.Token
import app.entity.UserProfile
import app.trace.CftLogger
import app.api.ApiHolder as Codec
import app.sync.SyncDecision
import app.vault.TokenState
import app.vault.TokenStore
import app.vault.TokenVaultException
import app.vault.UserScope
import com.bumptech.glide.util.Preconditions as Require
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.ImageHeaderParserUtils as e4_2
import com.pelnetec.talnenia.ui.reader.readium.DownGesture
import com.pelnetec.talnenia.ui.reader.readium.ChapterInfo as Page
import com.pelnetec.talnenia.ui.reader.readium.PageInfo
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import contract.Tagged
import ids.IdGenerator
import imaging.ImageReader
import io.sentry.instrumentation.file.SentryFileInputStream.Factory as InputStreamFactory
import io.sentry.instrumentation.file.SentryFileOutputStream.Factory as OutputStreamFactory
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Arrays
import java.util.concurrent.ExecutorService
import kotlin.math.floor
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import app.logging.EventLogger as AppLog
import direction.Locator
import android.net.Uri
import direction.AbsoluteHref
import direction.RelativeHref
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool as ByteArrayPool
import com.bumptech.glide.load.data.InputStreamRewinder
import credential.errors.CredentialStorageException
import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptorWithTypeParameters as ClassifierDeclaration
import androidx.work.impl.utils.taskexecutor.SerialExecutor
import androidx.work.impl.utils.SerialExecutorImpl

/**
 * Multi-purpose holder: [kind] selects which role the instance plays, and [first],
 * [second] and [third] carry the state for that role.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
class ScopeComposite : ImageReader, Tagged {
    /**
     * Set once by a constructor: 5, 7, 8, 12, 17, 19, 21, 23 or 28 from the dedicated
     * constructors, or any value through the general one. Only `toString` branches on it; the
     * other methods rely on the caller to pick a matching instance.
     */
    @JvmField
    val kind: Int

    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    @JvmField
    var third: Any? = null

    /**
     * Leaves all three slots null; the caller fills them before using any role method.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    companion object {
        /**
         * Builds a log line that never contains the raw config or verifier: each is reduced to its
         * length and its String hash code as an unsigned hex number zero-padded to eight digits,
         * or "empty" when the string has no characters.
         */
        @JvmStatic
        fun describeCftConfig(source: String, version: Int, config: String, opaqueVerifier: String): String {
            val configLength = config.length
            val configFingerprint = if (config.length == 0) {
                "empty"
            } else {
                // `toUInt` keeps negative hash codes positive, so -1 prints as "ffffffff" instead
                // of "-1".
                config.hashCode().toUInt().toString(16).padStart(8, '0')
            }
            val opaqueLength = opaqueVerifier.length
            val opaqueFingerprint = if (opaqueVerifier.length != 0) {
                opaqueVerifier.hashCode().toUInt().toString(16).padStart(8, '0')
            } else {
                "empty"
            }
            return "CftConfig : source=$source version=$version configLen=$configLength" +
                " configFingerprint=$configFingerprint opaqueLen=$opaqueLength opaqueFingerprint=$opaqueFingerprint"
        }
    }

    /** Maps a chapter locator onto the image page it points into. */
    fun toPageLocator(locator: Locator): Locator? {
        val locations = locator.locations
        val page = pageForLocator(locator) ?: return null
        // Converts chapter progression to progression inside the page. Example: a chapter with 4
        // pages at progression 0.6 lands on page 2, giving 0.6 × 4 − 2 = 0.4; the clamp keeps
        // rounding or an inconsistent match within 0..1.
        val progression = ((locations.progression ?: 0.0) * page.count - page.index).coerceIn(0.0, 1.0)
        val href = Uri.parse(page.href).let { if (it.isRelative) RelativeHref(it) else AbsoluteHref(it) }
        // The position is cleared because it belonged to the chapter and has no meaning for the
        // single page.
        return locator.copy(href = href, locations = locations.copy(progression = progression, position = null))
    }

    /** Maps an image page locator back onto its chapter. */
    fun toChapterLocator(locator: Locator): Locator {
        // An href that is not a known page comes back unchanged, so chapter locators can be passed
        // through without checking first.
        val page = pageForHref(locator.href.toString()) ?: return locator
        val href = Uri.parse(page.sourceHref).let { if (it.isRelative) RelativeHref(it) else AbsoluteHref(it) }
        val locations = locator.locations
        val progression = page.toTotalProgression(locations.progression ?: 0.0)
        // Writes the fragment "wd-image-page-<index>" that `pageForLocator` matches first, so
        // converting back lands on the same page even if the progression has been rounded.
        return locator.copy(
            href = href,
            locations = locations.copy(
                fragments = listOf("wd-image-page-" + page.index),
                progression = progression,
                position = null,
            ),
        )
    }

    /**
     * Valid for kind 21, where `first` is the serial executor that wraps the service given to the
     * constructor, so runnables run one after another in submission order.
     */
    fun executeOnTaskThread(runnable: Runnable) {
        (first as SerialExecutor).execute(runnable)
    }

    /** Forwards a touch event to the web view, scaled back by the current zoom factor. */
    fun dispatchScaledTouch(event: MotionEvent, gestureFlag: Boolean): Boolean {
        // `second` is a supplier of the zoom factor; a null, infinite, NaN, zero or negative
        // factor makes the method return false without touching the web view.
        val scale = ((second as () -> Any?).invoke() as Float?)
            ?.takeIf { it.isFinite() && it > 0.0f }
            ?: return false
        // Only the down event is reported through `third`, with the unscaled screen coordinates
        // and the factor, before any transform is applied.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            (third as (Any?) -> Unit).invoke(DownGesture(event.x, event.y, scale, gestureFlag))
        }
        // A copy is transformed so the caller's event keeps its original coordinates; it is
        // recycled in `finally` even if the web view throws.
        val scaledEvent = MotionEvent.obtain(event)
        try {
            val matrix = Matrix()
            val inverse = 1.0f / scale
            matrix.setScale(inverse, inverse)
            // Divides the coordinates by the zoom factor. Example: with scale 2, a touch at (400,
            // 200) reaches the web view at (200, 100).
            scaledEvent.transform(matrix)
            return (first as WebView).onTouchEvent(scaledEvent)
        } finally {
            scaledEvent.recycle()
        }
    }

    /**
     * Returns the cached config only when it was stored with version 4; a missing cache and any
     * other version both give "", and each path logs which source was used.
     */
    fun cftConfigOrDefault(): String {
        val cached = readCachedCftConfig()
        if (cached == null) {
            val enabled = isCftLogEnabled()
            CftLogger.logWithFlag(describeCftConfig("default-no-cache", 4, "", ""), 12, enabled)
            return ""
        }
        val config = cached.config
        val version = cached.version
        if (version == 4) {
            val enabled = isCftLogEnabled()
            CftLogger.logWithFlag(describeCftConfig("cached", version, config, cached.opaqueVerifier), 12, enabled)
            return config
        }
        val enabled = isCftLogEnabled()
        CftLogger.logWithFlag("ignore cached cftConfig because version=$version, expected=4", 12, enabled)
        val fallbackEnabled = isCftLogEnabled()
        CftLogger.logWithFlag(describeCftConfig("default-version-mismatch", 4, "", ""), 12, fallbackEnabled)
        return ""
    }

    /**
     * A value that fails to decode is logged and deleted, so later calls return null without
     * decoding or logging it again.
     */
    fun readCachedCftConfig(): CftConfig? {
        val store = first as PublicationProfileStore
        val raw = store.getStringOrNull("cft.config") ?: return null
        return try {
            Codec.json.decodeFromString(CftConfig.serializer(), raw)
        } catch (e: Throwable) {
            CftLogger.log(isCftLogEnabled(), "Failed to get cft config", true, e)
            store.remove("cft.config")
            null
        }
    }

    fun cachedRandomUrl(): String? {
        val store = first as PublicationProfileStore
        val config = readCachedCftConfig()
        // The random URL is used only when there is no cached config or the config has version 4;
        // a config with another version hides it. `readCachedCftConfig` can delete a broken config
        // here as a side effect.
        if (config == null || config.version == 4) {
            val raw = store.getStringOrNull("cft.random_url")
            if (raw != null) {
                try {
                    val cached = Codec.json.decodeFromString(CachedString.serializer(), raw)
                    // The expiry is compared in epoch seconds and must be strictly in the future;
                    // an expired entry is left in the store but yields null.
                    if (cached.expiredIn > Clock.System.now().epochSeconds) {
                        return cached.string
                    }
                } catch (e: Throwable) {
                    CftLogger.log(isCftLogEnabled(), "Failed to parse cached string $raw", true, e)
                    store.remove("cft.random_url")
                }
            }
        }
        return null
    }

    /**
     * Generates an id the first time and persists it, so later calls return the same value until
     * the key is cleared.
     */
    fun deviceId(): String {
        val store = first as PublicationProfileStore
        val stored = store.getString("device_id", "")
        if (stored == "") {
            val generated = IdGenerator.newId()
            store.setString("device_id", generated)
            return generated
        }
        return stored
    }

    fun isCftLogEnabled(): Boolean {
        return (first as PublicationProfileStore).getBooleanOrNull("show.cft.log") ?: false
    }

    /**
     * Valid for kind 8. The stream is rewound before parsing, so this, `imageType` and
     * `decodeBitmap` can each read the header from the start regardless of call order.
     */
    @Throws(IOException::class)
    override fun imageOrientation(): Int {
        val parsers = third as List<*>
        val stream = (first as InputStreamRewinder).rewindAndGet()
        return e4_2.getOrientation(parsers as List<ImageHeaderParser>, stream, second as ByteArrayPool)
    }

    /**
     * An absent key decodes the "[]" default into an empty list; malformed JSON that raises
     * SerializationException deletes the key and also yields an empty list.
     */
    fun discardedSsoCredentials(): List<String> {
        val store = first as PublicationProfileStore
        return try {
            val raw = store.getString("sso_discarded_credentials", "[]")
            Codec.json.decodeFromString(ListSerializer(String.serializer()), raw)
        } catch (e: SerializationException) {
            store.remove("sso_discarded_credentials")
            emptyList()
        }
    }

    /**
     * Reads the flag straight from preferences; `setTokenInvalid` removes the key rather than
     * storing false, so absent and false mean the same.
     */
    fun isTokenInvalid(): Boolean {
        val store = first as PublicationProfileStore
        return store.prefs.getBoolean("token_invalid", false)
    }

    /**
     * Moves [source] to [target] through a temporary ".part" file, but only when the source
     * lies in the download directory or inside the root directory.
     */
    fun moveDownloadedFile(source: File, target: File): Boolean {
        // The `return false` statements inside the lambda leave this method directly; any
        // exception thrown during the checks, copy or rename is turned into false by
        // `getOrDefault`.
        return runCatching {
            val parent = source.parentFile ?: return false
            val canonicalParent = parent.canonicalFile ?: return false
            // The source directory must be the "download" directory in `second`, the root in
            // `first`, or a directory below the root; appending the separator stops a sibling such
            // as "/data/rootX" from passing as inside "/data/root".
            if (canonicalParent != (second as File).canonicalFile) {
                val root = (first as File).canonicalFile
                if (canonicalParent != root) {
                    if (!canonicalParent.path.startsWith(root.path + File.separator)) {
                        return false
                    }
                }
            }
            // An existing target is never overwritten.
            if (target.exists()) {
                return false
            }
            // Copies into "<name>.part" next to the target and renames it at the end, so the
            // target name only appears once the whole copy is written; any leftover part file is
            // deleted first. The source file is copied, not removed, here.
            val part = File(target.parentFile, target.name + ".part")
            part.delete()
            InputStreamFactory.create(FileInputStream(source), source).use { input ->
                OutputStreamFactory.create(FileOutputStream(part), part).use { output ->
                    input.copyTo(output)
                }
            }
            // If the rename fails, the part file is deleted and false is returned, leaving no
            // partial target.
            val renamed = part.renameTo(target)
            if (!renamed) {
                part.delete()
            }
            renamed
        }.getOrDefault(false)
    }

    /**
     * A store that reports AVAILABLE is downgraded to INVALID when its content does not yield a
     * usable token, whether missing, undecodable or with blank fields.
     */
    fun credentialState(): TokenState {
        val state = (third as TokenStore).getState()
        return if (state == TokenState.AVAILABLE && readToken() == null) TokenState.INVALID else state
    }

    /**
     * Rewinds the shared stream so decoding starts at the first byte even after header parsing has
     * read ahead.
     */
    override fun decodeBitmap(options: BitmapFactory.Options): Bitmap? {
        val stream = (first as InputStreamRewinder).rewindAndGet()
        return BitmapFactory.decodeStream(stream, null, options)
    }

    /** The signed-in user's id from the stored token; empty while no valid token is stored. */
    fun currentUserId(): String = readToken()?.userId ?: ""

    /**
     * The profile name is used only while a valid token exists; without one, an EMPTY store gives
     * "Anonymous" and every other state gives "".
     */
    fun displayName(): String {
        val token = readToken()
        if (token != null) {
            val name = userProfile()?.name
            if (name != null) {
                return name
            }
        }
        if (credentialState() == TokenState.EMPTY) {
            return "Anonymous"
        }
        return ""
    }

    /**
     * Applies `fixMarkLimits` to the rewinder, the step used after header reads in the image
     * reader contract.
     */
    override fun stopGrowingBuffers() {
        (first as InputStreamRewinder).fixMarkLimits()
    }

    /**
     * An empty stored string means no profile; the serializer is nullable, so a stored JSON null
     * also decodes to null.
     */
    fun userProfile(): UserProfile? {
        val raw = (first as PublicationProfileStore).getString("user_info", "")
        if (raw.length > 0) {
            return Codec.json.decodeFromString(UserProfile.serializer().nullable, raw)
        }
        return null
    }

    /**
     * Decoding errors are swallowed and return null, as does a token whose access token or user id
     * is blank, so callers see one "no token" outcome for all of these cases.
     */
    fun readToken(): Token? {
        val raw = (third as TokenStore).read()
        if (raw != null) {
            try {
                val token = Codec.json.decodeFromString(Token.serializer(), raw)
                return if (token.accessToken.isBlank() || token.userId.isBlank()) {
                    null
                } else {
                    token
                }
            } catch (e: Exception) {
                return null
            }
        }
        return null
    }

    /**
     * Valid for kind 17. Fragments are stripped before lookup, and a spine item with no image
     * pages counts as 1, so every spine entry keeps at least one slot.
     */
    fun pageCounts(spineHrefs: List<String>): IntArray {
        val size = spineHrefs.size
        val counts = IntArray(size)
        for (index in 0 until size) {
            val pages = (second as Map<String, List<Page>>)[spineHrefs[index].substringBefore('#')]
            counts[index] = pages?.size ?: 1
        }
        return counts
    }

    /**
     * Looks up the page by its own href with any fragment removed, such as
     * "c1.xhtml?wd-image-page=0#top".
     */
    fun pageForHref(href: String): Page? {
        return (third as Map<String, Page>)[href.substringBefore('#')]
    }

    @Throws(IOException::class)
    override fun imageType(): ImageHeaderParser.ImageType {
        val parsers = third as List<*>
        val stream = (first as InputStreamRewinder).rewindAndGet()
        return e4_2.getType(parsers as List<ImageHeaderParser>, stream, second as ByteArrayPool)
    }

    /** Finds the image page a chapter locator refers to, by fragment first and by progression otherwise. */
    fun pageForLocator(locator: Locator): Page? {
        val locations = locator.locations
        val href = locator.href
        val hrefString = href.toString()
        // `second` groups pages by chapter href; a locator whose chapter has no image pages
        // returns null.
        val pages = (second as Map<String, List<Page>>)[hrefString.substringBefore('#')] ?: return null
        // The href's own fragment is checked before the locator's fragment list.
        val candidates = listOfNotNull(href.fragment) + locations.fragments
        // A fragment matches either the generated "wd-image-page-<index>" marker or an anchor of
        // the page's document; the first page in order that matches wins.
        val match = pages.firstOrNull { page ->
            candidates.any { fragment ->
                fragment == "wd-image-page-" + page.index || page.document.anchors.contains(fragment)
            }
        }
        if (match == null) {
            val index = pageIndexAt(hrefString, locations.progression ?: 0.0)
            if (index != null) {
                return pages[index]
            }
            return null
        }
        return match
    }

    fun pageIndexAt(href: String, progression: Double): Int? {
        val pages = (second as Map<String, List<Page>>)[href.substringBefore('#')] ?: return null
        // Maps progression to an index by flooring. Example: 4 pages at 0.75 gives index 3, while
        // 1.0 gives 4 and is clamped to 3. The 1e-08 keeps a product such as 2.9999999999 from
        // flooring to 2.
        return floor(progression.coerceIn(0.0, 1.0) * pages.size + 1e-08).toInt().coerceIn(0, pages.lastIndex)
    }

    /** Runs any pending dispatch first, then posts [event] ahead of other messages. */
    fun postEvent(event: Lifecycle.Event) {
        // Running the still-queued previous event now keeps order: the new runnable goes to the
        // front of the queue and would otherwise run before the older one. Example: ON_START then
        // ON_RESUME before the looper runs means ON_START is handled here, ON_RESUME is queued,
        // and the old ON_START runnable later does nothing.
        val pending = third as Runnable?
        pending?.run()
        val registry = first as i0_2
        var dispatched = false
        // Runs at most once: either from the queue or when the next event flushes it first.
        val runnable = Runnable { if (!dispatched) { dispatched = true; registry.handleLifecycleEvent(event) } }
        // Remembered so the next call can flush it; it stays referenced after it has run, and its
        // flag makes a second run do nothing.
        third = runnable
        (second as Handler).postAtFrontOfQueue(runnable)
    }

    @Throws(CredentialStorageException::class, TokenVaultException::class)
    suspend fun awaitCredentialStorage() {
        // The store state is read on the IO dispatcher; `credentialState` then reads it again on
        // the caller's context, together with the token.
        val state = withContext(Dispatchers.IO) { (third as TokenStore).getState() }
        val invalid = TokenState.INVALID
        // INVALID from either check raises TokenVaultException; LOADING or UNAVAILABLE raise
        // CredentialStorageException; every other state returns normally.
        if (state == invalid || credentialState() == invalid) {
            throw TokenVaultException("credential storage permanently invalid")
        }
        if (state == TokenState.LOADING || state == TokenState.UNAVAILABLE) {
            throw CredentialStorageException()
        }
    }

    /**
     * A non-empty value keeps the existing verifier only when the cache has version 4; an empty
     * value removes the key, dropping the verifier along with it.
     */
    fun setCftConfig(value: String) {
        val store = first as PublicationProfileStore
        if (value.length > 0) {
            val cached = readCachedCftConfig()
            val opaqueVerifier = if (cached != null && cached.version == 4 && cached.opaqueVerifier.length > 0) {
                cached.opaqueVerifier
            } else {
                ""
            }
            // Skips the write and the log when the stored version-4 entry already holds this value
            // and verifier.
            if (cached != null && cached.version == 4 && cached.config == value && cached.opaqueVerifier == opaqueVerifier) {
                return
            }
            val updated = CftConfig(value, opaqueVerifier)
            val enabled = isCftLogEnabled()
            CftLogger.logWithFlag(describeCftConfig("store", 4, value, opaqueVerifier), 12, enabled)
            store.setString("cft.config", Codec.json.encodeToString(CftConfig.serializer(), updated))
            return
        }
        store.remove("cft.config")
    }

    override fun toString(): String {
        // Kind 23 masks both the confirm token and the account; kind 28 prints the class name in
        // `first` followed by the chained values in braces; other kinds use the default.
        when (kind) {
            23 -> return "QrLoginHandle(confirmToken=***, account=***)"
            28 -> {
                val builder = StringBuilder(32)
                builder.append(first as String)
                builder.append('{')
                var holder = (second as android.support.v4.media.session.r).c as android.support.v4.media.session.r?
                var separator = ""
                while (holder != null) {
                    val value = holder.b
                    builder.append(separator)
                    // An array value is wrapped in a one-element array for `deepToString`, and the
                    // outer brackets are cut off, so nested arrays print their contents, such as
                    // "[1, 2]" instead of an identity string.
                    if (value != null && value.javaClass.isArray) {
                        val text = Arrays.deepToString(arrayOf(value))
                        builder.append(text, 1, text.length - 1)
                    } else {
                        builder.append(value)
                    }
                    holder = holder.c as android.support.v4.media.session.r?
                    separator = ", "
                }
                return builder.append('}').toString()
            }
            else -> return super.toString()
        }
    }

    fun setCftOpaqueVerifier(value: String) {
        var verifier = value
        if (verifier.length == 0) {
            verifier = ""
        }
        val cached = readCachedCftConfig()
        // Without a version-4 cache, `cftConfigOrDefault` returns "" after logging, so the
        // verifier is then stored with an empty config.
        val config = if (cached != null && cached.version == 4) {
            cached.config
        } else {
            cftConfigOrDefault()
        }
        // Skips the write when the stored version-4 entry already has this config and verifier.
        if (cached != null && cached.version == 4 && cached.config == config && cached.opaqueVerifier == verifier) {
            return
        }
        val updated = CftConfig(config, verifier)
        val store = first as PublicationProfileStore
        store.setString("cft.config", Codec.json.encodeToString(CftConfig.serializer(), updated))
    }

    fun setRandomUrl(url: String) {
        val store = first as PublicationProfileStore
        if (url.length == 0) {
            store.remove("cft.random_url")
            return
        }
        // Writes only when the value differs from the live cached URL; an unchanged URL keeps its
        // original expiry instead of being extended.
        if (cachedRandomUrl() != url) {
            // Cached for one hour.
            val cached = CachedString(Clock.System.now().epochSeconds + 3600, url)
            store.setString("cft.random_url", Codec.json.encodeToString(CachedString.serializer(), cached))
        }
    }

    /**
     * Only true is stored; false removes the key, which `isTokenInvalid` reads as false.
     */
    fun setTokenInvalid(invalid: Boolean) {
        val store = first as PublicationProfileStore
        if (invalid) {
            store.setBoolean("token_invalid", invalid)
            return
        }
        store.remove("token_invalid")
    }

    fun setUserProfile(profile: UserProfile?) {
        val store = first as PublicationProfileStore
        if (profile != null) {
            store.setString("user_info", Codec.json.encodeToString(UserProfile.serializer(), profile))
            return
        }
        store.remove("user_info")
    }

    /**
     * The log records only whether a token is present, never its content; null clears the store
     * instead of writing.
     */
    fun setToken(token: Token?) {
        val store = third as TokenStore
        AppLog.info("update userToken, present=" + (token != null), "Prefs")
        if (token != null) {
            store.write(Codec.json.encodeToString(Token.serializer(), token))
            return
        }
        store.clear()
    }

    /**
     * Fills all slots directly; the caller is responsible for matching `kind` to what the slots
     * hold.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Kind 17. Each chapter must have at least one image, or `require` throws
     * IllegalArgumentException. Page hrefs extend the chapter href with a query parameter:
     * "c1.xhtml" gives "c1.xhtml?wd-image-page=0", and "c2.xhtml?x=1" gives
     * "c2.xhtml?x=1&wd-image-page=0".
     */
    constructor(chapters: List<Pair<String, List<PageInfo>>>) {
        kind = 17
        val pages = ArrayList<Page>()
        for ((chapterHref, images) in chapters) {
            require(images.isNotEmpty()) { "\u7ae0\u8282\u6ca1\u6709\u53ef\u663e\u793a\u56fe\u9875" }
            val chapterPages = images.mapIndexed { index, image ->
                val separator = if (chapterHref.contains('?')) '&' else '?'
                Page(chapterHref, chapterHref + separator + "wd-image-page=" + index, index, images.size, image)
            }
            pages.addAll(chapterPages)
        }
        // `first` holds all pages in order, `second` groups them by chapter href for locator
        // lookups, and `third` indexes them by page href; with a duplicate page href, the last
        // page wins.
        first = pages
        second = pages.groupBy { it.sourceHref }
        third = pages.associateBy { it.href }
    }

    /**
     * Kind 5: a lifecycle registry for the given owner, with a main-looper handler that
     * `postEvent` uses.
     */
    constructor(provider: j0_2) {
        kind = 5
        first = i0_2(provider)
        second = Handler(Looper.getMainLooper())
    }

    constructor(confirmToken: String, account: QrLoginAccount, owner: UserScope) {
        kind = 23
        first = confirmToken
        second = account
        third = owner
    }

    /**
     * Kind 21: `third` posts commands to the main thread and reads `second` each time it runs.
     */
    constructor(service: ExecutorService) {
        kind = 21
        second = Handler(Looper.getMainLooper())
        third = java.util.concurrent.Executor { command -> (second as Handler).post(command) }
        first = SerialExecutorImpl(service)
    }

    /**
     * Kind 8: the pool and parser list are checked for null before the rewinder is created over
     * the stream with the same pool.
     */
    constructor(stream: InputStream, parsers: ArrayList<*>, pool: ByteArrayPool) {
        kind = 8
        Require.checkNotNull(pool, "Argument must not be null")
        second = pool
        Require.checkNotNull(parsers, "Argument must not be null")
        third = parsers
        first = InputStreamRewinder(stream, pool)
    }

    constructor(classifierDescriptor: ClassifierDeclaration, arguments: List<*>, outer: ScopeComposite?) {
        kind = 7
        first = classifierDescriptor
        second = arguments
        third = outer
    }

    constructor(decision: SyncDecision, continuation: CancellableContinuation<*>, scope: CoroutineScope) {
        kind = 19
        first = decision
        second = continuation
        third = scope
    }

    /**
     * Kind 28: `second` and `third` start as the same object, which `toString` walks from
     * `second`.
     */
    constructor(className: String) {
        kind = 28
        second = android.support.v4.media.session.r(11, false)
        third = second
        first = className
    }

    /**
     * Kind 12: `first` is the root and `second` is the app's "download" directory, the two places
     * `moveDownloadedFile` accepts sources from. The lazy map walks the tree only on first access,
     * and files sharing a name are grouped in one list.
     */
    constructor(context: Context, root: File) {
        kind = 12
        first = root
        second = File(context.filesDir, "download")
        // Files under the root by name, for finding a missing file elsewhere (read by the DRM file migration).
        third = lazy { root.walk().filter { it.isFile }.groupBy { it.name } }
    }
}
