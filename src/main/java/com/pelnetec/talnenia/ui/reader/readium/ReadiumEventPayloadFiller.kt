/*
 * Fills a diagnostics map or performs a side job, chosen by kind, using index and three stored
 * values as inputs. Kinds 0 and 1 write touch details and a parsed script reply into the mutable
 * map passed to invoke. Kinds 2 to 5 act on the passed value and the stored objects, and any other
 * kind rewrites a CloudSync row. Every kind returns Unit and casts its stored values, so pairing a
 * constructor with the wrong kind fails with ClassCastException.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.webkit.WebView
import app.sync3.DbAction
import java.io.Serializable
import app.userdata.TableListSupplier
import app.library.CloudSync
import app.constants.UploadStatus
import account.store.UserDbHelper
import app.reader5.ViewportState

/**
 * Function whose work is selected by [kind].
 */
class ReadiumEventPayloadFiller(
    val index: Int,
    val kind: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
) : Function1<Any, Any> {

    /**
     * Builds kind 0, with the route info, WebView and host as first, second and third.
     */
    constructor(request: TouchRouteInfo, index: Int, webView: WebView, host: FixedPageHost) :
        this(index, 0, request, webView, host)

    constructor(first: Any?, second: Any?, index: Int, third: Serializable?, kind: Int) :
        this(index, kind, first, second, third)

    /**
     * Builds kind 1, with currentHref, href and group as first, second and third.
     */
    constructor(
        currentHref: String?,
        activity: ReadiumReaderActivity,
        href: String?,
        group: String?,
        index: Int,
    ) : this(index, 1, currentHref, href, group)

    override fun invoke(value: Any): Any {
        when (kind) {
            0 -> {
                val request = first as TouchRouteInfo
                val callback = second as WebView
                val event = third as FixedPageHost
                val payload = value as MutableMap<String, Any?>
                payload["e_phase"] = "touch_down"
                val viaHolder = request.viaHolder
                val touchY = request.touchY
                val touchX = request.touchX
                val surfaceScale = request.scale
                // e_route is "holder" when viaHolder is true and "child" otherwise, and
                // b_outside_bounds records the same flag.
                payload["e_route"] = if (viaHolder) "holder" else "child"
                payload["b_outside_bounds"] = request.viaHolder
                payload["n_page_index"] = index
                // The identity hash tells WebView instances apart without storing the view itself.
                payload["n_wv_id"] = System.identityHashCode(callback)
                payload["n_web_w"] = callback.width
                payload["n_web_h"] = callback.height
                payload["n_render_scale"] = event.zoomScales[index]
                val document = event.spine.getOrNull(index) as i00.s?
                if (document != null) {
                    val messageCode = document.a
                    if (messageCode != null) {
                        messageCode.a.toString()
                    }
                }
                val size = event.viewportFlow.value as ViewportState
                payload["n_scale"] = size.scale
                payload["n_surface_scale"] = surfaceScale
                payload["n_touch_x"] = touchX
                payload["n_touch_y"] = touchY
                // Surface coordinates divide the touch point by the route's scale, so touchX 300
                // at scale 1.5 gives 200.
                payload["n_surface_x"] = touchX / surfaceScale
                payload["n_surface_y"] = touchY / surfaceScale
                return Unit
            }
            1 -> {
                val currentHref = first as String?
                val href = second as String?
                val group = third as String?
                val payload = value as MutableMap<String, Any?>
                // A null reply string skips decoding and parsing, which leaves original null, so
                // no numeric keys are kept.
                val requestJson = if (currentHref != null) {
                    ReadiumReaderActivity.decodeJsResult(currentHref)
                } else {
                    null
                }
                // A parse failure yields null instead of throwing.
                val original = runCatching { a.a_2.v(requestJson).e() }.getOrNull() as ci.l?
                val responseData = LinkedHashMap<String, Any>()
                // For each key in ReadiumDiagnostics.numericKeys, a number is read from the reply;
                // a key that is missing or fails to read is dropped.
                for (key in ReadiumDiagnostics.numericKeys) {
                    val number = if (original != null) {
                        runCatching { original.h(key)?.d() }.getOrNull()
                    } else {
                        null
                    }
                    // Keeps only finite numbers
                    if (number != null && Math.abs(number) <= Double.MAX_VALUE) {
                        responseData[key] = number
                    }
                }
                if (original != null) {
                    val valueText = original.h("b_truncated")
                    if (valueText != null) {
                        // b_truncated is copied only when it is a ci.m whose f().a is a Boolean.
                        val flag = if (valueText is ci.m && valueText.f().a is Boolean) valueText else null
                        if (flag != null) {
                            responseData["b_truncated"] = flag.c()
                        }
                    }
                }
                // The outcome is "dom_snapshot" only when n_boxes survived the filter, so a reply
                // without it, or with NaN there, is marked "invalid_reply".
                responseData["e_outcome"] = if (responseData.containsKey("n_boxes")) "dom_snapshot" else "invalid_reply"
                payload.putAll(responseData)
                // href, group and the sample index are written after putAll, so they replace any
                // reply entries with the same names.
                payload["href"] = href
                payload["e_group"] = group
                payload["n_sample"] = index
                return Unit
            }
            2 -> {
                val snapshot = first as g1.h0_2
                val frame = second as o1.l
                val readLevels = third as w.a0_2
                // A calculation that reads its own snapshot is rejected before any level is
                // stored.
                if (value === snapshot) {
                    throw IllegalStateException("A derived state calculation cannot read itself")
                }
                if (value is s1.z_2) {
                    // Stores the smaller of frame.a minus index and any level already held for
                    // value, treating a missing level as Int.MAX_VALUE. For example, frame.a 5 and
                    // index 2 give 3, which replaces a held 4 but not a held 1.
                    val distance = frame.a - index
                    val ordinal = readLevels.d(value)
                    val previousLevel = if (ordinal >= 0) readLevels.c[ordinal] else Int.MAX_VALUE
                    readLevels.g(Math.min(distance, previousLevel), value)
                }
                return Unit
            }
            3 -> {
                val normalBitmap = first as s2.p1_2
                val cloudBitmap = second as s2.p1_2?
                val quantityBitmap = third as s2.p1_2
                val currentCanvas = value as s2.o1_2
                // Calls s2.o1_2.m with x 0 and y offsets 0, normalBitmap.b, and normalBitmap.b
                // plus index, so b 40 and index 8 give 0, 40 and 48. The last offset is the same
                // whether or not cloudBitmap exists.
                s2.o1_2.m(currentCanvas, normalBitmap, 0, 0)
                if (cloudBitmap != null) {
                    s2.o1_2.m(currentCanvas, cloudBitmap, 0, normalBitmap.b)
                }
                s2.o1_2.m(currentCanvas, quantityBitmap, 0, normalBitmap.b + index)
                return Unit
            }
            4 -> {
                val phases = first as Array<s2.p1_2?>
                val owner = second as h0.p1_2
                val parents = third as IntArray
                val currentCanvas = value as s2.o1_2
                val count = phases.size
                var cursor = 0
                var offset = 0
                // cursor and offset advance together, so phases[i] pairs with parents[i]. Every
                // phase must be non-null, and parents must be at least as long as phases.
                while (cursor < count) {
                    val paint = phases[cursor]!!
                    val i2 = offset + 1
                    // The last argument to s2.o1_2.k comes from the parent's alignment c when
                    // present and otherwise from owner.b.a. Both are given index and the phase's
                    // b.
                    val parent = paint.D() as? h0.n1_2
                    val alignment = parent?.c
                    val parentLine = if (alignment != null) {
                        alignment.h(
                            index,
                            paint.b,
                            androidx.compose.ui.unit.LayoutDirection.Ltr
                        )
                    } else {
                        owner.b.a(
                            paint.b,
                            index
                        )
                    }
                    s2.o1_2.k(
                        currentCanvas,
                        paint,
                        parents[offset],
                        parentLine
                    )
                    cursor += 1
                    offset = i2
                }
                return Unit
            }
            5 -> {
                val layoutState = first as p0.h0_2
                val owner = second as s2.b1_2
                val layoutContext = third as s2.p1_2
                val currentCanvas = value as s2.o1_2
                val cursorOffset = layoutState.b
                val options = layoutState.a
                val identifier = layoutState.c
                // d is invoked on every call, and a null result passes null on to p0.n0_2.l.
                val input = layoutState.d.invoke() as p0.m1_2?
                val diff = p0.n0_2.l(
                    currentCanvas,
                    cursorOffset,
                    identifier,
                    input?.a,
                    owner.layoutDirection == androidx.compose.ui.unit.LayoutDirection.Rtl,
                    layoutContext.a
                )
                // The diff, computed with an Rtl layout direction passed as true, goes to
                // options.a with Horizontal orientation, index and layoutContext.a.
                options.a(
                    androidx.compose.foundation.gestures.Orientation.Horizontal,
                    diff,
                    index,
                    layoutContext.a
                )
                // The x offset is the negated value of options.a.p(), rounded, so 12.6 gives -13;
                // y stays 0.
                s2.o1_2.m(
                    currentCanvas,
                    layoutContext,
                    Math.round(-options.a.p()),
                    0
                )
                return Unit
            }
            else -> {
                val housePath = first as UserDbHelper
                val userId = second as String
                val expected = third as String
                val dao = housePath.dao
                val storage = dao.observeNote(userId).d() as CloudSync?
                if (storage == null) {
                    return Unit
                } else if (!housePath.existsData(userId, storage.dataType)) {
                    return Unit
                }
                // For the UNDONE status, the local revision is raised before the row is rewritten.
                if (index == UploadStatus.UNDONE.value) {
                    housePath.incrementLocalRevision(storage)
                }
                // The update and the following M0 call share the same numeric key. DbAction
                // carries expected, index and userId, with kind 3.
                dao.d.i(
                    -1163833014,
                    "UPDATE CloudSync SET " +
                            "remoteId=?, conflictRemoteId=?, uploadStatus=?\n" +
                            "WHERE dataId = ?",
                    DbAction(
                        expected,
                        index,
                        userId,
                        3
                    )
                )
                dao.M0(-1163833014, TableListSupplier(dao, 7))
                return Unit
            }
        }
    }
}
