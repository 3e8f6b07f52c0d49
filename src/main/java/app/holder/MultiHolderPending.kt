package app.holder

import app.callbacks.CallbackDispatcher
import app.text.buffer.GapBuffer
import app.text.core.StyledText
import app.text.core.TextSpans
import app.text.input.EditOp
import app.text.input.EditorValue
import app.ui.EditLogLambda
import entity.store.serializers.ProductGroup
import entity.store.serializers.ProductListPage
import entity.store.serializers.StoreProduct
import app.analytics.ProductCountFiller
import app.analytics.PaymentOutcome
import app.analytics.OnceReporter
import app.diagnostics2.EventSink
import app.diagnostics2.ResultKind
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.work.impl.WorkDatabase_Impl
import app.assist.AssistClient
import app.assist.AssistService
import app.bible.BibleDatabase
import app.bible.BibleSchema
import app.checks.Checks
import app.config.ConfigStore
import app.core2.FileDownloadDatabase
import app.core2.HtmlCleaner
import app.crash.ReportQuery
import app.crash.ReportRequest
import app.crash.ReportSender
import app.di.InstanceSource
import app.events.EventReceiver
import app.files.FileStore
import app.fonts.FontExecutor
import app.fonts.FontResult
import app.graphics.AndroidMatrices
import app.graphics.MatrixOps
import app.html.dom.HtmlAttribute
import app.html.dom.HtmlAttributes
import app.html.dom.HtmlDataNode
import app.html.dom.HtmlElement
import app.html.dom.HtmlNode
import app.html.dom.HtmlTextNode
import app.html.safety.HtmlSafelist
import app.html.safety.SafeAttributeKey
import app.html.safety.SafeAttributeValue
import app.html.safety.SafeTagName
import app.html.traverse.HtmlNodeVisitor
import app.inject.InstanceProvider
import app.layout.MatrixMath
import app.layout.RootMatrixCalculator
import app.lazy.ValueHolder
import app.login.DialogResultCallback
import app.platform.PlatformInfo
import app.registry.Registry
import app.runnables.TaggedRunnable
import app.scope.Scopes
import app.sql.SqliteDriver
import app.sqlite.BoundQuery
import app.tasks.CompletionListener
import app.tasks.PendingSource
import app.tasks.PendingTask
import app.tasks.SuccessStep
import app.text.TextBuilders
import app.text.TextNormalizer
import app.tracking.TaskTracker
import app.ui.OverlayActions
import com.google.android.gms.internal.measurement.g5_2
import com.google.android.gms.internal.measurement.l4_2
import com.google.android.gms.internal.measurement.s0_2
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService
import com.google.android.gms.tasks.Task
import com.pelnetec.talnenia.R
import io.sentry.g6_2
import io.sentry.Sentry as u3_2
import java.io.File
import java.io.IOException
import app.tts4.GlobalTtsOverlay
import app.overlay.OverlayHost

import app.collections.ObjectBuffer
import app.content.ContentRef
import com.pelnetec.talnenia.drm.ResourceKey
import drm.UserResourceRef
// Header before the move: class MultiHolder : InstanceProvider, OverlayActions, SuccessStep, CompletionListener, DialogResultCallback,
//     RootMatrixCalculator, HtmlNodeVisitor

/** Members of MultiHolder that nothing in the app builds or calls; moved out unchanged: they need Play services/Firebase
 * (measurement, Crashlytics, tasks), androidx.work (WorkDatabase_Impl), Sentry, Compose (matrix, text) and jsoup
 * (Cleaner, StringUtil) internals, or classes that exist nowhere (BibleDatabase, Registry, AssistService, OverlayActions, ContentRef,
 * ResourceKey, ObjectBuffer ...). */
private abstract class MultiHolderPending : InstanceProvider, OverlayActions, SuccessStep, CompletionListener, DialogResultCallback,
    RootMatrixCalculator, HtmlNodeVisitor {
    val tag: Int
    var first: Any? = null
    var second: Any? = null

    constructor(tag: Int, first: Any?, second: Any?) {
        this.tag = tag
        this.first = first
        this.second = second
    }

    /**
     * The package name comes from a resource known to be in this app, so getStringResource looks
     * names up in that package.
     */
    constructor(context: Context) : this(22, null, null) {
        Checks.notNull(context)
        val resources = context.resources
        this.first = resources
        this.second = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue)
    }

    constructor(service: AppMeasurementDynamiteService, proxy: s0_2) : this(21, proxy, service)

    constructor(factory: DriverFactory) {
        this.tag = 19
        val driver = SqliteDriver(BibleSchema, factory.context as Context, "bible_cunps.db")
        this.first = driver
        this.second = BibleDatabase(driver)
    }

    constructor(registry: Registry) : this(4, registry, LinkedHashMap<Any?, Any?>())

    constructor(database: WorkDatabase_Impl) : this(0, database, EntityAdapter(database, false, 0))

    constructor(options: g6_2, sampleRate: Double?) : this(12, options, sampleRate)

    /**
     * root is not stored. first starts as the destination and then moves with the traversal as the
     * current insertion point.
     */
    constructor(cleaner: HtmlCleaner, root: HtmlElement, destination: HtmlElement) : this(28, destination, cleaner)

    constructor(service: AssistService) : this(8, service, Scopes.of(l4_2.k()))

    /**
     * The IntArray(2) receives getLocationInWindow results, and matrix is the scratch for
     * transformToRoot.
     */
    constructor(matrix: FloatArray) : this(25, matrix, IntArray(2))

    /**
     * Status 0 delivers the typeface. Any other status is forwarded, on the executor, in place of
     * a result.
     */
    fun onFontResult(result: FontResult) {
        val executor = second as FontExecutor
        val callback = first as FileDownloadDatabase
        val status = result.status
        if (status == 0) {
            executor.execute(TaggedRunnable(10, callback, result.typeface))
            return
        }
        executor.execute(com.google.android.material.datepicker.g_2(callback, status, 2))
    }

    /**
     * Returns the text builder to the shared pool and clears the held text.
     */
    fun trimToSize() {
        val builder = second as StringBuilder?
        if (builder != null) {
            if (builder.length <= 8192) {
                builder.delete(0, builder.length)
                TextBuilders.pool.release(builder)
            }
            second = null
        }
        first = null
    }

    /**
     * Recurses to the root first, so ary already holds every ancestor's transform before this view
     * adds its own. Each level adds its negated scroll, then its offset in the parent, or its
     * window location at the root. Last comes its own matrix. For example, left=10, top=20 and
     * scrollY=5 add translate(0,-5) and then translate(10,20).
     */
    fun transformToRoot(view: View, ary: FloatArray) {
        // Scratch array shared by every call on this instance, so calls must not overlap.
        val scratch = first as FloatArray
        val parent = view.parent

        if (parent is View) {
            transformToRoot(parent, ary)
            val dx = -view.scrollX.toFloat()
            val dy = -view.scrollY.toFloat()
            MatrixOps.reset(scratch)
            MatrixOps.translate(scratch, dx, dy)
            MatrixMath.multiply(ary, scratch)
            val left = view.left.toFloat()
            val top = view.top.toFloat()
            MatrixOps.reset(scratch)
            MatrixOps.translate(scratch, left, top)
            MatrixMath.multiply(ary, scratch)
        } else {
            val location = second as IntArray
            view.getLocationInWindow(location)
            val dx = -view.scrollX.toFloat()
            val dy = -view.scrollY.toFloat()
            MatrixOps.reset(scratch)
            MatrixOps.translate(scratch, dx, dy)
            MatrixMath.multiply(ary, scratch)
            val windowX = location[0].toFloat()
            val windowY = location[1].toFloat()
            MatrixOps.reset(scratch)
            MatrixOps.translate(scratch, windowX, windowY)
            MatrixMath.multiply(ary, scratch)
        }

        // An identity matrix adds nothing, so the multiply is skipped.
        val viewMatrix = view.matrix
        if (!viewMatrix.isIdentity) {
            AndroidMatrices.setFrom(viewMatrix, scratch)
            MatrixMath.multiply(ary, scratch)
        }
    }

    /**
     * Finishes the accumulated text, releasing the pooled builder.
     */
    fun takeString(): String {
        val builder = second as StringBuilder?
        if (builder != null) {
            first = builder.toString()
            TextBuilders.releaseBuilder(second as StringBuilder)
            second = null
            return first as String
        }
        return first as String? ?: ""
    }

    /**
     * value must be a Long, used as the request time.
     */
    override fun then(value: Any?): PendingTask {
        val sender = first as ReportSender
        val query = second as ReportQuery
        val time = value as Long
        return g5_2.m(ReportRequest(sender.client, query.id, time))
    }

    /**
     * transformToRoot only multiplies into matrix, so it must start from a reset matrix.
     */
    override fun calculateMatrix(view: View, matrix: FloatArray) {
        MatrixOps.reset(matrix)
        transformToRoot(view, matrix)
    }

    /**
     * Text is held in three states: nothing, a single String in first, or a pooled builder in
     * second. A builder is borrowed only when a second piece arrives, and first is then cleared,
     * so at most one of the two fields holds text.
     */
    fun append(ch: Char) {
        val builder = second as StringBuilder?
        if (builder != null) {
            builder.append(ch)
            return
        }
        if (first as String? != null) {
            // A second piece of text arrives: move to a pooled builder
            val borrowed = TextBuilders.borrowBuilder()
            second = borrowed
            borrowed.append(first as String)
            first = null
            (second as StringBuilder).append(ch)
            return
        }
        first = ch.toString()
    }

    override fun get(): Any {
        val platform = (first as InstanceSource).get() as PlatformInfo
        val config = (second as ValueHolder).value as ConfigStore
        return AssistClient(platform, config)
    }

    /**
     * Copies only elements whose tag is in the safelist. A skipped element is not appended, but
     * its children are still visited, so their text lands in the nearest kept ancestor held in
     * first.
     */
    override fun enter(nd: HtmlNode, depth: Int) {
        val preserveAttributes = (second as HtmlCleaner).safelist as HtmlSafelist
        if (nd is HtmlElement) {
            val sourceTag = nd.tag
            if (preserveAttributes.tagNames.contains(SafeTagName.of(sourceTag.c))) {
                val element = nd.shallowClone()
                val tagName = sourceTag.b
                val attributes = element.attributes()

                // The shallow clone carries the source attributes. They are all removed here so
                // that only the vetted attributes below end up on the copy.
                if (element.attrs != null) {
                    if (element.hasAttributes()) {
                        val iterator2 = androidx.datastore.preferences.protobuf.d_2(element.attributes())
                        while (iterator2.hasNext()) {
                            iterator2.next()
                            iterator2.remove()
                        }
                    }

                    if (element.attrs!!.size == 0) {
                        element.attrs = null
                    }
                }

                val sourceAttributes = androidx.datastore.preferences.protobuf.d_2(nd.attributes())
                while (sourceAttributes.hasNext()) {
                    val attr = sourceAttributes.next() as HtmlAttribute
                    if (preserveAttributes.isSafeAttribute(tagName, nd, attr)) {
                        val key = attr.key
                        var value = attr.value
                        // Attributes with protocol rules are stored as absolute URLs. If absUrl
                        // gives an empty string, the raw value is kept instead.
                        if (preserveAttributes.hasProtocols(SafeTagName.of(tagName), SafeAttributeKey(TextNormalizer.lowerCase(key)))) {
                            value = nd.absUrl(key)
                            if (value.isEmpty()) {
                                value = attr.value
                            }
                        }
                        attributes.put(key, value)
                    }
                }

                val enforced = HtmlAttributes()
                val enforcedTag = SafeTagName.of(tagName)
                val enforcedAttributes = preserveAttributes.enforcedAttributes
                if (enforcedAttributes.containsKey(enforcedTag)) {
                    for (entry in (enforcedAttributes[enforcedTag] as Map<*, *>).entries) {
                        enforced.put((entry.key as SafeAttributeKey).name, (entry.value as SafeAttributeValue).value)
                    }
                }

                // An enforced nofollow is not needed on links within the document's own base URI
                if (nd.nameIs("a") && enforced.get("rel") == "nofollow") {
                    val href = nd.absUrl("href")
                    val baseUri = nd.baseUri()
                    if (href.isNotEmpty() && baseUri.isNotEmpty() && href.startsWith(baseUri)) {
                        val relIndex = enforced.indexOfKey("rel")
                        if (relIndex != -1) {
                            enforced.remove(relIndex)
                        }
                    }
                }

                // Enforced attributes win. A same-named attribute from the source is removed
                // first, ignoring case, so no key appears twice.
                val enforcedIterator = androidx.datastore.preferences.protobuf.d_2(enforced)
                while (enforcedIterator.hasNext()) {
                    val attr = enforcedIterator.next() as HtmlAttribute
                    val key = attr.key
                    val existing = attributes.indexOfKeyIgnoreCase(key)
                    if (existing != -1) {
                        attributes.remove(existing)
                    }
                    attributes.put(key, attr.value)
                }

                element.attributes().addAll(attributes)
                (first as HtmlElement).appendChild(element)
                first = element
            }

            return
        }

        if (nd is HtmlTextNode) {
            val textNode = HtmlTextNode(nd.rawValue())
            (first as HtmlElement).appendChild(textNode)
            return
        }

        // Data node contents are kept only when the parent's tag is allowed. Otherwise they are
        // dropped.
        if (nd is HtmlDataNode) {
            val tagName = nd.parentNode.tag.c
            if (preserveAttributes.tagNames.contains(SafeTagName.of(tagName))) {
                val dataNode = HtmlDataNode(nd.rawValue())
                (first as HtmlElement).appendChild(dataNode)
            }
        }
    }

    /**
     * Same three states as append(Char). A single piece is kept as the String itself, with no
     * copy.
     */
    fun append(text: String) {
        val builder = second as StringBuilder?
        if (builder != null) {
            builder.append(text)
            return
        }
        if (first as String? != null) {
            val borrowed = TextBuilders.borrowBuilder()
            second = borrowed
            borrowed.append(first as String)
            first = null
            (second as StringBuilder).append(text)
            return
        }
        first = text
    }

    /**
     * An IOException is logged, not thrown. An existing marker makes createNewFile return false
     * without an error.
     */
    fun createMarker() {
        val fileName = first as String
        try {
            val store = second as FileStore
            File(store.directory as File, fileName).createNewFile()
        } catch (e: IOException) {
            io.sentry.android.core.AppLog.error("FirebaseCrashlytics", "Error creating marker: " + fileName, e)
        }
    }

    /**
     * Removal is done under the tracker's lock, which guards the pending collection.
     */
    override fun onComplete(task: Task<*>) {
        val tracker = first as TaskTracker
        val source = second as PendingSource
        synchronized(tracker.lock) {
            tracker.pending.remove(source)
        }
    }

    /**
     * Uses the same tag test as enter, so first climbs back to the parent exactly once for each
     * element enter appended. Any other test would leave later nodes under the wrong parent.
     */
    override fun exit(nd: HtmlNode, depth: Int) {
        if (nd is HtmlElement) {
            val preserveAttributes = (second as HtmlCleaner).safelist as HtmlSafelist
            if (preserveAttributes.tagNames.contains(SafeTagName.of(nd.tag.c))) {
                first = (first as HtmlElement).parentNode
            }
        }
    }

    /**
     * Only tag 18 holds text. Other tags keep the default toString.
     */
    override fun toString(): String {
        if (tag != 18) {
            return super.toString()
        }

        val builder = second as StringBuilder?
        if (builder != null) {
            return builder.toString()
        }

        return first as String? ?: ""
    }

    fun getDependentWorkSpecIds(id: String?): ArrayList<String?> {
        val workSpecId = first as WorkDatabase_Impl
        val current = u3_2.getSpan()
        val child = current?.startChild("db.sql.room", "androidx.work.impl.model.DependencyDao")
        val acquire = BoundQuery.acquire(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?")
        // A null id binds SQL NULL. In SQL, "= NULL" matches no rows, so the result is empty.
        if (id == null) {
            acquire.bindNull(1)
        } else {
            acquire.bindString(1, id)
        }

        workSpecId.assertNotSuspendingTransaction()
        val query = workSpecId.query(acquire)

        // The cursor, the tracing span and the bound query are released even when reading fails.
        try {
            val res = ArrayList<String?>(query.count)
            while (query.moveToNext()) {
                res.add(if (!query.isNull(0)) query.getString(0) else null)
            }

            return res
        } finally {
            query.close()
            child?.finish()
            acquire.release()
        }
    }

    /**
     * getIdentifier returns 0 for an unknown name, which is mapped to null.
     */
    fun getStringResource(name: String): String? {
        val groupIdLocChr = second as String
        val packageName = first as Resources
        val resId = packageName.getIdentifier(name, "string", groupIdLocChr)
        if (resId == 0) {
            return null
        }
        return packageName.getString(resId)
    }

    fun hasUnfinishedPrerequisites(id: String?): Boolean {
        val iExts = first as WorkDatabase_Impl
        val current = u3_2.getSpan()
        val child = current?.startChild("db.sql.room", "androidx.work.impl.model.DependencyDao")
        // Yields 1 when no prerequisite of id is in a state other than 2, including when it has no
        // prerequisites. The result is then true. For example, with two prerequisites in states 2
        // and 0, the count is 1, the query yields 0, and the method returns false.
        val acquire2 = BoundQuery.acquire(1, "SELECT COUNT(*)=0 FROM dependency WHERE work_spec_id=? AND prerequisite_id IN (SELECT id FROM workspec WHERE state!=2)")

        if (id == null) {
            acquire2.bindNull(1)
        } else {
            acquire2.bindString(1, id)
        }

        // Fails fast if called from a suspending transaction before the query runs.
        iExts.assertNotSuspendingTransaction()
        val cursor = iExts.query(acquire2)

        try {
            // An empty cursor counts as false.
            return cursor.moveToFirst() && cursor.getInt(0) != 0
        } finally {
            cursor.close()
            child?.finish()
            acquire2.release()
        }
    }

    /**
     * True for either text state: a single String or a builder.
     */
    fun hasContent(): Boolean {
        return second != null || first != null
    }

    /**
     * Level 2 is Log.VERBOSE. Messages without a name are ignored.
     */
    fun onAnalyticsMessage(id: Int, extras: Bundle) {
        val message = "Analytics listener received message. ID: " + id + ", Extras: " + extras
        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", message, null)
        }
        val name = extras.getString("name")
        if (name != null) {
            // Missing params become an empty bundle, so such events go to the second receiver.
            val params = extras.getBundle("params") ?: Bundle()
            // Events raised by Crashlytics itself go to the first receiver
            val receiver: EventReceiver? = if ("clx" == params.getString("_o")) {
                first as io.sentry.android.sqlite.SdkRepository?
            } else {
                second as FileDownloadDatabase?
            }
            receiver?.onEvent(name, params)
        }
    }

    override fun onShow() {
        (first as GlobalTtsOverlay).show(second as OverlayHost)
    }

    override fun onHide() {
        (first as GlobalTtsOverlay).hide(second as OverlayHost)
    }

    override fun onUpdate() {
        (first as GlobalTtsOverlay).update(second as OverlayHost)
    }

    /**
     * The session always leaves the live set. The map entry is removed only on evict, and only if
     * it still maps to this same instance, so a newer session under the same key stays.
     */
    @Synchronized
    fun releaseSession(session: UserResourceRef, evict: Boolean) {
        (second as LinkedHashSet<Any?>).remove(session)
        val content: ContentRef = session.content
        if (evict && (first as LinkedHashMap<Any?, Any?>)[ResourceKey(content.owner, content.id, session.variant)] === session) {
            (first as LinkedHashMap<Any?, Any?>).remove(ResourceKey(session.content.owner, session.content.id, session.variant))
        }
    }

    // Branches of when (tag) in constructor(tag: Int) that only served the moved members:
    constructor(tag: Int) {
        this.tag = tag
        when (tag) {
            5 -> {
                first = LinkedHashMap<Any?, Any?>()
                second = LinkedHashSet<Any?>()
            }

            7 -> {
                first = ObjectBuffer()
                second = ObjectBuffer()
            }
        }
    }
}

/** More members of MultiHolder that nothing in the app calls (H90); moved out unchanged: applyEdits is a copy of
 * Compose's text EditProcessor (EditOp, GapBuffer, material.datepicker.n_2), the others need store classes that exist
 * nowhere (ProductGroup, StoreProduct, ProductListPage, app.callbacks.CallbackDispatcher). */
private class MultiHolderPending2 {
    companion object {
        // A null group gives zero counts and expired false. For example, 5 products with 2 marked
        // purchased give product 5, selectable 3, purchased 2.
        @JvmStatic
        fun putGroupProperties(map: MutableMap<String, Any?>, group: ProductGroup?) {
            val products = group?.products ?: emptyList()
            val purchased = products.count { it.purchased == 1 }
            map["n_product_count"] = products.size
            map["n_selectable_count"] = products.size - purchased
            map["n_purchased_count"] = purchased
            map["b_expired"] = group != null && group.expired == 1
        }

        // A null product yields 0, false or empty counts for every key. Only promotions with state
        // 0 are counted.
        @JvmStatic
        fun putProductProperties(map: MutableMap<String, Any?>, product: StoreProduct?) {
            map["n_product_type"] = product?.productType ?: 0
            map["b_status_available"] = product != null && product.status == 1
            // Any nonzero purchased value counts as purchased.
            map["b_purchased"] = (product?.purchased ?: 0) != 0
            map["b_trial_available"] = product != null && product.trialAvailable
            map["b_has_resource"] = !product?.resource.isNullOrEmpty()
            map["b_has_toc"] = !product?.toc.isNullOrEmpty()
            map["n_coupon_count"] = product?.coupons?.size ?: 0
            map["n_promotion_count"] = product?.promotions?.count { it.state == 0 } ?: 0
            map["n_author_count"] = product?.authors?.size ?: 0
            map["n_subproduct_count"] = product?.subProducts?.size ?: 0
            map["b_has_linked_product"] = product?.linkedProduct != null
            map["n_related_product_count"] = product?.relatedProducts?.size ?: 0
        }

    }

    fun trackPaymentResultPresented(outcome: PaymentOutcome) {
        (first as EventSink).log("store.payment_result.presented") { CallbackDispatcher(9, outcome).invoke(it) }
    }

    /**
     * failedOp holds the op being applied when one throws, so the error message can point at it.
     * first is replaced only after every op has succeeded.
     */
    fun applyEdits(ops: List<EditOp>): EditorValue {
        var failedOp: EditOp? = null
        try {
            for (i in 0 until ops.size) {
                val op = ops[i]
                failedOp = op
                op.applyTo(second as com.google.android.material.datepicker.n_2)
            }
        } catch (e: Exception) {
            val buffer = second as com.google.android.material.datepicker.n_2
            val builder = StringBuilder()
            builder.append(
                "Error while applying EditCommand batch to buffer (length=" + (buffer.f as GapBuffer).length() +
                    ", composition=" + buffer.c() +
                    ", selection=" + TextSpans.spanOf(buffer.b, buffer.c) + "):"
            )
            builder.append('\n')
            ops.joinTo(builder, "\n", transform = EditLogLambda(6, failedOp, this))
            throw RuntimeException(builder.toString(), e)
        }

        val buffer = second as com.google.android.material.datepicker.n_2
        val text = StyledText((buffer.f as GapBuffer).toString())
        val newSelection = TextSpans.spanOf(buffer.b, buffer.c)
        // A reversed selection in the current value stays reversed
        val selection = if (!(first as EditorValue).selection.isReversed) {
            newSelection
        } else {
            TextSpans.spanOf(newSelection.max, newSelection.min)
        }
        val value = EditorValue(text, selection, buffer.c())
        first = value
        return value
    }

    /**
     * A null page or an empty product list finishes as EMPTY.
     */
    fun reportProductList(reporter: OnceReporter?, page: ProductListPage?) {
        val size = page?.products?.size ?: 0
        reporter?.report(if (size > 0) ResultKind.SUCCESS else ResultKind.EMPTY) { ProductCountFiller(this@MultiHolder, size, page).invoke(this) }
    }

    fun reportProduct(reporter: OnceReporter?, product: StoreProduct?) {
        val status = if (product != null) ResultKind.SUCCESS else ResultKind.EMPTY
        reporter?.report(status) { CallbackDispatcher(this@MultiHolder, product).invoke(this) }
    }

}
