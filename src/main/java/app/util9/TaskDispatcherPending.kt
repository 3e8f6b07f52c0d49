package app.util9

import app.holder.ApiClientHolder
import com.pelnetec.talnenia.tools.download.DownloadCallbacks
import app.image.ApiClient
import px.Subscription
import app.diagnostics2.DiagnosticsLogger
import zq.DownloadController
import zq.DownloadEntry
import zq.DownloadObserver
import zq.DownloadHandle
import zq.DownloadRequest
import kotlin.jvm.internal.Ref
import app.reader5.HrefResolver
import app.reader5.PathCandidate
import app.reader5.PathResolver
import android.app.Application
import android.app.RemoteAction
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager
import java.util.UUID
import org.json.JSONObject
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import timber.log.Timber

/**
 * Members of TaskDispatcher that nothing in the app calls; moved out unchanged: no constructor call builds
 * these task ids, and they are copies of library internals (Compose snapshot observer, text input and
 * layout nodes, Readium navigator, HTTP problem parsing, Firebase-style component init ...) that need
 * obfuscated classes existing nowhere (s1.u_2, y0.q_2, z0.h_2, vl.h_2, y00.g_2, the zq download classes,
 * px.Subscription ...); ids 10 and 24 need ApiClientHolder, app.image.ApiClient and DiagnosticsLogger, which
 * exist nowhere; id 20 repeats HrefResolver's own decoded-candidates initializer and needs members
 * HrefResolver and PathCandidate do not have (comparisonPathOf, position).
 */
private class TaskDispatcherPending(val taskId: Int, val taskArg: Any?) {
    fun invoke(): Any? {
        return when (this.taskId) {
            // Throws ClassCastException when the referenced element is not an an.n_2.
            0 -> (this.taskArg as Ref.ObjectRef<*>).element as an.n_2
            1 -> {
                val observer = this.taskArg as s1.u_2
                // The whole pass repeats for as long as observer.c() returns true after it.
                do {
                    synchronized(observer.g) {
                        // The flag c, set under the lock g, makes a nested call on the same thread
                        // skip the notify pass; finally clears it even if onChanged throws.
                        if (!observer.c) {
                            observer.c = true
                            try {
                                val scopeMaps = observer.f
                                val content = scopeMaps.a
                                val size = scopeMaps.c
                                for (index in 0 until size) {
                                    val scopeMap = content[index] as s1.t_2
                                    val invalidated = scopeMap.g
                                    val onChanged = scopeMap.a
                                    val elements = invalidated.b
                                    val metadata = invalidated.a
                                    // Walks the metadata groups and notifies every occupied slot
                                    val lastIndex = metadata.size - 2
                                    if (lastIndex >= 0) {
                                        var group = 0
                                        while (true) {
                                            var slot = metadata[group]
                                            // A group is skipped when every one of its eight
                                            // metadata bytes has its high bit set and lowest bit
                                            // clear; otherwise its bytes are scanned.
                                            if (((slot.inv() shl 7) and slot and -0x7f7f7f7f7f7f7f80L)
                                                != -0x7f7f7f7f7f7f7f80L
                                            ) {
                                                // Groups before lastIndex give eight slots, the
                                                // group at lastIndex gives seven: with lastIndex 2,
                                                // group 2 yields 8 - 1 = 7.
                                                val slotCount = 8 - ((group - lastIndex).inv() ushr 31)
                                                for (offset in 0 until slotCount) {
                                                    // A byte below 128 (high bit clear) marks an
                                                    // occupied slot, whose element sits at index group *
                                                    // 8 + offset.
                                                    if ((slot and 0xffL) < 128L) {
                                                        onChanged.invoke(elements[(group shl 3) + offset])
                                                    }
                                                    slot = slot shr 8
                                                }
                                                // Only the group at lastIndex reads fewer than eight
                                                // slots, so the scan ends there.
                                                if (slotCount != 8) {
                                                    break
                                                }
                                            }
                                            if (group == lastIndex) {
                                                break
                                            }
                                            group++
                                        }
                                    }
                                    // Runs only after every occupied slot of this map has been
                                    // passed to onChanged.
                                    invalidated.b()
                                }
                            } finally {
                                observer.c = false
                            }
                        }
                    }
                } while (observer.c())
                Unit
            }
            4 -> {
                (this.taskArg as s0.g_2).close()
                Unit
            }
            5 -> u0.s.b(this.taskArg as RemoteAction)
            6 -> {
                val node = this.taskArg as v0.k_2
                if (node.n) v0.h_2.b(node) else s0.c_2.b
            }
            7 -> {
                val resource = this.taskArg as v00.t_2
                val block = qo.c_2(resource, null, 6)
                (resource.i(tw.d0_2.G(at.i_2.a, block) as q00.q_2) as Number).toLong()
            }
            8 -> {
                val application = (this.taskArg as vl.h_2).c.b as Application
                // The class lock makes concurrent first callers share one fg.b_2.a; application is
                // used when applicationContext is null.
                val component = synchronized(fg.b_2::class.java) {
                    if (fg.b_2.a == null) {
                        val applicationContext = application.applicationContext
                        fg.b_2.a = vh.c_2(applicationContext ?: application)
                    }
                    fg.b_2.a
                }
                (component.b as hg.n_2).a() as fg.c_2
            }
            9 -> {
                for (listener in (this.taskArg as wl.b_2).e) {
                    listener.a()
                }
                Unit
            }
            12 -> (this.taskArg as dp.d_2).a != dp.c_2.IDLE
            15 -> ws.e0_2.X(EpubNavigatorFragment.A((this.taskArg as i00.j0_2).a.f))
            16 -> {
                // The argument is only type-checked; each call returns a new random UUID string.
                this.taskArg as xh.c1_2
                UUID.randomUUID().toString()
            }
            17 -> {
                val view = (this.taskArg as y0.j_2).b as View
                view.context.getSystemService("input_method") as InputMethodManager
            }
            18 -> BaseInputConnection((this.taskArg as y0.q_2).a, false)
            19 -> {
                val response = this.taskArg as y00.g_2
                // Stays null when the body is missing, the media type does not match, "title" is
                // absent or parsing throws; only the last case is logged.
                var problem: y00.v_2? = null
                val body = response.e
                if (body != null) {
                    val mediaType = response.d
                    if (mediaType != null && mediaType.i(b10.a_2.u)) {
                        try {
                            val json = JSONObject(String(body, Charsets.UTF_8))
                            val title = tt.c_2.L(json, "title")
                            if (title != null) {
                                problem = y00.v_2(
                                    title,
                                    tt.c_2.L(json, "type"),
                                    tt.c_2.J(json, "status", false),
                                    tt.c_2.L(json, "detail"),
                                    tt.c_2.L(json, "instance")
                                )
                            }
                        } catch (e: Exception) {
                            Timber.a.b(e)
                        }
                    }
                }
                problem
            }
            21 -> {
                val state = this.taskArg as z.y0_2
                val source = state.f
                // With no source, g becomes 0.
                state.g = if (source != null) (source.l.value as Number).toLong() else 0L
                Unit
            }
            22 -> {
                val node = this.taskArg as z0.h_2
                // The field is cleared before the three u2.l calls, so they run with it already
                // null.
                node.D = null
                u2.l.m(node)
                u2.l.l(node)
                u2.l.k(node)
                true
            }
            23 -> {
                val node = this.taskArg as z0.k_2
                node.z = null
                u2.l.m(node)
                u2.l.l(node)
                u2.l.k(node)
                true
            }
            20 -> {
                val resolver = this.taskArg as HrefResolver
                // A candidate whose path comparisonPathOf cannot map keeps its own comparison
                // path.
                PathResolver(resolver.candidates.map { candidate ->
                    val comparisonPath = HrefResolver.comparisonPathOf(candidate.comparisonPath)
                        ?: candidate.comparisonPath
                    PathCandidate(comparisonPath, candidate.publicationPath, candidate.position)
                })
            }
            10 -> {
                // Yields true only when session exists and its f() is non-null.
                val session = ((this.taskArg as ApiClientHolder).client as ApiClient).session
                (if (session?.f() != null) "1" else "0") == "1"
            }
            24 -> {
                (this.taskArg as DiagnosticsLogger).report("diag.context.stack_overflow", 5000L, LinkedHashMap())
                Unit
            }
            25 -> {
                val subscription = this.taskArg as Subscription
                ObserverRegistry.observers.items.remove(subscription)
                Unit
            }
            26 -> this.taskArg as DownloadEntry
            27 -> DownloadObserver(this.taskArg as DownloadController)
            else -> {
                // Any taskId not matched above, including negatives, lands here and requires a
                // DownloadRequest argument.
                val request = this.taskArg as DownloadRequest
                val record = request.record
                DownloadHandle(record, record.callbacks as DownloadCallbacks, request.options)
            }
        }
    }
}
