/**
 * Roles of app.dispatch4.DispatchFunction that nothing in the app builds (no constructor call with these
 * case numbers), moved out unchanged so the rest of the class compiles. They need Compose, Play services
 * credential and font-loader internals (obfuscated h0/s2/j3/k0/n6... classes) or app classes and members
 * that exist nowhere (AccountSession, LocalDataSource, SheetState, DrmLicenseManager.licenseLoader ...).
 */
package app.dispatch4

import account.AccountSession
import drm.DrmLicenseManager
import account.StateHolder
import app.analytics.OnceReporter
import app.analytics.SharedCacheHolder
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.CancellationSignal
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.credentials.playservices.controllers.identityauth.HiddenActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.f2_2
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.google.android.gms.internal.measurement.e4_2
import com.google.android.gms.internal.measurement.l4_2
import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.tools.download.RecordFactoryD
import com.pelnetec.talnenia.ui.account.OrderListActivity
import com.pelnetec.talnenia.ui.read.ReadListAdapter
import com.pelnetec.talnenia.ui.reader.readium.DisposeAction
import com.pelnetec.talnenia.ui.reader.readium.ReaderLambda2
import com.pelnetec.talnenia.ui.store.search.SearchActivity
import com.pelnetec.talnenia.ui.user.BookNoteCountActivity
import com.pelnetec.talnenia.ui.user.CouponCenterActivity
import com.pelnetec.talnenia.ui.user.FavoriteBookListActivity
import com.pelnetec.talnenia.ui.user.PurchasedBookListActivity
import com.pelnetec.talnenia.ui.user.redeem.RedeemBookActivity
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import account.store.BookmarkWriteAction
import account.store.NoteUpdateTask
import account.store.ShelfTransaction
import account.store.UserDbHelper
import app.entity.BookEntity
import app.entity.BookInfo
import entity.InfoHolder
import app.network2.ErrorWrapper
import app.alipay.LambdaSwitch
import mine.IndexedSuspendLambda
import app.booknote.MineFragment
import app.booknote.NoteDetailHolder
import app.booknote.TrialReaderOpener
import app.qrlogin.QrAccountProfile
import redeem.ConfirmStatus
import redeem.RedeemBookUiState
import app.sync3.Confirm
import repository.LocalDataSource
import app.sync3.SheetState
import app.sync3.ShelfRepository as UserRepository
import app.resource.ResourceDownloadInfo
import app.diagnostics2.ResultKind
import shelf.ShelfRecord
import app.drm.migration.SwitchingFunction0
import v2.m2_2

private class DispatchFunctionPending(val caseIndex: Int, val receiver: Any?, val argument: Any?) {

    fun invoke(input: Any?): Any? = when (caseIndex) {
        0 -> {
            val node = receiver as h0.f1_2
            val placeable = argument as s2.p1_2
            val scope = input as s2.o1_2
            // Packed offset: x in the high 32 bits, y in the low 32 bits.
            val packed = (node.o.invoke(scope) as s3.k_2).a
            if (node.p) {
                // Example: packed 0x0000000500000003 places at x = 5, y = 3. toInt() on the low
                // half keeps the sign bit, so 0xFFFFFFFF gives y = -1.
                s2.o1_2.o(scope, placeable, (packed shr 32).toInt(), (packed and 0xffffffffL).toInt())
            } else {
                s2.o1_2.t(scope, placeable, (packed shr 32).toInt(), (packed and 0xffffffffL).toInt(), null, 12)
            }
            Unit
        }
        1 -> {
            val node = receiver as h0.h1_2
            val placeable = argument as s2.p1_2
            val scope = input as s2.o1_2
            if (node.s) {
                s2.o1_2.m(scope, placeable, scope.m0(node.o), scope.m0(node.p))
            } else {
                scope.i(placeable, scope.m0(node.o), scope.m0(node.p), 0.0f)
            }
            Unit
        }
        2 -> {
            val holder = receiver as h0.b2_2
            val view = argument as View
            holder.a(view)
            DisposeAction(3, holder, view)
        }
        3 -> {
            val reporter = receiver as OnceReporter?
            val activity = argument as SearchActivity
            val error = input as Throwable
            val factory = SharedCacheHolder.cacheFactory
            reporter?.report(ResultKind.FAILURE, ErrorWrapper.wrap(error), a1.y0_2(15, factory))
            activity.resultRefreshLayout.l()
            activity.loadingDialog.dismiss()
            Unit
        }
        4 -> {
            val cancellationSignal = receiver as CancellationSignal?
            val controller = argument as i5.c_2
            val context = controller.e
            val pendingIntent = input as PendingIntent
            // The cancellation check runs before the launch and again before a launch failure is
            // reported, so a cancelled flow gets neither the hidden activity nor the error
            // callback.
            if (!e5.e_2.a(cancellationSignal)) {
                val hiddenIntent = Intent(context, HiddenActivity::class.java)
                f5.b_2.a(controller.i, hiddenIntent, "SIGN_IN_INTENT")
                hiddenIntent.putExtra("EXTRA_FLOW_PENDING_INTENT", pendingIntent)
                // Any exception from startActivity is caught and handed to the controller's
                // executor instead of reaching the caller.
                try {
                    context.startActivity(hiddenIntent)
                } catch (e: Exception) {
                    if (!e5.e_2.a(cancellationSignal)) {
                        controller.f().execute(ak.a_2(24, controller))
                    }
                }
            }
            Unit
        }
        5 -> {
            val noteHolder = receiver as NoteDetailHolder
            val infoHolder = argument as InfoHolder
            val info = input as ResourceDownloadInfo
            tw.d0_2.C(tw.d0_2.d(), ErrorReporter2.errorCollector, null, TrialReaderOpener(infoHolder, info, noteHolder, null), 2)
            Unit
        }
        6 -> {
            val fragment = receiver as MineFragment
            val view = argument as View
            if (input as Boolean) {
                if (view == fragment.favoriteItemLayout) {
                    fragment.startActivity(Intent(fragment.requireActivity(), FavoriteBookListActivity::class.java))
                } else if (view == fragment.couponLayout) {
                    fragment.startActivity(Intent(fragment.requireActivity(), CouponCenterActivity::class.java))
                } else if (view == fragment.redeemLayout) {
                    fragment.startActivity(Intent(fragment.requireActivity(), RedeemBookActivity::class.java))
                } else if (view == fragment.orderItemLayout) {
                    fragment.startActivity(Intent(fragment.activity, OrderListActivity::class.java))
                } else if (view == fragment.boughtBookLayout) {
                    fragment.startActivity(Intent(fragment.activity, PurchasedBookListActivity::class.java))
                } else if (view == fragment.noteCountLayout) {
                    fragment.startActivity(Intent(fragment.activity, BookNoteCountActivity::class.java))
                } else if (view == fragment.avatarImageView) {
                    // The avatar opens nothing from here.
                }
            }
            Unit
        }
        8 -> {
            val tracker = receiver as ip.m
            val node = argument as iz.e0_2
            val upEvent = input as o2.x_2
            // The velocity is read before the per-axis trackers and the counter are cleared.
            // Reversing the order would always compute from empty state.
            l4_2.b(tracker, upEvent, 0L)
            val maxVelocity = (u2.l.h(node, v2.g1_2.s) as m2_2).e()
            // The same maximum is used for both axes.
            val velocity = tracker.e(m7.a_2.e(maxVelocity, maxVelocity))
            val state = tracker.b as StateHolder
            val xTracker = state.first as p2.d_2
            ws.n_2.a0(xTracker.d, null)
            xTracker.e = 0
            val yTracker = state.second as p2.d_2
            ws.n_2.a0(yTracker.d, null)
            yTracker.e = 0
            state.counter = 0L
            node.s?.q(iz.f_2(velocity))
            Unit
        }
        9 -> {
            val resolver = receiver as j3.k_2
            val request = argument as j3.e0_2
            val onAsyncCompletion = input as Function1<*, *>
            val asyncLoader = resolver.d
            val platformLoader = resolver.a
            val createDefaultTypeface = resolver.f
            val fontFamily = request.a
            var result: Any?
            if (fontFamily !is j3.m) {
                result = null
            } else {
                var fonts: List<*> = fontFamily.d
                val weight = request.b
                val style = request.c
                var matches = ArrayList<Any?>(fonts.size)
                for (i in 0 until fonts.size) {
                    val font = fonts[i]
                    // Exact-weight matches are collected only while style is 0. Otherwise, or when
                    // nothing matches, the nearest-weight search below runs.
                    if ((font as j3.b0_2).b == weight && style == 0) {
                        matches.add(font)
                    }
                }
                if (matches.isEmpty()) {
                    val sameStyle = ArrayList<Any?>(fonts.size)
                    for (i in 0 until fonts.size) {
                        val font = fonts[i]
                        if (style == 0) {
                            sameStyle.add(font)
                        }
                    }
                    if (!sameStyle.isEmpty()) {
                        fonts = sameStyle
                    }
                    // Each search keeps the heaviest weight under the target and the lightest at
                    // or over it. An exact match stops the scan with both set to it. Example:
                    // candidates 300, 500 and 800 with target 600 give 500 below and 800 above.
                    val comparison = weight.a(j3.s.b)
                    val target = weight.a
                    if (comparison < 0) {
                        // Light request: prefer the closest lighter weight, else the closest heavier one.
                        var below: j3.s? = null
                        var above: j3.s? = null
                        for (i in 0 until fonts.size) {
                            val candidate = (fonts[i] as j3.b0_2).b
                            val value = candidate.a
                            if (value.compareTo(target) < 0) {
                                if (below == null || value.compareTo(below.a) > 0) {
                                    below = candidate
                                }
                            } else {
                                if (value.compareTo(target) <= 0) {
                                    below = candidate
                                    above = below
                                    break
                                }
                                if (above == null || value.compareTo(above.a) < 0) {
                                    above = candidate
                                }
                            }
                        }
                        // A light request takes the lower neighbour and falls back to the upper
                        // one. With no fonts at all both stay null and matches stays empty.
                        if (below == null) {
                            below = above
                        }
                        matches = ArrayList(fonts.size)
                        for (i in 0 until fonts.size) {
                            val font = fonts[i]
                            if ((font as j3.b0_2).b == below) {
                                matches.add(font)
                            }
                        }
                    } else {
                        val normal = j3.s.c
                        if (weight.a(normal) > 0) {
                            // Bold request: prefer the closest heavier weight, else the closest lighter one.
                            var below: j3.s? = null
                            var above: j3.s? = null
                            for (i in 0 until fonts.size) {
                                val candidate = (fonts[i] as j3.b0_2).b
                                val value = candidate.a
                                if (value.compareTo(target) < 0) {
                                    if (below == null || value.compareTo(below.a) > 0) {
                                        below = candidate
                                    }
                                } else {
                                    if (value.compareTo(target) <= 0) {
                                        below = candidate
                                        above = below
                                        break
                                    }
                                    if (above == null || value.compareTo(above.a) < 0) {
                                        above = candidate
                                    }
                                }
                            }
                            // A bold request takes the upper neighbour when there is one. In the
                            // example above that is 800.
                            if (above != null) {
                                below = above
                            }
                            matches = ArrayList(fonts.size)
                            for (i in 0 until fonts.size) {
                                val font = fonts[i]
                                if ((font as j3.b0_2).b == below) {
                                    matches.add(font)
                                }
                            }
                        } else {
                            // Regular request: look among weights up to normal first, then among heavier ones.
                            var below: j3.s? = null
                            var above: j3.s? = null
                            for (i in 0 until fonts.size) {
                                val candidate = (fonts[i] as j3.b0_2).b
                                // First pass considers only weights not heavier than normal.
                                if (candidate.a.compareTo(normal.a) <= 0) {
                                    val value = candidate.a
                                    if (value.compareTo(target) < 0) {
                                        if (below == null || value.compareTo(below.a) > 0) {
                                            below = candidate
                                        }
                                    } else {
                                        if (value.compareTo(target) <= 0) {
                                            below = candidate
                                            above = below
                                            break
                                        }
                                        if (above == null || value.compareTo(above.a) < 0) {
                                            above = candidate
                                        }
                                    }
                                }
                            }
                            if (above != null) {
                                below = above
                            }
                            matches = ArrayList(fonts.size)
                            for (i in 0 until fonts.size) {
                                val font = fonts[i]
                                if ((font as j3.b0_2).b == below) {
                                    matches.add(font)
                                }
                            }
                            // Second pass, only when the first found nothing: weights at or above
                            // normal, preferring the closest one at or over the target.
                            if (matches.isEmpty()) {
                                val minimum: j3.s? = j3.s.c
                                var lower: j3.s? = null
                                var higher: j3.s? = null
                                for (i in 0 until fonts.size) {
                                    val candidate = (fonts[i] as j3.b0_2).b
                                    if (minimum == null || candidate.a.compareTo(minimum.a) >= 0) {
                                        val value = candidate.a
                                        if (value.compareTo(target) < 0) {
                                            if (lower == null || value.compareTo(lower.a) > 0) {
                                                lower = candidate
                                            }
                                        } else {
                                            if (value.compareTo(target) <= 0) {
                                                lower = candidate
                                                higher = lower
                                                break
                                            }
                                            if (higher == null || value.compareTo(higher.a) < 0) {
                                                higher = candidate
                                            }
                                        }
                                    }
                                }
                                if (higher != null) {
                                    lower = higher
                                }
                                matches = ArrayList(fonts.size)
                                for (i in 0 until fonts.size) {
                                    val font = fonts[i]
                                    if ((font as j3.b0_2).b == lower) {
                                        matches.add(font)
                                    }
                                }
                            }
                        }
                    }
                }
                val cache = asyncLoader.a
                val loaded: Pair<*, *>
                if (matches.size > 0) {
                    val font = matches[0] as j3.b0_2
                    var typeface: Any? = null
                    var fromCache = false
                    // Both caches are read under the same lock used for writes. The second cache
                    // holds entries whose typeface is null, so a remembered miss is reported as a
                    // cache hit with no typeface and goes straight to the default at the final
                    // fallback.
                    synchronized(cache.d as tx.d0_2) {
                        val key = j3.f_2(font)
                        var entry = (cache.b as f2_2).g(key) as j3.e_2?
                        if (entry == null) {
                            entry = (cache.c as w.f0_2).g(key) as j3.e_2?
                        }
                        if (entry != null) {
                            typeface = entry.a
                            fromCache = true
                        }
                    }
                    // Loading runs outside the lock, so two threads may load the same font at
                    // once. Whichever write lands last stays in the cache.
                    if (!fromCache) {
                        typeface = try {
                            val context = platformLoader.a
                            if (font is j3.b0_2) {
                                // A null from the loader throws here and is caught below, so it
                                // ends in the default typeface, like any other load exception.
                                val fontTypeface = k4.k_2.a(context, font.a)!!
                                val variationSettings = font.c
                                // Variation settings are applied only on API 26 and above. Older
                                // releases use the plain typeface.
                                if (Build.VERSION.SDK_INT >= 26) {
                                    j3.d0_2.a(fontTypeface, variationSettings, context)
                                } else {
                                    fontTypeface
                                }
                            } else {
                                null
                            }
                        } catch (e: Exception) {
                            createDefaultTypeface.invoke(request)
                        }
                        val key = j3.f_2(font)
                        // A null typeface is recorded in the miss cache. The default produced by
                        // the catch branch is non-null, so it is cached as the hit for this font.
                        synchronized(cache.d as tx.d0_2) {
                            if (typeface == null) {
                                (cache.c as w.f0_2).m(key, j3.e_2(null))
                            } else {
                                (cache.b as f2_2).k(key, j3.e_2(typeface))
                            }
                        }
                    }
                    // Even a cached miss yields a typeface here, because the default is created
                    // for the request.
                    val resolved = typeface ?: createDefaultTypeface.invoke(request)
                    val adjusted = e4_2.u(request.d, resolved, font, request.b, request.c)
                    loaded = Pair(null, adjusted)
                } else {
                    val fallbackTypeface = createDefaultTypeface.invoke(request)
                    loaded = Pair(null, fallbackTypeface)
                }
                val pendingFonts = loaded.first as List<*>?
                val loadedTypeface = loaded.second
                if (pendingFonts == null) {
                    result = j3.g0_2(loadedTypeface, true)
                } else {
                    val asyncCache = asyncLoader.a
                    val asyncLoad = j3.d_2(pendingFonts, loadedTypeface, request, asyncCache, onAsyncCompletion, platformLoader)
                    tw.d0_2.C(asyncLoader.b, null, kotlinx.coroutines.CoroutineStart.UNDISPATCHED, IndexedSuspendLambda(asyncLoad, null, 4), 1)
                    result = j3.f0_2(asyncLoad)
                }
            }
            // Families that are not j3.m resolve through the platform resolver. A null family is
            // handled like j3.g_2.
            if (result == null) {
                val platformResolver = resolver.e.b as j3.z_2
                val family = request.a
                val style = request.c
                val weight = request.b
                val fallback: j3.g0_2? = if (family == null || family is j3.g_2) {
                    j3.g0_2(platformResolver.a(weight, style), true)
                } else if (family is j3.u_2) {
                    j3.g0_2(platformResolver.e(family, weight, style), true)
                } else if (family is j3.v_2) {
                    j3.g0_2(family.d.b as Typeface, true)
                } else {
                    null
                }
                // Any other family kind has no fallback and throws, so callers must expect this
                // exception.
                if (fallback == null) {
                    throw IllegalStateException("Could not load font")
                }
                result = fallback
            }
            result
        }
        10 -> {
            val cache = receiver as e9.a_2
            val request = argument as j3.e0_2
            val loadResult = input as j3.h0_2
            synchronized(cache.b as tx.d0_2) {
                // Results for which b() is true are stored under the request. Otherwise any entry
                // for the request is dropped, so the next call loads again.
                if (loadResult.b()) {
                    (cache.c as f2_2).k(request, loadResult)
                } else {
                    (cache.c as f2_2).l(request)
                }
            }
            Unit
        }
        11 -> {
            val controller = receiver as k0.c_2
            val params = argument as k0.d_2
            // Each field is released and then nulled. A second invocation finds nulls and does
            // nothing, so neither is completed twice.
            controller.o?.b()
            controller.o = null
            params.b?.b0(Unit)
            params.b = null
            Unit
        }
        12 -> {
            val state = receiver as k0.c1_2
            state.c.i(argument)
            DisposeAction(4, state, argument)
        }
        13 -> {
            k0.c1_2(receiver as r1.e_2, input as Map<*, *>, argument as r1.b_2)
        }
        14 -> {
            val provider = receiver as kz.a_2
            val href = argument as q00.s
            val event = input as v00.q_2
            provider.g.invoke(href, event)
            val block = a1.p1_2(provider, null, 15)
            c10.p_2(block)
        }
        15 -> {
            val state: androidx.compose.runtime.State<*> = receiver as androidx.compose.runtime.MutableState<Any?>
            val placements = argument as ArrayList<*>
            val scope = input as s2.o1_2
            val placeAll = a1.h1_2(4, placements)
            scope.a = true
            placeAll.invoke(scope)
            scope.a = false
            state.value
            Unit
        }
        16 -> {
            val manager = receiver as DrmLicenseManager
            val app = argument as APP
            val account = input as String
            // An empty or "Anonymous" account skips the license reset, but the download worker is
            // still notified below.
            if (account.length != 0 && account != "Anonymous") {
                val holder = manager.licenseIndex
                synchronized(holder.first!!) {
                    // Rechecked inside the lock. The same account is a no-op, so repeated calls do
                    // not clear the loader.
                    require(account.length > 0 && account != "Anonymous")
                    // Only a real account change resets the loaded state.
                    if (holder.second as String? != account) {
                        // The counter changes on every real account switch, before anything is
                        // cleared.
                        holder.counter += 1L
                        // second stays null until open succeeds. If open throws, the old account
                        // is not kept, and the next call with this account resets again.
                        holder.second = null
                        manager.licenseLoader.clear()
                        (manager.callback as Function0<*>).invoke()
                        manager.fileStore.open(account)
                        holder.second = account
                    }
                }
            }
            val downloadService = app.downloadService
            if (downloadService != null) {
                val worker = downloadService.worker
                if (worker != null) {
                    worker.events.q(RecordFactoryD)
                }
            }
            Unit
        }
        17 -> {
            val recyclerView = receiver as CustomRecyclerView
            val adapter = argument as ReadListAdapter
            // items2 holds adapter positions. The entry at index is scrolled to the top with no
            // offset.
            val index = input as Int
            (recyclerView.layoutManager as LinearLayoutManager)
                .scrollToPositionWithOffset(((adapter.items2 as ArrayList<*>)[index] as Number).toInt(), 0)
            Unit
        }
        19 -> {
            val entity = receiver as BookEntity
            val repository = argument as UserRepository
            val dbHelper = input as UserDbHelper?
            val id = entity.id
            if (id != null && id.length != 0) {
                if (dbHelper != null) {
                    val currentId = entity.id
                    // Re-read so the write gets a non-null id.
                    if (currentId != null) {
                        lg.b_2.A(dbHelper.database, BookmarkWriteAction(dbHelper, entity, currentId))
                    }
                }
            } else {
                val newId = repository.sdk.idGenerator.newId()
                entity.id = newId
                if (dbHelper != null) {
                    lg.b_2.A(dbHelper.database, BookmarkWriteAction(dbHelper, newId, entity))
                }
            }
            Unit
        }
        20 -> {
            val items = receiver as List<*>?
            val text = argument as String?
            val dbHelper = input as UserDbHelper?
            if (dbHelper != null) {
                // With no helper or no database, nothing is written and no error is raised.
                val database = dbHelper.database
                if (database != null) {
                    lg.b_2.A(database, ReaderLambda2(items, text, dbHelper, 21))
                }
            }
            Unit
        }
        21 -> {
            val resourceIds = receiver as Collection<*>?
            val session = argument as AccountSession
            val local = input as LocalDataSource
            val markResource = DispatchFunction(22, session, local)
            // A null or empty collection, or an empty filtered list, does nothing.
            if (resourceIds != null && !resourceIds.isEmpty()) {
                val list = iw.l.V(iw.l.J(iw.l.L(iw.l.S(ws.q_2.d0(resourceIds as Iterable<*>), LambdaSwitch(0)), LambdaSwitch(1)))) as List<String>
                if (!list.isEmpty()) {
                    v9.Logger2.info("[PAY/optimisticMark] start size=" + list.size)
                    // Each id is marked separately. A failure is logged and the loop continues
                    // with the remaining ids.
                    for (resourceId in list) {
                        try {
                            markResource.invoke(resourceId)
                            v9.Logger2.info("[PAY/optimisticMark] ok resourceId=" + resourceId)
                        } catch (e: Exception) {
                            v9.Logger2.error("[PAY/optimisticMark] fail resourceId=" + resourceId + " err=" + e.message)
                        }
                    }
                }
            }
            Unit
        }
        22 -> {
            val session = receiver as AccountSession
            val local = argument as LocalDataSource
            val resource = input as String
            val store = SdkInitializer.createNetworkClient().resourceStore
            val user = session.user.id
            // A blank id skips the remote task. Otherwise the id goes there untrimmed, while the
            // shelf write below uses the trimmed form.
            if (!resource.isBlank()) {
                store.tasks.enqueue(user, SwitchingFunction0(store, resource, user, 6))
            }
            val dbHelper = local.dbHelper
            val trimmed = resource.trim()
            // Returns the shelf record, or null when the trimmed id is empty.
            if (trimmed.length != 0) lg.b_2.B(dbHelper.database, ShelfTransaction(dbHelper, trimmed, 0)) as ShelfRecord? else null
        }
        23 -> {
            val destination = receiver as n6.u_2
            val controller = (argument as n6.z_2).b
            val builder = input as n6.d0_2
            val animations = builder.a
            // Both animation values are zeroed before any pop target is chosen.
            animations.e = 0
            animations.f = 0
            if (destination is n6.w_2) {
                val iterator = a8.f_2.r(destination).iterator()
                while (true) {
                    if (!iterator.hasNext()) {
                        // Destination is not in the current hierarchy: pop up to the graph's start.
                        builder.d = (iw.l.R(iw.l.O(controller.h(), LambdaSwitch(13))) as n6.u_2).b.a
                        builder.f = false
                        builder.f = false
                        builder.g = true
                        break
                    }
                    val parent = iterator.next() as n6.u_2
                    val current = controller.g()
                    if (parent == current?.c) {
                        break
                    }
                }
            }
            Unit
        }
        24 -> {
            val loadImage = receiver as Function2<ImageView, Any?, *>
            val profile = argument as QrAccountProfile
            val view = input as ImageView
            loadImage.invoke(view, profile.avatar)
            Unit
        }
        25 -> {
            val onCreated = receiver as Function1<WebView, *>
            val webViewState = argument as nz.l
            val view = input as WebView
            onCreated.invoke(view)
            webViewState.b.value = null
            Unit
        }
        26 -> {
            DisposeAction(6, receiver as androidx.compose.runtime.State<*>, argument as o6.i_2)
        }
        27 -> {
            val navigator = receiver as n6.z_2
            val owner = argument as androidx.lifecycle.g0_2
            val controller = navigator.b
            val observer = controller.r_2
            // The observer moves only when the owner changes. Passing the same owner again leaves
            // a single registration.
            if (owner != controller.n) {
                controller.n?.lifecycle?.b(observer)
                controller.n = owner
                owner.lifecycle.a(observer)
            }
            o6.s()
        }
        28 -> {
            val code = receiver as String
            val sheet = argument as SheetState
            val state = input as RedeemBookUiState
            val status = ConfirmStatus.CONFIRMING
            // sheet must be a Confirm here. Any other SheetState throws ClassCastException. Fields
            // not named in copy keep their values.
            val record = (sheet as Confirm).record
            state.copy(status = status, redeemCode = code, productId = record.productId, productTitle = record.productTitle)
        }
        else -> {
            // onChange runs only when equals reports a difference, so setting the same value twice
            // notifies once.
            val current = receiver as k3.x_2?
            val onChange = argument as Function1<k3.x_2?, *>
            val next = input as k3.x_2?
            if (current != next) {
                onChange.invoke(next)
            }
            Unit
        }
    }
}
