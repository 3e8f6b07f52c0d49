/*
 * Bundles many unrelated roles into one class whose five untyped fields (tag, source, store,
 * holder, extra) mean different things depending on which constructor filled them, with kind
 * recording the role. The roles include building an OkHttp request (Int constructor with 17, then
 * setUrl, setRequestMethod and the header calls, then buildRequest) and posting bytes over HTTPS
 * (Int constructor with another kind, setUri and setStore, then postBytes, getBody and getKey2).
 * Others measure caret positions in bidirectional Layout text (kind 10) and read store products,
 * categories and trial state through the network and the per-user database (kind 13). Most methods
 * cast the fields to the types their role expects, so a method called on an instance built for
 * another role fails with a ClassCastException or NullPointerException. get() builds a scheduler
 * or an uploader from injected providers, and the companion runs trigger-based syncing and turns
 * startup flag bits into a restriction result.
 */
package app.core3

import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.Layout
import android.text.TextUtils
import app.support.DispatchFunction as MapperAdapter
import okhttp3.Request as SessionAuthHost
import app.holder.DispatchHolder as StoreApi
import app.backends.BackendRegistry
import account.store.UserDbCache as DbCache
import account.store.ReferenceAdapter9 as MapperReference
import app.calls.RefreshBooksCall
import app.image.SdkConfig as StoreEnvironment
import app.adapters.CategoryWidgetQuery as ShelfCategoryQuery
import app.adapters.QueryDatabase as StoreQueries
import app.adapters.StoreCategoryQuery as ValidQuery
import user.stats.StoreBookCount as CountRow
import app.entity.ProductDetail
import app.entity.ProductItem
import app.entity.ProductListResult
import app.entity.ProductPage
import app.network2.ResourceDetail
import com.pelnetec.talnenia.entity.store.StoreCategoryEntity
import entity.store.serializers.LicenseType as StoreQuery
import app.functions.SuspendAction
import okhttp3.RequestBody as MessageBody
import okhttp3.HttpUrl as RequestUrl
import app.httpconfig.HttpSetting
import app.httpconfig.HttpVerb
import app.httpconfig.IoUtils
import app.httpconfig.StatusCode
import okhttp3.internal.http.HttpMethod as HttpMethods
import app.inject.LazyValue
import app.inject.ValueFactory
import app.instances.InstanceFactory
import app.io.copy.StoreCallLambda
import drm.DrmOptions as ArtifactRef
import drm.DrmDescriptor as License
import drm.UserResourceRef as Ticket
import app.logging.AppLogger
import app.dispatch5.SwitchFunction as RowMapper
import com.pelnetec.talnenia.constants.ValidStatus as DataStatus
import app.constants.Platform
import app.persistence.EventRepository
import app.persistence.EventStoreConfig
import app.persistence.SynchronizationGuard
import app.persistence.Uploader
import app.providers.ValueProvider
import app.reflect.BoundMethodReference
import app.remote.ApiErrorHandler
import app.remote.BookListErrorHandler
import app.remote.FetchBookByCodeCall
import app.remote.FetchBookListCall
import app.remote.FetchResourcesCall
import app.remote.ProductErrorHandler
import app.util.AppUtils
import app.requests.ApiRequests
import app.requests.requestResourceDetail
import app.requests.requestProductDetail
import app.restriction.Allowed
import app.restriction.Blocked
import app.restriction.ContextBoundTask
import app.restriction.EnforcementMode
import app.restriction.ReasonCode
import app.restriction.Restricted
import app.restriction.RestrictionResult
import app.restriction.StartupCheck
import app.runtime.RuntimeContext
import app.scheduling.DefaultScheduler
import app.scheduling.SchedulerConfig
import app.scheduling.WorkInitializer
import app.scheduling.WorkScheduler
import app.settings.SettingSource
import app.shelf.entity.ShelfResourceStateEntity as ShelfState
import app.sync3.ProductDetailTrialCacheSource as TrialInfo
import app.text.LayoutLines
import app.text.TextRun
import app.timing.TimeSource
import app.tracing.ErrorLog
import app.sync.SyncTrigger
import okhttp3.HttpUrl.Builder as UrlBuilder
import com.google.android.gms.internal.play_billing.g0_2
import com.pelnetec.talnenia.base.APP
import app.reader5.ReaderStore as DrmSession
import okhttp3.Headers.Builder as ReferenceHeaders
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.net.URL
import java.text.Bidi
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.concurrent.CancellationException
import javax.net.ssl.HttpsURLConnection

class BookStoreHelper : TtsConfig, ValueFactory {
    /**
     * Role selector set by each constructor; the code branches on it only in the Int constructor
     * (17 versus the rest), in get() (1 versus the rest) and in toString() (9).
     */
    @JvmField
    var kind: Int = 0
    /**
     * Per role: the HTTP method for request building, the correlation-id header after postBytes,
     * the per-paragraph Bidi cache for a Layout, the product API for kind 13, the id token for
     * kind 9, or a ReasonCode for kind 3.
     */
    @JvmField
    var tag: Any? = null
    /**
     * Per role: the parsed HttpUrl from setUrl, the TLS socket factory for postBytes, the Layout,
     * a Context, the StoreEnvironment used to resolve image URLs, or a gate function for
     * syncOnTrigger.
     */
    @JvmField
    var source: Any? = null
    /**
     * Per role: the request tags map, the header map that postBytes copies onto the connection, a
     * reusable char buffer for getBidi, SharedPreferences of component states, or the database
     * factory; the category queries expect a Pair whose first value is StoreQueries.
     */
    @JvmField
    var store: Any? = null
    /**
     * Per role: the OkHttp header builder, the response bytes returned by getBody, the list of
     * paragraph end offsets, or the DbCache that supplies the current user's shelf database.
     */
    @JvmField
    var holder: Any? = null
    /**
     * Per role: the request body, the target Uri of postBytes, the per-paragraph processed flags
     * of getBidi, or the StoreApi used for list requests.
     */
    @JvmField
    var extra: Any? = null

    /**
     * With 17 this starts an empty GET request builder, and setUrl must still run before
     * buildRequest. Any other value prepares the HTTPS POST role with a new TLS socket factory and
     * an empty header map, and setUri must run before postBytes.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            17 -> {
                this.store = LinkedHashMap<Any?, Any?>()
                this.tag = "GET"
                this.holder = ReferenceHeaders()
            }
            else -> {
                this.tag = null
                this.source = TlsSocketFactory.create()
                this.store = HashMap<Any?, Any?>()
            }
        }
    }

    /**
     * Stores all five fields unchanged; get() reads them as providers, and syncOnTrigger reads
     * them as functions.
     */
    constructor(source: Any?, holder: Any?, tag: Any?, extra: Any?, store: Any?, kind: Int) {
        this.kind = kind
        this.source = source
        this.holder = holder
        this.tag = tag
        this.extra = extra
        this.store = store
    }

    /**
     * Kind 9 keeps the id token in tag, and toString() for kind 9 returns fixed text, so the token
     * and the other strings never show up in the string form.
     */
    constructor(idToken: String, source: String?, holder: String?, extra: String?, store: String?) {
        this.kind = 9
        this.tag = idToken
        this.source = source
        this.holder = holder
        this.extra = extra
        this.store = store
    }

    /**
     * Only sets kind 17; the flag is never read, and unlike the Int constructor with 17, tag,
     * holder and store stay null, so the request-building methods have nothing to cast.
     */
    constructor(flag: Boolean) {
        this.kind = 17
    }

    /**
     * Kind 3 holds two setting sources, and tag starts as ReasonCode.OTHER.
     */
    constructor(source: SettingSource?, holder: SettingSource?) {
        this.kind = 3
        this.source = source
        this.holder = holder
        this.tag = ReasonCode.OTHER
    }

    /**
     * Kind 4 prepares component-state handling: holder is a setter that passes DONT_KILL_APP so
     * changing a component does not stop the app, tag is a bound reference to
     * getComponentEnabledSetting, and store holds the preferences that getAllComponents reads.
     */
    constructor(context: Context) {
        this.kind = 4
        val componentCall = { component: Any?, state: Any? ->
            context.packageManager.setComponentEnabledSetting(component as ComponentName, state as Int, PackageManager.DONT_KILL_APP)
        }
        val packageManager = context.packageManager
        val enabledSetting = BoundMethodReference(1, packageManager, PackageManager::class.java, "getComponentEnabledSetting",
            "getComponentEnabledSetting(Landroid/content/ComponentName;)I", 0, 7)
        val componentTask = ContextBoundTask(context, 1)
        this.source = context
        this.holder = componentCall
        this.tag = enabledSetting
        this.extra = componentTask
        this.store = context.getSharedPreferences("runtime_restriction_components", 0)
    }

    /**
     * Delegates with enabled false, so extra always ends up false; a null source still throws on
     * the !! in the five-argument constructor.
     */
    constructor(source: Boolean?, holder: Double?) : this(source, holder, null, false, null)

    constructor(source: Boolean?, holder: Double?, tag: Double?) : this(source, holder, tag, false, null)

    /**
     * Kind 10 splits the layout text into paragraphs, storing in holder each paragraph's exclusive
     * end, which is the index just past a '\n' or the text length. For "ab\ncd" the ends are [3,
     * 5]; for "ab\n" the list is only [3], with no empty trailing paragraph; empty text gives [0].
     * tag and extra get one null Bidi and one false flag per paragraph for the lazy fill in
     * getBidi.
     */
    constructor(layout: Layout) {
        this.kind = 10
        this.source = layout
        val paragraphEnds = ArrayList<Int>()
        var index = 0
        var end = 0
        do {
            end = (this.source as Layout).text.indexOf('\n', end)
            if (end < 0) {
                end = (this.source as Layout).text.length
            } else {
                end++
            }
            paragraphEnds.add(end)
        } while (end < (this.source as Layout).text.length)
        this.holder = paragraphEnds
        val size = paragraphEnds.size
        val bidiList = ArrayList<Bidi?>(size)
        while (index < size) {
            bidiList.add(null)
            index++
        }
        this.tag = bidiList
        this.extra = BooleanArray((this.holder as ArrayList<*>).size)
        (this.holder as ArrayList<*>).size
    }

    /**
     * Kind 14 captures device details: tag holds the SDK level as text, holder the manufacturer
     * and extra the model (each "" when missing), and store holds Platform.Android.
     */
    constructor(context: APP) {
        this.kind = 14
        this.source = context
        this.tag = Build.VERSION.SDK_INT.toString()
        val manufacturer = Build.MANUFACTURER
        this.holder = manufacturer ?: ""
        val model = Build.MODEL
        this.extra = model ?: ""
        this.store = Platform.Android
        SimpleDateFormat("yyyy/MM/dd HH:mm")
        context.filesDir.absolutePath
    }

    /**
     * Kind 5 keeps the DRM session, ticket, artifact and license, with store holding a function
     * that returns the current artifact.
     */
    constructor(session: DrmSession?, ticket: Ticket, artifact: ArtifactRef?, license: License, currentArtifact: () -> Any?) {
        this.kind = 5
        this.source = session
        this.holder = ticket
        this.tag = artifact
        this.extra = license
        this.store = currentArtifact
    }

    /**
     * Kind 13 is the store repository: source resolves image URLs, holder gives shelf-state
     * access, tag serves the detail and list calls, extra serves the paged resource calls, and
     * store takes the database factory.
     */
    constructor(
        environment: StoreEnvironment?,
        dbCache: DbCache,
        api: android.support.v4.media.session.r?,
        storeApi: StoreApi?
    ) {
        this.kind = 13
        this.source = environment
        this.holder = dbCache
        this.tag = api
        this.extra = storeApi
        this.store = dbCache.dbFactory
    }

    /**
     * Kind 11: extra is true only when both source and enabled are true. A null source always
     * throws, while a null enabled throws only when source is true, because && skips it otherwise.
     */
    constructor(source: Boolean?, holder: Double?, tag: Double?, enabled: Boolean?, store: Double?) {
        this.kind = 11
        this.source = source
        this.holder = holder
        this.tag = tag
        this.extra = source!! && enabled!!
        this.store = store
    }

    /**
     * Needs source to be a Context (the kind 4 constructor stores one); it returns "" when the
     * package lookup throws NameNotFoundException.
     */
    fun getVersionCode(): String {
        val context = this.source as Context
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Headers.Builder's set removes every earlier value for the name before adding this one;
     * putHeaderValue keeps them.
     */
    fun setHeader(name: String, value: String) {
        val headers = holder as ReferenceHeaders
        headers[name] = value
    }

    /**
     * After postBytes this is the full body for a 200 response, an empty array for any other
     * status, and unchanged when the call threw before reading.
     */
    override fun getBody(): ByteArray? = holder as ByteArray?

    // Walks back from offset while the preceding character is whitespace.
    fun findLastNonWhitespace(offset: Int, lineStart: Int): Int {
        // Returns the index just past the last visible character in [lineStart, offset), or
        // lineStart when only whitespace is there. For "ab  " with offset 4 and lineStart 0 it
        // steps to 3 and then 2, sees 'b', and returns 2.
        var index = offset
        while (index > lineStart) {
            val charAt = (source as Layout).text[index - 1]
            // Space, newline, U+1680, U+2000–U+200A except U+2007, U+205F and U+3000 count as
            // whitespace; tab and U+2007 are treated as visible.
            if (charAt != ' ' && charAt != '\n' && charAt != '\u1680'
                && (charAt < '\u2000' || charAt > '\u200a' || charAt == '\u2007') && charAt != '\u205f'
                && charAt != '\u3000') {
                return index
            }
            index--
        }
        return index
    }

    /**
     * Validates before storing: an empty method throws, a null body throws for the listed methods,
     * and a body on a method OkHttp does not permit (such as GET) throws. tag and extra change
     * only after every check passes, so a rejected call leaves the previous method and body in
     * place.
     */
    fun setRequestMethod(method: String, body: MessageBody?) {
        if (method.length <= 0) {
            throw IllegalArgumentException("method.isEmpty() == true")
        }
        if (body == null) {
            if (method == "POST" || method == "PUT" || method == "PATCH" || method == "PROPPATCH"
                || method == "REPORT") {
                val message = "method " + method + " must have a request body."
                throw IllegalArgumentException(message.toString())
            }
        } else if (!HttpMethods.permitsRequestBody(method)) {
            val message = "method " + method + " must not have a request body."
            throw IllegalArgumentException(message.toString())
        }
        tag = method
        this.extra = body
    }

    /**
     * Keeps only preference keys that start with "component:" and returns them without the prefix,
     * mapped to their stored Int; a non-Int value under such a key throws ClassCastException.
     */
    fun getAllComponents(): LinkedHashMap<String, Int> {
        val entries = (store as SharedPreferences).all.entries
        val list = ArrayList<Map.Entry<String, *>>()
        for (entry in entries) {
            val key = entry.key
            if (key.startsWith("component:")) {
                list.add(entry)
            }
        }
        val size = list.size
        // Sizes the map so that it will not rehash at the 0.75 load factor. For example, 10
        // entries give 10 / 0.75 + 1 = 14, which the next line raises to 16, and 2 entries give 3,
        // which is also raised to 16.
        val capacity = if (size < 3) size + 1 else if (size < (1 shl 30)) (size / 0.75f + 1.0f).toInt() else Int.MAX_VALUE
        val initialCapacity = if (capacity < 16) 16 else capacity
        val map = LinkedHashMap<String, Int>(initialCapacity)
        for (entry in list) {
            val key = entry.key
            val name = key.removePrefix("component:")
            map[name] = entry.value as Int
        }
        return map
    }

    /**
     * Returns the detail's own trial info unless a refetch is needed. That happens only when the
     * detail offers a trial with an empty contents list and the cached shelf state is owned as
     * "trial" with an empty trialToc. In that case it asks for the resource detail, and when that
     * returns a non-empty contents list, it copies the list into detail.trialTocList and returns
     * the resource's values.
     */
    suspend fun fetchProductDetail(detail: ProductDetail): TrialInfo {
        val resourceId = detail.resourceId.trim()
        val dao = (holder as DbCache).currentUserDb()
        var ownershipType: String? = null
        val cached: ShelfState? = dao?.getResourceState(resourceId)
        if (!detail.trialAvailable || !detail.trialTocList.isEmpty()) {
            return TrialInfo(detail.trialAvailable, detail.trialPercent, detail.trialUnavailableReason, detail.allowTts, detail.trialTocList)
        }
        if (cached != null) {
            val cachedType = cached.ownershipType
            if (cachedType != null) {
                ownershipType = cachedType.trim()
            }
        }
        // The !! cannot fail here: ownershipType is "trial" only after cached was non-null, and
        // otherwise || stops before reaching it.
        if (ownershipType != "trial" || !cached!!.trialToc.isEmpty()) {
            return TrialInfo(detail.trialAvailable, detail.trialPercent, detail.trialUnavailableReason, detail.allowTts, detail.trialTocList)
        }
        // Reached only for a trial-owned row with no contents; a null or empty fetch falls through
        // to the detail's values below.
        val api = tag as android.support.v4.media.session.r
        val resource = api.requestResourceDetail(resourceId) as ResourceDetail?
        if (resource != null) {
            val tocList = resource.trialTocList
            if (!tocList.isEmpty()) {
                val list = ArrayList(tocList)
                detail.trialTocList = list
                return TrialInfo(resource.trialAvailable, resource.trialPercent, resource.trialUnavailableReason, resource.allowTts, resource.trialTocList)
            }
        }
        return TrialInfo(detail.trialAvailable, detail.trialPercent, detail.trialUnavailableReason, detail.allowTts, detail.trialTocList)
    }

    /**
     * Takes the request environment from the StoreApi's first value and returns the page as is,
     * which may be null, without resolving cover URLs.
     */
    suspend fun fetchResources(page: Int, pageSize: Int, keyword: String?, category: String?, sort: String?): ProductPage? {
        val api = this.extra as StoreApi
        val environment = api.first as StoreEnvironment
        return ApiRequests.execute(environment, FetchResourcesCall(null, api, page, pageSize, keyword, category, sort), ApiErrorHandler(environment, null, 24)) as ProductPage?
    }

    /**
     * Syncs the store's app data for the current language (widget containers, details and versions,
     * categories and their book counts) and posts, for each table synced, the event its screens
     * reload on (WidgetContainerFinishEvent, WidgetDetailFinishEvent, StoreCategoryFinishEvent), as
     * the sync-all posts them. [tab] is the StoreTab value of the caller's rows; the backend's
     * containers hold every tab's rows in one list.
     */
    suspend fun syncWidgetContainers(tab: Int) {
        val sync = app.tts4.SdkInitializer.requireSdk().syncClient
        val language = app.util9.AppUtil.getCurrentLanguage()
        // Runs the app-data sync for the current language and expects a List back; any other
        // result type throws ClassCastException.
        val results = sync.runSyncRequest(app.sync3.SyncType.SYNC_APP_DATA, language) { sync.syncAppData(language) } as List<*>
        for (result in results) {
            // Entries that are not SyncConfig, or that have other sync types, are skipped; each
            // matching entry posts its own event, so repeated types post repeatedly.
            val event: Any = when ((result as? app.entity.SyncConfig)?.syncType) {
                com.pelnetec.talnenia.entity.SyncType.WidgetContainer -> app.event.WidgetContainerFinishEvent()
                com.pelnetec.talnenia.entity.SyncType.WidgetDetail -> app.event.WidgetDetailFinishEvent()
                com.pelnetec.talnenia.entity.SyncType.BookCategory -> app.event.StoreCategoryFinishEvent()
                else -> continue
            }
            org.greenrobot.eventbus.EventBus.getDefault().post(event)
        }
    }

    /**
     * Updates the trial fields of an existing shelf-state row for the trimmed id. A blank id does
     * nothing. When there is no database or no cached row, it only logs a skip and never inserts a
     * row, so trial data is kept only for resources already on the shelf.
     */
    fun upsertTrialState(
        resourceId: String,
        trialAvailable: Boolean,
        trialPercent: Int,
        trialUnavailableReason: String,
        allowTts: Int,
        trialTocList: List<*>,
        logSource: String?
    ) {
        val dbCache = holder as DbCache
        val id = resourceId.trim()
        if (id.length == 0) {
            return
        }
        val dao = dbCache.currentUserDb()
        if (dao != null) {
            val cached = dao.getResourceState(id)
            if (cached != null) {
                val incoming = ArrayList(trialTocList)
                val ownershipType = cached.ownershipType
                val existingTrialTocList = cached.trialToc
                // Keeps the cached contents when the item is trial-owned, the trial is available,
                // the incoming list is empty and the cached one is not, so a response without
                // contents does not erase them; in every other case the incoming list wins.
                val resolved = if (ownershipType.trim() == "trial" && trialAvailable && incoming.isEmpty() && !existingTrialTocList.isEmpty()) {
                    ArrayList(existingTrialTocList)
                } else {
                    ArrayList(incoming)
                }
                var reason = trialUnavailableReason.trim()
                // An available trial clears the unavailable reason, whatever text was passed in.
                if (trialAvailable) {
                    reason = ""
                }
                val updated = ShelfState()
                updated.resourceId = id
                // ownershipType and the remaining fields (canDownload, allowTranslation, status) are
                // carried over from the cached row; the incoming data never changes them.
                updated.ownershipType = cached.ownershipType
                updated.trialPercent = trialPercent
                updated.trialAvailable = trialAvailable
                updated.trialUnavailableReason = reason
                updated.allowTts = allowTts
                updated.trialToc = resolved
                updated.canDownload = cached.canDownload
                updated.allowTranslation = cached.allowTranslation
                updated.status = cached.status
                // The database is fetched again for the save; if it has become null meanwhile, the
                // save is skipped while the log below still reports an upsert.
                val updateDao = dbCache.currentUserDb()
                updateDao?.saveShelfResourceState(updated)
                val incomingCount = incoming.size
                val cachedCount = cached.trialToc.size
                val resolvedCount = resolved.size
                val availableAfter = updated.trialAvailable
                val reasonAfter = updated.trialUnavailableReason
                val builder = StringBuilder("[trial.cache.kmm] step=upserted source=").append(logSource).append(" resourceId=")
                    .append(id).append(" incomingTrialAvailable=")
                builder.append(trialAvailable)
                builder.append(" incomingTrialPercent=")
                builder.append(trialPercent)
                builder.append(" incomingAllowTts=")
                builder.append(allowTts).append(" incomingTrialTocCount=").append(incomingCount).append(" cachedTrialTocCountBefore=")
                builder.append(cachedCount).append(" resolvedTrialTocCount=").append(resolvedCount).append(" trialAvailableAfter=")
                AppLogger.log(2, builder.append(availableAfter).append(" trialUnavailableReasonAfter=").append(reasonAfter).toString(), "StoreBl")
                return
            }
        }
        // Log for the case where no row was updated.
        val size = trialTocList.size
        AppLogger.log(2,
            StringBuilder("[trial.cache.kmm] step=skip_missing_shelf_state source=").append(logSource).append(" resourceId=")
                .append(id).append(" trialAvailable=").append(trialAvailable).append(" trialTocCount=").append(size).toString(), "StoreBl")
    }

    fun setUrl(url: String) {
        var target = url
        if (target.startsWith("ws:", ignoreCase = true)) {
            val rest = target.substring(3)
            target = "http:".plus(rest)
        } else if (target.startsWith("wss:", ignoreCase = true)) {
            val rest = target.substring(4)
            target = "https:".plus(rest)
        }
        val builder = UrlBuilder()
        builder.parse(null, target)
        source = builder.build()
    }

    /**
     * Appends another value, keeping earlier values with the same name.
     */
    fun putHeaderValue(name: String, value: String) {
        (holder as ReferenceHeaders).add(name, value)
    }

    /**
     * Returns the paragraph's Bidi, computed once and then served from tag while extra marks it
     * done. A null result, which is cached too, means the paragraph needs no reordering. The index
     * must be below the number of paragraphs found by the Layout constructor.
     */
    fun getBidi(paragraphIndex: Int): Bidi? {
        val layout = this.source as Layout
        val paragraphEnds = this.holder as ArrayList<Int>
        val paragraphBidi = this.tag as ArrayList<Bidi?>
        val processed = this.extra as BooleanArray
        if (processed[paragraphIndex]) {
            return paragraphBidi[paragraphIndex]
        }
        // Paragraph bounds come from the ends list: with ends [3, 5], paragraph 1 covers 3 until
        // 5, so length is 2.
        val paragraphStart = if (paragraphIndex == 0) 0 else paragraphEnds[paragraphIndex - 1]
        val paragraphEnd = paragraphEnds[paragraphIndex]
        val length = paragraphEnd - paragraphStart
        val buffer = this.store as CharArray?
        var chars: CharArray? = if (buffer == null || buffer.size < length) CharArray(length) else buffer
        TextUtils.getChars(layout.text, paragraphStart, paragraphEnd, chars, 0)
        var bidi: Bidi?
        if (Bidi.requiresBidi(chars, 0, length)) {
            // The base direction comes from the layout's direction for the line holding the
            // paragraph start, which is right-to-left only for DIR_RIGHT_TO_LEFT.
            val flags = if (layout.getParagraphDirection(layout.getLineForOffset(getRunStart(paragraphIndex))) == Layout.DIR_RIGHT_TO_LEFT) Bidi.DIRECTION_RIGHT_TO_LEFT else Bidi.DIRECTION_LEFT_TO_RIGHT
            bidi = Bidi(chars, 0, null, 0, length, flags)
            // A Bidi with a single run has one direction throughout, so it is dropped like text
            // that needs no bidi.
            if (bidi.runCount == 1) {
                bidi = null
            }
        } else {
            bidi = null
        }
        paragraphBidi[paragraphIndex] = bidi
        processed[paragraphIndex] = true
        // Once a Bidi has been built from the array, that array is never kept as scratch: store
        // becomes null if it was the stored buffer, or keeps the old buffer if a new array was
        // used. Without a Bidi, store keeps the array just used, which may be the larger one.
        if (bidi != null) {
            val current = this.store as CharArray?
            chars = if (chars === current) null else current
        }
        this.store = chars
        return bidi
    }

    fun buildRequest(): SessionAuthHost {
        // setUrl must have run first; otherwise this throws "url == null".
        val url = this.source as RequestUrl? ?: throw IllegalStateException("url == null")
        val method = this.tag as String
        val headers = (holder as ReferenceHeaders).build()
        val body = this.extra as MessageBody?
        val tags = this.store as LinkedHashMap<Any?, Any?>
        // Copies the tags into an unmodifiable map, so later changes through this builder do not
        // reach a request already built.
        val immutableTags: Map<Any?, Any?> = if (tags.isEmpty()) {
            emptyMap()
        } else {
            Collections.unmodifiableMap(LinkedHashMap(tags))
        }
        return SessionAuthHost(url, method, headers, body, immutableTags as Map<Class<*>, Any>)
    }

    /**
     * Sends bs as an HTTPS POST and returns the status code. The response body goes into holder
     * and the correlation-id header into tag. Every exception, including a non-HTTPS Uri failing
     * the cast, is logged and turned into the failed status code.
     */
    override fun postBytes(bs: ByteArray): Int {
        var connection: HttpsURLConnection? = null
        var outputStream: OutputStream? = null
        var inputStream: BufferedInputStream? = null
        try {
            connection = URL((this.extra as Uri).toString()).openConnection() as HttpsURLConnection
            connection.readTimeout = HttpSetting.HTTP_READ_TIMEOUT.intValue()
            connection.connectTimeout = HttpSetting.HTTP_CONNECT_TIMEOUT.intValue()
            connection.requestMethod = HttpVerb.POST.toString()
            // Needs the TLS factory that the Int constructor creates for kinds other than 17.
            connection.sslSocketFactory = source as TlsSocketFactory
            connection.doOutput = true
            // Fixed-length streaming sends exactly bs.size bytes without buffering the whole body
            // first.
            connection.setFixedLengthStreamingMode(bs.size)
            // Every entry of store becomes a request property through toString, so a null value is
            // sent as "null".
            for (entry in (store as Map<*, *>).entries) {
                connection.setRequestProperty(entry.key.toString(), entry.value.toString())
            }
            val output = connection.outputStream
            outputStream = output
            output.write(bs)
            output.flush()
            val responseCode = connection.responseCode
            // Read for every status, and null when the header is absent; getKey2 returns it
            // afterwards.
            tag = connection.getHeaderField("correlation-id")
            // Only 200 reads the body; any other status, including other 2xx codes, leaves an
            // empty array.
            if (responseCode == 200) {
                val input = BufferedInputStream(connection.inputStream)
                inputStream = input
                val buffer = ByteArray(HttpSetting.READ_BYTE.intValue())
                val bytes = ByteArrayOutputStream()
                while (true) {
                    val read = input.read(buffer)
                    if (read != -1) {
                        bytes.write(buffer, 0, read)
                        continue
                    }
                    holder = bytes.toByteArray()
                    break
                }
            } else {
                holder = ByteArray(0)
            }
            return responseCode
        } catch (e: Exception) {
            ErrorLog.log(BookStoreHelper::class.java, e)
            return StatusCode.HTTP_STATUS_FAILED.code()
        } finally {
            // Runs on success and on failure, closing both streams and dropping the connection.
            IoUtils.closeQuietly(BookStoreHelper::class.java, inputStream)
            IoUtils.closeQuietly(BookStoreHelper::class.java, outputStream)
            connection?.disconnect()
        }
    }

    /**
     * Builds a new object on every call from the providers in the five fields: kind 1 gives a
     * DefaultScheduler, and any other kind gives an Uploader.
     */
    override fun get(): Any? {
        return when (kind) {
            1 -> {
                val repository = (this.source as ValueProvider).get() as EventRepository
                val registry = (holder as ValueProvider).get() as BackendRegistry
                val storeConfig = (tag as ValueProvider).get() as EventStoreConfig
                val schedulerConfig = (extra as ValueProvider).get() as SchedulerConfig
                val initializer = (store as LazyValue).get() as WorkInitializer
                DefaultScheduler(repository, registry, storeConfig, schedulerConfig, initializer)
            }
            else -> {
                // Here source is an InstanceFactory and store is a ValueProvider, while kind 1
                // reads store as a LazyValue.
                val runtimeContext = (source as InstanceFactory).instance as RuntimeContext
                val registry = (holder as ValueProvider).get() as BackendRegistry
                val workScheduler = (tag as ValueProvider).get() as WorkScheduler
                val guard = (extra as LazyValue).get() as SynchronizationGuard
                val timeSource = (store as ValueProvider).get() as TimeSource
                Uploader(runtimeContext, registry, workScheduler, guard, timeSource)
            }
        }
    }

    /**
     * Counts store rows with Valid status and returns 0 when the summed column is null.
     */
    fun getValidCount(): Int {
        val queries = (store as Pair<*, *>).first as StoreQueries
        val value = DataStatus.Valid.value
        val mapper = RowMapper(16)
        val count = (ValidQuery(queries, value, RowMapper(mapper)).executeAsOne() as CountRow).sum
        return count ?: 0
    }

    /**
     * Never returns null: a null response gives a page with an empty item list. The request
     * environment comes from the StoreApi, while cover URLs are resolved through source.
     */
    suspend fun refreshBooks(params: HashMap<*, *>?): ProductPage {
        val api = this.extra as StoreApi
        val environment = api.first as StoreEnvironment
        val response = ApiRequests.execute(environment, RefreshBooksCall(null, api, params, 23), ApiErrorHandler(environment, null, 15))
        val page = response as ProductPage?
        if (page != null) {
            val items = page.items
            if (items != null) {
                for (item in items) {
                    item.cover = (source as StoreEnvironment).resolveImageUrl(item.cover)
                }
            }
            return page
        }
        val emptyPage = ProductPage()
        emptyPage.items = ArrayList()
        return emptyPage
    }

    /**
     * Same null handling as refreshBooks, but it uses the API in tag and takes its request
     * environment from that API's b value.
     */
    suspend fun fetchBookList(id: Long, page: Int): ProductPage {
        val api = this.tag as android.support.v4.media.session.r
        val environment = api.b as StoreEnvironment
        val response = ApiRequests.execute(environment, FetchBookListCall(null, api, id, page, 0), BookListErrorHandler(environment, null, 12))
        val result = response as ProductPage?
        if (result != null) {
            val items = result.items
            if (items != null) {
                for (item in items) {
                    item.cover = (source as StoreEnvironment).resolveImageUrl(item.cover)
                }
            }
            return result
        }
        val emptyPage = ProductPage()
        emptyPage.items = ArrayList()
        return emptyPage
    }

    /**
     * Returns the caret x for an offset on its own line; an offset past the text end maps to the
     * last line, whose end then caps it.
     */
    fun getLineHorizontal(offset: Int, primary: Boolean): Float {
        val layout = this.source as Layout
        val lineEnd = layout.getLineEnd(layout.getLineForOffset(offset))
        val index = if (offset > lineEnd) lineEnd else offset
        return if (primary) layout.getPrimaryHorizontal(index) else layout.getSecondaryHorizontal(index)
    }

    /**
     * Returns tag as text: the correlation id after postBytes, or the id token for kind 9.
     */
    override fun getKey2(): String? = this.tag as String?

    fun getOffsetHorizontal(offset: Int, primary: Boolean, upstream: Boolean): Float {
        val layout = this.source as Layout
        if (!upstream) {
            return getLineHorizontal(offset, primary)
        }
        // With upstream, an offset that is exactly at a line break belongs to the line that ends
        // there, not the line that starts there.
        val line = LayoutLines.lineForOffset(layout, offset, upstream)
        val lineStart = layout.getLineStart(line)
        val lineEnd = layout.getLineEnd(line)
        if (offset != lineStart && offset != lineEnd) {
            return getLineHorizontal(offset, primary)
        }
        // Paragraph lookup needs an offset strictly inside the text; the two text ends go straight
        // to getLineHorizontal.
        if (offset != 0 && offset != layout.text.length) {
            val paragraph = findTrialIndex(offset, upstream)
            var isRtl = layout.getParagraphDirection(layout.getLineForOffset(getRunStart(paragraph))) == -1
            // Trailing whitespace is left out of the line's Bidi, so it does not form a run of its
            // own at the edge.
            val visibleEnd = findLastNonWhitespace(lineEnd, lineStart)
            val paragraphStart = getRunStart(paragraph)
            val startInParagraph = lineStart - paragraphStart
            val endInParagraph = visibleEnd - paragraphStart
            val paragraphBidi = getBidi(paragraph)
            // Line offsets are converted to paragraph-relative ones for createLineBidi, and the
            // runs below are shifted back by lineStart to absolute offsets.
            val lineBidi = paragraphBidi?.createLineBidi(startInParagraph, endInParagraph)
            if (lineBidi != null && lineBidi.runCount != 1) {
                val runCount = lineBidi.runCount
                val runs = Array(runCount) { index ->
                    TextRun(lineBidi.getRunStart(index) + lineStart, lineBidi.getRunLimit(index) + lineStart,
                        lineBidi.getRunLevel(index) % 2 == 1)
                }
                val levelCount = lineBidi.runCount
                val levels = ByteArray(levelCount)
                for (index in 0 until levelCount) {
                    levels[index] = lineBidi.getRunLevel(index).toByte()
                }
                // Sorts the runs into the order they appear on screen, from left to right, using
                // their embedding levels.
                Bidi.reorderVisually(levels, 0, runs, 0, runCount)
                // At the line start, the run that begins at the offset decides the edge. For a
                // left-to-right paragraph with primary true, isRtl flips to true, so if that run
                // is first on screen the result is the line's left.
                if (offset == lineStart) {
                    var runIndex = 0
                    while (true) {
                        if (runIndex >= runCount) {
                            runIndex = -1
                            break
                        }
                        if (runs[runIndex].start == offset) {
                            break
                        }
                        runIndex++
                    }
                    val run = runs[runIndex]
                    if (primary || isRtl == run.isRtl) {
                        isRtl = !isRtl
                    }
                    if (runIndex == 0 && isRtl) {
                        return layout.getLineLeft(line)
                    }
                    if (runIndex == runCount - 1 && !isRtl) {
                        return layout.getLineRight(line)
                    }
                    if (isRtl) {
                        return layout.getPrimaryHorizontal(runs[runIndex - 1].start)
                    }
                    return layout.getPrimaryHorizontal(runs[runIndex + 1].start)
                }
                // At the line end, an offset inside the trailing whitespace is pulled back to the
                // last visible character, so that it matches the end of a run.
                var target = offset
                if (target > visibleEnd) {
                    target = findLastNonWhitespace(target, lineStart)
                }
                var runIndex = 0
                while (true) {
                    if (runIndex >= runCount) {
                        runIndex = -1
                        break
                    }
                    if (runs[runIndex].end == target) {
                        break
                    }
                    runIndex++
                }
                val run = runs[runIndex]
                // For the secondary caret, the direction flips only when the run's direction
                // differs from the paragraph's; the primary caret keeps the paragraph direction
                // here, the reverse of the line-start branch.
                if (!primary && isRtl != run.isRtl) {
                    isRtl = !isRtl
                }
                if (runIndex == 0 && isRtl) {
                    return layout.getLineLeft(line)
                }
                if (runIndex == runCount - 1 && !isRtl) {
                    return layout.getLineRight(line)
                }
                if (isRtl) {
                    return layout.getPrimaryHorizontal(runs[runIndex - 1].end)
                }
                return layout.getPrimaryHorizontal(runs[runIndex + 1].end)
            }
            // The line has one run or no Bidi, so only the direction of its first character is
            // used. Example: in a left-to-right paragraph with primary true, isRtl becomes true,
            // so the line start returns getLineLeft and the line end returns getLineRight.
            val rtlCharAt = layout.isRtlCharAt(lineStart)
            if (primary || isRtl == rtlCharAt) {
                isRtl = !isRtl
            }
            return if (if (offset == lineStart) isRtl else !isRtl) layout.getLineLeft(line) else layout.getLineRight(line)
        }
        return getLineHorizontal(offset, primary)
    }

    /**
     * Reads every Valid-status category through StoreCategoryEntity.mapperCategory and replaces
     * each cover with its resolved URL before returning.
     */
    fun fetchCategories(): ArrayList<StoreCategoryEntity> {
        val queries = (store as Pair<*, *>).first as StoreQueries
        val value = DataStatus.Valid.value
        val reference = MapperReference(9, StoreCategoryEntity.Companion, StoreCategoryEntity.Companion::class.java, "mapperCategory",
            "mapperCategory(JJLjava/lang/String;Ljava/lang/String;Ljava/lang/String;JIII)Lcom/pelnetec/talnenia/entity/store/StoreCategoryEntity;",
            0, 1)
        val list = ValidQuery(queries, value, MapperAdapter(17, reference), 0.toByte()).executeAsList() as ArrayList<StoreCategoryEntity>
        for (category in list) {
            category.cover = (source as StoreEnvironment).resolveImageUrl(category.cover)
        }
        return list
    }

    /**
     * Replaces the whole header map that postBytes copies onto its connection.
     */
    override fun setStore(headers: HashMap<*, *>?) {
        this.store = headers
    }

    /**
     * Maps a text offset to its paragraph index by a binary search of the exclusive ends. With
     * ends [3, 5]: offset 2 misses, giving -1 and then 0; offset 3 hits index 0, giving paragraph
     * 1, because 3 is where that paragraph starts. With upstream, offset 3 instead gives 0, the
     * paragraph that ends there.
     */
    fun findTrialIndex(offset: Int, upstream: Boolean): Int {
        val paragraphEnds = this.holder as ArrayList<Int>
        var index = paragraphEnds.binarySearch(offset)
        // A miss returns -(insertion point) - 1, and these two steps recover the insertion point.
        if (index < 0) {
            index++
            index = -index
        } else {
            index++
        }
        if (upstream && index > 0) {
            val previous = index - 1
            if (offset == paragraphEnds[previous]) {
                return previous
            }
        }
        return index
    }

    /**
     * Start offset of a paragraph: 0 for the first, otherwise the previous paragraph's end.
     */
    fun getRunStart(paragraphIndex: Int): Int {
        if (paragraphIndex == 0) {
            return 0
        }
        return (this.holder as ArrayList<Int>)[paragraphIndex - 1]
    }

    /**
     * Fetches a product, resolves image URLs for the product, its sub-products and the related
     * product, then settles the trial info (which may refetch contents into detail) and writes it
     * to the shelf cache under the log source "product_detail". A null response returns null and
     * touches no cache.
     */
    suspend fun loadProductDetail(productId: Long): ProductDetail? {
        val environment = this.source as StoreEnvironment
        val api = this.tag as android.support.v4.media.session.r
        val detail = api.requestProductDetail(productId) as ProductDetail?
        if (detail == null) {
            return null
        }
        detail.imageUrl = environment.resolveImageUrl(detail.imageUrl)
        for (subProduct in detail.subProducts as ArrayList<ProductDetail>) {
            subProduct.imageUrl = environment.resolveImageUrl(subProduct.imageUrl)
        }
        val related = detail.relatedProduct
        if (related != null) {
            related.imageUrl = environment.resolveImageUrl(related.imageUrl)
        }
        val trialInfo = fetchProductDetail(detail)
        upsertTrialState(detail.resourceId, trialInfo.trialAvailable, trialInfo.trialPercent, trialInfo.trialUnavailableReason,
            trialInfo.allowTts, trialInfo.trialTocList, "product_detail")
        return detail
    }

    override fun toString(): String {
        return when (kind) {
            9 -> "ThirdPartyCredential(provider=google)"
            else -> super.toString()
        }
    }

    override fun setUri(uri: Uri?) {
        this.extra = uri
    }

    /**
     * A resource with no image gets the resolved form of "". The trial state is upserted with the
     * id as passed, and upsertTrialState trims it itself.
     */
    suspend fun loadResourceDetail(resourceId: String): ResourceDetail? {
        val api = this.tag as android.support.v4.media.session.r
        val resource = api.requestResourceDetail(resourceId) as ResourceDetail?
        if (resource != null) {
            val environment = this.source as StoreEnvironment
            val imageUrl = resource.imageUrl
            resource.imageUrl = environment.resolveImageUrl(imageUrl ?: "")
            upsertTrialState(resourceId, resource.trialAvailable, resource.trialPercent, resource.trialUnavailableReason,
                resource.allowTts, resource.trialTocList, "resource_detail")
            return resource
        }
        return null
    }

    suspend fun fetchByCode(code: String?, query: StoreQuery?): Any? {
        // Runs StoreCallLambda on the IO dispatcher; the result type is whatever that lambda
        // returns.
        return kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO, StoreCallLambda(this, code, query, null, 9))
    }

    /**
     * Like fetchCategories, but limited to the categories linked to shelfId.
     */
    fun fetchCategoryByShelf(shelfId: Long): ArrayList<StoreCategoryEntity> {
        val queries = (store as Pair<*, *>).first as StoreQueries
        val value = DataStatus.Valid.value
        val reference = MapperReference(9, StoreCategoryEntity.Companion, StoreCategoryEntity.Companion::class.java, "mapperCategory",
            "mapperCategory(JJLjava/lang/String;Ljava/lang/String;Ljava/lang/String;JIII)Lcom/pelnetec/talnenia/entity/store/StoreCategoryEntity;",
            0, 2)
        val list = ShelfCategoryQuery(queries, value, shelfId, MapperAdapter(20, reference)).executeAsList() as ArrayList<StoreCategoryEntity>
        for (category in list) {
            category.cover = (source as StoreEnvironment).resolveImageUrl(category.cover)
        }
        return list
    }

    /**
     * Never returns null: a null response gives an empty item list labeled with the environment's
     * market value. Item images are resolved through source, while the request uses the API's own
     * environment.
     */
    suspend fun fetchBookByCode(code: String?, id: Long): ProductListResult {
        val environment = this.source as StoreEnvironment
        val api = this.tag as android.support.v4.media.session.r
        val apiEnvironment = api.b as StoreEnvironment
        val response = ApiRequests.execute(apiEnvironment, FetchBookByCodeCall(null, api, code, id), ProductErrorHandler(apiEnvironment, null, 9))
        val result = response as ProductListResult?
        if (result != null) {
            val items = result.items
            if (items != null) {
                for (item in items) {
                    item.imageUrl = environment.resolveImageUrl(item.imageUrl)
                }
            }
            return result
        }
        val emptyResult = ProductListResult()
        emptyResult.language = environment.market.value
        emptyResult.items = ArrayList()
        return emptyResult
    }

    companion object {
        @JvmStatic
        suspend fun syncOnTrigger(helper: BookStoreHelper, trigger: SyncTrigger) {
            if (!((helper.source as Function0<*>).invoke() as Boolean)) {
                return
            }
            try {
                val action = helper.tag as SuspendAction
                action.invoke(trigger)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val logger = helper.store as (String) -> Any?
                val message = AppUtils.describeThrowable(e)
                logger.invoke("[UserDataSync] trigger: " + trigger + " failed: " + message)
            }
            val booleanValue = (helper.holder as Function0<*>).invoke() as Boolean
            if (trigger == SyncTrigger.ENTER_FOREGROUND && !booleanValue) {
                (helper.extra as Function0<*>).invoke()
            }
        }

        @JvmStatic
        fun stringRepresentation(): String {
            return g0_2.k("toString(...)")
        }

        @JvmStatic
        fun createStartupFilter(flags: Int, mode: EnforcementMode?): RestrictionResult {
            if ((0x80000000.toInt() and flags) != 0 && (flags and 1) != 0 && (((0x40000000 and flags) != 0) == (mode == EnforcementMode.ENFORCE))) {
                if ((flags and 2) != 0) {
                    if ((flags and 4) != 0 || (flags and 0xff8) == 0) {
                        return Blocked
                    }
                } else if ((flags and 0x98c) == 0) {
                    val check: StartupCheck = if ((flags and 0x10) != 0) {
                        StartupCheck.STARTUP_PACKAGE
                    } else if ((flags and 0x20) != 0) {
                        StartupCheck.STARTUP_SOURCE
                    } else {
                        if ((flags and 0x440) == 0) {
                            return Allowed
                        }
                        StartupCheck.STARTUP_SIGNER
                    }
                    return Restricted(check)
                }
            }
            return Allowed
        }
    }
}
