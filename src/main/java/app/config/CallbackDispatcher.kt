/*
 * Routes one callback entry point to many unrelated actions. The constructor fixes caseId and a
 * target, and each invoke call passes a result that the chosen branch casts and applies to that
 * target. Branches cover scroll-offset mapping, Compose state writes, recomposer shutdown, handing
 * job events to executors, preference and Realm persistence, purchase-URL matching and refresh UI
 * updates. The object keeps no state of its own between calls. Callers must pair caseId with
 * matching target and result types, because every branch casts target without checking.
 */
package app.config

import android.content.Context
import android.content.Intent
import androidx.compose.ui.geometry.Offset
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.lifecycle.viewModelScope
import capsule.CapsuleController
import capsule.CapsuleItem
import capsule.CapsuleKeyPrefix
import app.tts2.CapsulePosition
import com.ralterix.lib.layout.SmartRefreshLayout
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.analytics.Event
import com.pelnetec.talnenia.analytics.IpLocationInfo
import com.pelnetec.talnenia.ui.SecurityVerifyActivity
import com.pelnetec.talnenia.ui.SetPasswordActivity
import com.pelnetec.talnenia.ui.reader.readium.ReaderCallback2
import com.pelnetec.talnenia.ui.store.BookListActivity
import com.pelnetec.talnenia.ui.user.BookNoteCountActivity
import dispatch.DispatchTask
import dispatch.EventDispatcher
import effects.launchEffect
import app.dispatchers.AppDispatchers
import env.AppEnvironment
import eventlog.EventLog
import events.ListenerRegistry
import handling.EventHandler
import handling.HandleTask
import io.github.zentelin.krdb.MutableRealm
import io.github.zentelin.krdb.UpdatePolicy
import java.net.URI
import jobs.JobEvent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import listing.ListPosition
import listing.PositionOwner
import logging.LogUtil
import network.ApiException
import nodes.ReleasableNode
import prefs.PreferenceStoreOwner
import app.store.PurchaseTarget
import purchase.WebPurchaseConfig
import api.RefreshLayout as RefreshContainer
import scroll.ScrollEvent
import scroll.ScrollListener
import scroll.ScrollOffsetMapper
import app.scroll.ScrollableNode
import sink.ValueSink
import selection.StateHolder
import tasks.ViewModelTask
import text.TextJoin
import toast.ToastUtil
import verify.EffectState
import viewmodel.RefreshViewModel

/**
 * caseId picks the branch in invoke and target is the object that branch acts on. A mismatched
 * target or result type fails with ClassCastException at the cast.
 */
class AccessibilityFix(
    val caseId: Int,
    val target: Any?,
) : (Any?) -> Any? {
    /**
     * Selects case 25 with the delegate as target, so each call forwards a ScrollEvent delta to
     * that node.
     */
    constructor(listener: ScrollListener, delegate: ScrollableNode) : this(25, delegate)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(result: Any?): Any? {
        return when (caseId) {
            0 -> {
                // The controller supplies its own axis and direction, so only the offset varies
                // per call.
                val controller = target as DrmRequest
                val offset = result as Offset
                controller.adjustOffset(controller.axis, offset, controller.direction)
            }

            1 -> {
                (target as g1.z_2).z(result)
                Unit
            }

            // Shuts the recomposer down once its effect job ends, wrapping the job's cause in a
            // CancellationException.
            2 -> {
                val recomposer = target as g1.c2_2
                val cause = result as Throwable?
                val cancellation = CancellationException("Recomposer effect job completed", cause)
                // The state change and the job handling happen under the monitor of the
                // recomposer's c field, so other holders of that monitor never see a half-finished
                // shutdown.
                synchronized(recomposer.c) {
                    val runnerJob: Job? = recomposer.d
                    // With a running job, the state only moves to ShuttingDown here and the cause
                    // is handed on when that job completes; without one, the cancellation is
                    // stored and the state goes straight to ShutDown.
                    if (runnerJob != null) {
                        recomposer.u.value = androidx.compose.runtime.Recomposer.State.ShuttingDown
                        runnerJob.cancel(cancellation)
                        recomposer.r_2 = null
                        runnerJob.invokeOnCompletion(ReaderCallback2(16, recomposer, cause))
                    } else {
                        recomposer.e = cancellation
                        recomposer.u.value = androidx.compose.runtime.Recomposer.State.ShutDown
                    }
                }
                Unit
            }

            3 -> {
                (target as g1.i1_2).v(result as Float)
                Unit
            }

            4 -> {
                (target as g1.j1_2).v(result as Int)
                Unit
            }

            5 -> {
                (target as g1.k1_2).v(result as Long)
                Unit
            }

            6 -> {
                (target as androidx.compose.runtime.MutableState<Any?>).value = result
                Unit
            }

            7 -> {
                val sink = target as ValueSink
                // The flag is applied before the sink sees the node, so the sink receives it
                // already marked.
                if (result is ReleasableNode) {
                    result.applyFlag(4)
                }
                sink.accept(result)
                Unit
            }

            8 -> {
                val dispatcher = target as EventDispatcher
                val event = result as JobEvent
                // The event is not handled on the calling thread; it is queued on the dispatcher's
                // executor.
                dispatcher.executor().execute(DispatchTask(dispatcher, event, 1))
                Unit
            }

            9 -> {
                val owner = target as PreferenceStoreOwner
                val context = result as Context
                // Returns a one-element migration list that imports the SharedPreferences file
                // named by the owner.
                listOf(SharedPreferencesMigration(context, owner.preferencesName))
            }

            10 -> {
                val controller = target as CapsuleController
                val position = result as CapsulePosition
                // All three coordinates are written in one editor and committed with apply, so
                // they land together without blocking the caller.
                controller.preferences.edit().putInt("capsule_home_x", position.x).putInt("capsule_home_y", position.y)
                    .putInt("capsule_dist_from_bottom", position.distFromBottom).apply()
                Unit
            }

            11 -> {
                val keyPrefix = target as CapsuleKeyPrefix
                val item = result as CapsuleItem
                // Builds the key from the prefix and the item key with an underscore between them.
                TextJoin.join(keyPrefix.prefix, "_", item.key)
            }

            12 -> {
                val activity = target as BookListActivity
                val error = result as Throwable
                // Only API failures show the toast, but every error stops the refresh indicator.
                if (error is ApiException) {
                    ToastUtil.show(activity.getString(R.string.get_list_data_failure))
                }
                activity.refreshLayout.finishRefresh()
                Unit
            }

            13 -> {
                val purchaseTarget = target as PurchaseTarget
                // The result is ignored; only the target's class name is logged.
                LogUtil.log(
                    "OrderConfirm",
                    "[ORDER_CONFIRM] verify web purchase failed target=" + purchaseTarget.javaClass.simpleName,
                )
                Unit
            }

            14 -> {
                val intent = target as Intent
                val config = result as WebPurchaseConfig
                val baseUrl = config.baseUrl
                val dataString = intent.dataString
                var matches = false
                // The intent matches when it points at the success or cancel page below the base URL.
                if (!dataString.isNullOrBlank()) {
                    matches = runCatching {
                        val base = URI(baseUrl)
                        val data = URI(dataString)
                        val rawPath = base.rawPath
                        val scheme = base.scheme
                        !scheme.isNullOrBlank() &&
                            !base.host.isNullOrBlank() &&
                            !rawPath.isNullOrBlank() &&
                            rawPath != "/" &&
                            base.scheme == data.scheme &&
                            base.host == data.host &&
                            (data.rawPath == rawPath + "://onetouch/v1/success" ||
                                data.rawPath == rawPath + "://onetouch/v1/cancel")
                    }.getOrDefault(false)
                }
                matches
            }

            15 -> {
                val info = target as IpLocationInfo
                val realm = result as MutableRealm
                // Every stored location uses the same fixed id, which case 16 queries to attach it
                // to events.
                info.id = "current"
                // UpdatePolicy.ALL writes over an existing object with the same primary key rather
                // than raising an error.
                realm.copyToRealm(info, UpdatePolicy.ALL)
            }

            16 -> {
                val event = target as Event
                val realm = result as MutableRealm
                EventLog.log(2, "Writing event to Realm.", "EventLogger")
                // find on first() gives null when no "current" location has been stored yet, so
                // the event is then saved without one.
                event.ipLocationInfo = realm.query(IpLocationInfo::class, "id == \$0", "current").first().find()
                // UpdatePolicy.ERROR makes the copy throw if an event with the same primary key
                // already exists.
                realm.copyToRealm(event, UpdatePolicy.ERROR)
                EventLog.info(
                    "Total event size: " + realm.query(Event::class, "TRUEPREDICATE").count().find(),
                    "EventLogger",
                )
                Unit
            }

            17 -> {
                val registry = target as ListenerRegistry
                // Each entry's listener receives the same result together with its own key, in the
                // registry's iteration order.
                for (entry in registry.entries) {
                    entry.listener.onEvent(result, entry.key)
                }
                Unit
            }

            18 -> {
                val holder = target as StateHolder
                // The result is ignored; the held state is simply reset to null.
                holder.state.value = null
                Unit
            }

            19 -> {
                val handler = target as EventHandler
                val event = result as JobEvent
                // Like case 8, the event is queued on the handler's executor rather than handled
                // inline.
                handler.executor().execute(HandleTask(handler, event, 0))
                Unit
            }

            20 -> {
                val activity = target as SecurityVerifyActivity
                val enabled = result as Boolean
                // The Boolean result directly drives whether the next button can be tapped.
                activity.nextTextView.isEnabled = enabled
                Unit
            }

            21 -> {
                val activity = target as SetPasswordActivity
                val enabled = result as Boolean
                activity.nextTextView.isEnabled = enabled
                Unit
            }

            22 -> {
                val effectState = target as EffectState
                val effect = result as () -> Unit
                // The effect is launched with the version after the state's current one.
                AppEnvironment.get().effectHost.launchEffect(effectState.version + 1L, effect)
            }

            23 -> {
                val activity = target as BookNoteCountActivity
                activity.refreshLayout.finishRefresh()
                // The empty view is updated after the refresh ends, so it reflects the finished
                // load.
                activity.updateEmptyView()
                Unit
            }

            24 -> {
                val layout = target as RefreshContainer
                (layout as SmartRefreshLayout).finishLoadMore()
                Unit
            }

            25 -> {
                val node = target as ScrollableNode
                node.dispatchScroll((result as ScrollEvent).delta, 1)
                Unit
            }

            26 -> {
                val mapper = target as ScrollOffsetMapper
                val offset = result as Offset
                mapper.mapOffset(mapper.axis, offset, mapper.direction)
            }

            27 -> {
                val owner = target as PositionOwner
                val list = result as List<*>
                // The list needs at least two numeric entries. toInt truncates them, so [3, 7.9]
                // gives ListPosition(3, 7, owner).
                ListPosition((list[0] as Number).toInt(), (list[1] as Number).toInt(), owner)
            }

            28 -> {
                val resolver = target as j3.k_2
                val request = result as j3.e0_2
                // Resolves the same request again without a font family.
                resolver.a(j3.e0_2(null, request.b, request.c, request.d, request.e)).value
            }

            else -> {
                // Any caseId outside 0 to 28 lands here and launches the task on the worker
                // dispatcher inside the view model's scope.
                val viewModel = target as RefreshViewModel
                viewModel.viewModelScope.launch(
                    AppDispatchers.worker,
                    block = ViewModelTask(viewModel, null, 18) as suspend CoroutineScope.() -> Unit,
                )
                Unit
            }
        }
    }
}
