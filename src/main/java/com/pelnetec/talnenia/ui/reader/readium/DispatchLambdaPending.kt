package com.pelnetec.talnenia.ui.reader.readium

import analytics.AnalyticsRecorder
import analytics.UserCanceledException
import android.graphics.PointF
import android.graphics.RectF
import android.icu.text.RuleBasedCollator
import android.net.Uri
import apigateway.ApiGateway
import appsupport.ActivityFunctionReference
import appsupport.FeatureFlags
import authstatus.AuthNavigationOptions
import authstatus.AuthStatusViews
import com.stripe.android.core.model.Country
import com.stripe.android.core.model.CountryUtils
import com.stripe.android.customersheet.util.CustomerSheetUtilsKt
import com.stripe.android.model.PaymentMethod
import com.pelnetec.talnenia.ui.account.loginentry.LoginEntryActivity
import com.pelnetec.talnenia.ui.account.registerentry.RegisterEntryActivity
import com.pelnetec.talnenia.ui.compose.widgets.SearchPillView
import com.pelnetec.talnenia.ui.user.qr.QrLoginActivity
import composablelambdas.ComposableLambdas
import composeruntime.ComposeCalls
import composeruntime.CoordinatorState
import composeruntime.RecompositionCoordinator
import composeruntime.ReleasableScope
import composeruntime.RememberedHolder
import composeruntime.ReusableNodeCallback
import composeruntime.SlotMarkers
import composeruntime.UiComposer
import composeruntime.UiComposerImpl
import coroutinesupport.CoroutineLaunching
import coroutinesupport.PendingContinuation
import featureflags.ListenerRegistry
import flagstore.FlagListener
import flatcollections.FlatMutableSet
import functionrefs.UnaryFunctionReference
import geometrychecks.RectPredicate
import gestures.MergedCallback
import gestures.ScrollByTask
import gestures.ScrollableNode
import graphics.RectConversions
import java.text.Collator
import jsonutil.JsonReader
import layoutpolicies.Arrangements
import layoutpolicies.ColumnLayouts
import librarypanels.DetailPanelAction
import librarypanels.DetailPanelState
import librarypanels.ListPanelAction
import librarypanels.ListPanelState
import listpanels.ListPanel
import app.account.LoginEntryAction
import loginflow.LoginEntryItem
import loginflow.LoginEntryScreen
import loginflow.LoginEntryValueAction
import app.account.LoginEntryViewModel
import observedcollections.CallbackVector
import observedcollections.ObservedSetWrapper
import org.json.JSONException
import org.json.JSONObject
import org.readium.r2.navigator.R2BasicWebView
import org.readium.r2.navigator.R2WebView
import panelactions.PanelAction
import paneleffects.PanelSideEffect
import panelviews.DetailPanel
import panelviews.SectionPanel
import paypalflow.PayPalTokenizer
import paypalmodels.AccountDetails
import paypalmodels.BrowserReturnResult
import paypalmodels.CanceledResult
import paypalmodels.PaymentIntentKind
import paypalmodels.ReturnFailure
import paypalmodels.ReturnParseException
import paypalmodels.TokenizeCallback
import qrcallbacks.QrLoginCallbacks
import qrlogin.QrLoginScreen
import qrlogin.QrLoginUiState
import qrlogin.QrLoginValueAction
import readerlisteners.ReaderWebViewListener
import readerpanels.PanelScaffold
import readerpanels.PanelStateHolder
import readerpanels.PanelUiState
import readerpanels.SettingsPanelScreen
import readerpanels.SettingsPanelState
import readertasks.SuspendTask
import registereffects.EmptyEntriesEffect
import app.register.RegisterEntryAction
import app.register.RegisterEntryScreen
import remembering.RememberTracker
import screenparts.ScreenContent
import screenparts.ScreenModel
import sectionmodels.SectionModel
import sharedlambdas.DefaultPairCallback
import snapshots.TrackedState
import sorting.SortableEntry
import stateobservers.ObserverBase
import stateobservers.SnapshotObserver
import statestores.ViewState
import uimodifiers.Alignments
import uimodifiers.AxisAlignment
import uimodifiers.ModifierMaterializer
import uimodifiers.ModifierRoot
import uimodifiers.PlaneAlignment
import uinodes.NodeOps
import unitsize.DirectionMode
import unitsize.PackedOffset
import unitsize.PackedSize
import viewstates.StateOwner
import webpages.PageUrl

/** Members of DispatchLambda that nothing in the app calls; moved out unchanged: they need Compose runtime/UI internals (composer, snapshot observers, alignments), Stripe internals and classes that exist nowhere.
 * Kind 0 is built only by ReadiumPageView (passing itself, not the ReaderController the body casts), which nothing in the app
 * builds. Kind 18 is built only by format/SignedFormatStructure.java, a copy of kotlinx-datetime internals that nothing
 * references (it passes itself, not the ListenerRegistry the body casts). Kind 26 (registerEntryContent) moved later:
 * RegisterEntryActivity, its only builder, now sets its content with the source-level RegisterEntryContent, as LoginEntryActivity does. Kind 13
 * (a copy of Braintree PayPal internals) moved later too: its only builder, app/store/BrowserSwitchHandler.java, is now built
 * only from PayPalPaymentManagerPending.kt. */
private class DispatchLambdaPending(private val caseIndex: Int, private val captured: Any?) {

    private fun registerEntryContent(p1: Any?, p2: Any?): Any? {
        val activity = captured as RegisterEntryActivity
        val composer = p1 as UiComposerImpl
        val changedFlags = p2 as Int
        val fallbackBack = false
        // This is false only when the low two bits of changedFlags equal 2. Flags 6 give false;
        // flags 7 give true.
        val shouldRender = (changedFlags and 3) != 2
        val skipFlag = changedFlags and 1
        if (composer.shouldExecute(skipFlag, shouldRender)) {
            val showEmpty: Boolean
            // The empty state is shown only after loading finished with no error and no entries.
            // While loading, on error, or before the first load, it stays false.
            if ((activity.viewModel().loaded.value as Boolean) && !(activity.viewModel().loading.value as Boolean) &&
                (activity.viewModel().error.value as Throwable?) == null &&
                activity.viewModel().state().entries.isEmpty()
            ) {
                showEmpty = true
            } else {
                showEmpty = false
            }
            val effectKey: Boolean = showEmpty
            // Each rememberedValue call reads the next slot in order, so these remember blocks
            // must keep the same order and count on every composition. This effect is rebuilt when
            // showEmpty or the activity instance changes.
            val effectChanged = composer.changed(showEmpty) or composer.changedInstance(activity)
            var effect = composer.rememberedValue()
            val empty = SlotMarkers.empty
            if (effectChanged || effect === empty) {
                effect = EmptyEntriesEffect(showEmpty, activity, null)
                composer.updateRememberedValue(effect)
            }
            // The effect restarts whenever showEmpty flips.
            ComposeCalls.launchedEffect(composer, effectKey, effect as Function2<Any?, Any?, Any?>)
            val measurePolicy = ColumnLayouts.measurePolicy(Arrangements.top, Alignments.start, composer, 0)
            val keyHash = composer.compoundKeyHash.hashCode()
            val locals = composer.currentCompositionLocalMap()
            val modifier = ModifierMaterializer.materialize(composer, ModifierRoot.instance)
            val factory = NodeOps.factory
            composer.startReusableNode()
            // A new node is created only while inserting; otherwise the existing node in this slot
            // is reused.
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            ComposeCalls.updateNode(composer, measurePolicy, NodeOps.setMeasurePolicy)
            ComposeCalls.updateNode(composer, locals, NodeOps.setResolvedLocals)
            ComposeCalls.updateKeyHash(composer, keyHash, NodeOps.setCompositeKeyHash)
            ComposeCalls.runNodeCallback(composer, NodeOps.applyOnDeactivated)
            ComposeCalls.updateNode(composer, modifier, NodeOps.setModifier)
            // The overlay reports loading only before the first load completes. Reloads after that
            // don't show it.
            val error = activity.viewModel().error.value as Throwable?
            val loading = (activity.viewModel().loading.value as Boolean) &&
                !(activity.viewModel().loaded.value as Boolean)
            val reloadChanged = composer.changedInstance(activity)
            var reload = composer.rememberedValue()
            if (reloadChanged || reload === empty) {
                val reference = ActivityFunctionReference(
                    0, activity, RegisterEntryActivity::class.java, "reloadEntry", "reloadEntry()V", 0, 8,
                )
                composer.updateRememberedValue(reference)
                reload = reference
            }
            AuthStatusViews.statusOverlay(error, loading, reload as Function0<Unit>, composer, 0)
            val state = activity.viewModel().state()
            val taskRoot = activity.isTaskRoot
            val fromPeer = activity.intent.getBooleanExtra("authSwitchFromPeer", false)
            // Back navigation is enabled when this screen was opened from a peer auth screen and
            // is not the task root; otherwise it takes fallbackBack, which is false. The second
            // flag is true only when not opened from a peer.
            val options = AuthNavigationOptions(if (fromPeer && !taskRoot) true else fallbackBack, !fromPeer)
            val firstChanged = composer.changedInstance(activity)
            var firstAction = composer.rememberedValue()
            if (firstChanged || firstAction === empty) {
                firstAction = RegisterEntryAction(activity, 2)
                composer.updateRememberedValue(firstAction)
            }
            val onFirst = firstAction as Function0<Unit>
            val secondChanged = composer.changedInstance(activity)
            var secondAction = composer.rememberedValue()
            if (secondChanged || secondAction === empty) {
                secondAction = RegisterEntryAction(activity, 3)
                composer.updateRememberedValue(secondAction)
            }
            val onSecond = secondAction as Function0<Unit>
            val thirdChanged = composer.changedInstance(activity)
            var thirdAction = composer.rememberedValue()
            if (thirdChanged || thirdAction === empty) {
                thirdAction = RegisterEntryAction(activity, 4)
                composer.updateRememberedValue(thirdAction)
            }
            val onThird = thirdAction as Function0<Unit>
            val fourthChanged = composer.changedInstance(activity)
            var fourthAction = composer.rememberedValue()
            if (fourthChanged || fourthAction === empty) {
                fourthAction = RegisterEntryAction(activity, 5)
                composer.updateRememberedValue(fourthAction)
            }
            RegisterEntryScreen.screen(
                state, options, onFirst, onSecond, onThird, fourthAction as Function0<Unit>, null, composer, 0,
            )
            // Closes the node opened by startReusableNode above; the two must stay paired.
            composer.end(true)
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }


    // Branches of invoke() whose kinds nothing constructs:
    fun invoke(p1: Any?, p2: Any?): Any? {
        var i = 0
        var result: Any? = null
        return when (caseIndex) {
            13 -> {
                val tokenizer = captured as PayPalTokenizer
                val returnResult = p1 as BrowserReturnResult
                val callback = p2 as Function1<Any?, Unit>
                // Every result below goes through this wrapper rather than the raw callback in p2.
                val resultCallback = com.stripe.android.ui.core.cardscan.b_2(callback)
                val analytics = tokenizer.analyticsClient as AnalyticsRecorder
                val request = returnResult.request
                val metadata: JSONObject = request.metadata
                val clientMetadataId = JsonReader.optString(metadata, "client-metadata-id", null)
                val merchantAccountId = JsonReader.optString(metadata, "merchant-account-id", null)
                val intentValue = JsonReader.optString(metadata, "intent", null)
                // Picks the first intent kind whose string value equals the metadata "intent". The
                // result is null when the key is missing or nothing matches.
                val intents = PaymentIntentKind.values()
                val count = intents.size
                var index = 0
                var intent: PaymentIntentKind?
                while (true) {
                    if (index >= count) {
                        intent = null
                        break
                    }
                    intent = intents[index]
                    if (intent.`getStringValue$PayPal_release`() == intentValue) {
                        break
                    }
                    index++
                }
                val approvalUrl = JsonReader.optString(metadata, "approval-url", null)
                val successUrl = JsonReader.optString(metadata, "success-url", null)
                // "unknown" is the default when payment-type is absent.
                val paymentType = JsonReader.optString(metadata, "payment-type", "unknown")
                val tokenKey: String
                // The match is case-insensitive. Only "billing-agreement" reads the token from
                // "ba_token"; every other type, including "unknown", reads "token".
                if (paymentType.equals("billing-agreement", ignoreCase = true)) {
                    tokenKey = "ba_token"
                } else {
                    tokenKey = "token"
                }
                val switchInitiatedTime = Uri.parse(approvalUrl).getQueryParameter("switch_initiated_time")
                // A missing or empty switch_initiated_time sets i to 1, marking this return as not
                // coming from an app switch.
                if (switchInitiatedTime == null || switchInitiatedTime.length == 0) {
                    i = 1
                }
                // This is 1 when the switch time was present and 0 otherwise. For example, i = 0
                // gives 1.
                val fromAppSwitch = i xor 1
                if (i == 0) {
                    // The started event is sent only for returns that carry a switch time.
                    analytics.sendEvent("paypal:tokenize:handle-return:started", tokenizer.analyticsParams())
                }
                if (approvalUrl != null) {
                    val token = Uri.parse(approvalUrl).getQueryParameter(tokenKey)
                    // contextToken is replaced only by a non-empty token, so an earlier value
                    // survives an approval URL without one.
                    if (token != null && token.length != 0) {
                        tokenizer.contextToken = token
                    }
                }
                try {
                    val returnUrl = request.returnUrl
                    // success-url must be present in the metadata. The `!!` throws otherwise, and
                    // that exception is not one of those caught below.
                    val response = PayPalTokenizer.parseResponse(successUrl!!, approvalUrl, returnUrl, tokenKey)
                    val details = AccountDetails(clientMetadataId, response, intent, merchantAccountId, paymentType)
                    (tokenizer.apiClient as ApiGateway).tokenize(
                        details, TokenizeCallback(tokenizer, resultCallback, fromAppSwitch != 0),
                    )
                } catch (e: UserCanceledException) {
                    // A cancel always records the browser-login cancel. It also records the
                    // app-switch cancel only when a switch time was present.
                    val canceled = CanceledResult.instance
                    analytics.sendEvent("paypal:tokenize:browser-login:canceled", tokenizer.analyticsParams())
                    if (i == 0) {
                        analytics.sendEvent("paypal:tokenize:app-switch:canceled", tokenizer.analyticsParams())
                    }
                    resultCallback.a.invoke(canceled)
                } catch (e: JSONException) {
                    // JSON errors and parse errors map to the same failure result, tagged with the
                    // app-switch flag.
                    tokenizer.notifyFailure(resultCallback, ReturnFailure(), fromAppSwitch != 0)
                } catch (e: ReturnParseException) {
                    tokenizer.notifyFailure(resultCallback, ReturnFailure(), fromAppSwitch != 0)
                }
                Unit
            }
            // The register screen body lives in registerEntryContent.
            26 -> registerEntryContent(p1, p2)
            0 -> {
                val controller = captured as ReaderController
                val url = p1 as PageUrl
                val html = p2 as String
                // A loaded page is handled only while the controller is live and still among the
                // pager's displayed pages; otherwise the html is dropped.
                if (!controller.released) {
                    val pager = controller.pager
                    if (pager.getDisplayedPages().contains(controller)) {
                        val listener = pager.pageListener
                        val host = listener.host
                        CoroutineLaunching.launch(
                            host.scope, null, null, SuspendTask(host, url, html, listener.resource, null, 10), 3,
                        )
                    }
                }
                Unit
            }
            1 -> {
                val host = captured as ReaderComposeHost
                val publicationState = host.publicationState
                val composer = p1 as UiComposerImpl
                val changedFlags = p2 as Int
                val empty = SlotMarkers.empty
                val shouldRender = (changedFlags and 3) != 2
                if (composer.shouldExecute(changedFlags and 1, shouldRender)) {
                    val firstChanged = composer.changedInstance(host)
                    var firstEffect = composer.rememberedValue()
                    if (firstChanged || firstEffect === empty) {
                        firstEffect = ReaderHostEffect(host, null, 1)
                        composer.updateRememberedValue(firstEffect)
                    }
                    // Both effects are keyed on publicationState and restart when it changes.
                    // Their objects are rebuilt when the host instance changes.
                    ComposeCalls.launchedEffect(composer, publicationState, firstEffect as Function2<Any?, Any?, Any?>)
                    val secondChanged = composer.changedInstance(host)
                    var secondEffect = composer.rememberedValue()
                    if (secondChanged || secondEffect === empty) {
                        secondEffect = ReaderHostEffect(host, null, 2)
                        composer.updateRememberedValue(secondEffect)
                    }
                    ComposeCalls.launchedEffect(composer, publicationState, secondEffect as Function2<Any?, Any?, Any?>)
                    val contentState = host.publicationState
                    val settingsState = host.settingsState
                    val scrollEnabled = host.scrollEnabled
                    val fillModifier = androidx.compose.foundation.layout.b_2.c
                    val eventHandler = host.eventHandler
                    val stateHandler = host.stateHandler
                    val navigationHandler = host.navigationHandler
                    val actionModeCallback = host.actionModeCallback
                    val recorder = host.scrollOffsetRecorder
                    val recorderChanged = composer.changedInstance(recorder)
                    var recordReference = composer.rememberedValue()
                    // The record reference is rebuilt only when a different recorder instance is
                    // supplied.
                    if (recorderChanged || recordReference === empty) {
                        recordReference = UnaryFunctionReference(
                            1, recorder, ScrollOffsetRecorder::class.java, "record",
                            "record(Lcom/pelnetec/talnenia/ui/reader/readium/ReaderScrollOffsetRepair;)V", 0, 19,
                        )
                        composer.updateRememberedValue(recordReference)
                    }
                    val onRecord = recordReference as Function1<Any?, Unit>
                    ReaderComposables.readerContent(
                        contentState, settingsState, scrollEnabled, fillModifier, null, eventHandler, stateHandler,
                        navigationHandler, actionModeCallback, onRecord, composer, 3136,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            2 -> {
                val node = captured as ScrollableNode
                val x = p1 as Float
                val y = p2 as Float
                CoroutineLaunching.launch(node.nodeScope(), null, null, ScrollByTask(node, x, y, null, 0), 3)
                // True is returned at once; the scroll itself runs later in the node's scope.
                true
            }
            3 -> {
                val webView: R2BasicWebView = captured as R2WebView
                val point = p2 as PointF
                val listener = webView.listener
                // p1 is unused. Without a listener, the tap is ignored.
                if (listener != null) {
                    (listener as ReaderWebViewListener).handleTap(point)
                }
                Unit
            }
            4 -> {
                val model = captured as ScreenModel
                val composer = p1 as UiComposer
                // p2 is ignored; the changed flags are rebuilt from 1 instead of passed through.
                ScreenContent.render(model, composer, ComposeCalls.updateChangedFlags(1))
                Unit
            }
            5 -> {
                val predicate = captured as RectPredicate
                val first = RectConversions.toAreaRect(p1 as RectF)
                val second = RectConversions.toAreaRect(p2 as RectF)
                val matches: Boolean
                when (predicate.mode) {
                    // Mode 15 requires the two areas to overlap. Any other mode requires the first
                    // area's center to lie inside the second.
                    15 -> matches = first.overlaps(second)
                    else -> matches = second.contains(first.center())
                }
                matches
            }
            6 -> {
                val tracker = captured as RememberTracker
                // These checks are independent, so a value of several kinds is handled by each
                // matching branch.
                if (p2 is ReusableNodeCallback) {
                    var releasing = tracker.releasingCallbacks as FlatMutableSet?
                    if (releasing == null) {
                        releasing = FlatMutableSet()
                        tracker.releasingCallbacks = releasing
                    }
                    // The callback is added to both the releasing set and the callback list.
                    releasing.addElement(p2)
                    (tracker.callbackList as CallbackVector).append(p2)
                }
                if (p2 is RememberedHolder) {
                    tracker.recordRemembered(p2)
                }
                if (p2 is ReleasableScope) {
                    p2.release()
                }
                Unit
            }
            7 -> {
                val coordinator = captured as RecompositionCoordinator
                val changed = p1 as Set<*>
                // The state check, the pending additions and taking the continuation happen under
                // one lock, so a concurrent change can't slip between them.
                synchronized(coordinator.stateLock) {
                    // Changes are queued only while the coordinator is at Idle or a later state.
                    // Below that, nothing is recorded and no continuation is resumed.
                    if ((coordinator.runState.value as CoordinatorState).compareTo(CoordinatorState.Idle) >= 0) {
                        val pending = coordinator.pendingChanges
                        if (changed is ObservedSetWrapper) {
                            val backing = changed.backingSet
                            val elements = backing.elements
                            val metadata = backing.metadata
                            // The final metadata word is never scanned. With fewer than two words
                            // there is nothing to visit and no element is added.
                            val lastIndex = metadata.size - 2
                            if (lastIndex >= 0) {
                                var groupIndex = 0
                                // Each metadata word holds eight slot bytes; a byte below 0x80 marks a filled slot.
                                while (true) {
                                    var slots = metadata[groupIndex]
                                    // The test equals the full mask only when every byte of the
                                    // word has its high bit set and its low bit clear, so a word
                                    // with no filled slot is skipped whole. Shifting left by 7
                                    // moves each byte's bit 0 into that byte's bit 7, and the mask
                                    // keeps only those high bits.
                                    if (((slots.inv() shl 7) and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                        // This yields 7 slots when groupIndex equals lastIndex and
                                        // 8 otherwise. For lastIndex = 2 and groupIndex = 2,
                                        // (0).inv() is -1, ushr 31 gives 1, so 7 slots; for
                                        // groupIndex = 1, (-1).inv() is 0, so 8 slots.
                                        val slotCount = 8 - ((groupIndex - lastIndex).inv() ushr 31)
                                        for (slot in 0 until slotCount) {
                                            if ((slots and 0xffL) < 128L) {
                                                // Each word covers eight consecutive elements, so
                                                // group 2, slot 3 reads element 19.
                                                val element = elements[(groupIndex shl 3) + slot]
                                                // A TrackedState is queued only if it was read in
                                                // context 1. Any other element is always queued.
                                                if (element !is TrackedState || element.isReadIn(1)) {
                                                    pending.add(element)
                                                }
                                            }
                                            // Moves the next slot's byte into the low eight bits.
                                            // Sign bits shifted in from the top don't matter,
                                            // because only the low byte is tested.
                                            slots = slots shr 8
                                        }
                                        // Only the last word yields a count other than 8, so this
                                        // ends the scan after it.
                                        if (slotCount != 8) {
                                            break
                                        }
                                    }
                                    if (groupIndex == lastIndex) {
                                        break
                                    }
                                    groupIndex++
                                }
                            }
                        } else {
                            for (element in changed) {
                                if (element is TrackedState && !element.isReadIn(1)) {
                                    continue
                                }
                                pending.add(element)
                            }
                        }
                        // The continuation is taken even when no element was added, so a set with
                        // nothing relevant still wakes the waiter.
                        result = coordinator.takeContinuation()
                    }
                }
                // The continuation is resumed after the lock is released, so whatever it runs
                // never executes while stateLock is held.
                if (result != null) {
                    (result as PendingContinuation).resumeWith(Result.success(Unit))
                }
                Unit
            }
            8 -> {
                val observer: ObserverBase = captured as SnapshotObserver
                val changed = p1 as Set<*>
                if (changed is ObservedSetWrapper) {
                    val backing = changed.backingSet
                    val elements = backing.elements
                    val metadata = backing.metadata
                    val lastIndex = metadata.size - 2
                    if (lastIndex >= 0) {
                        var groupIndex = 0
                        while (true) {
                            var slots = metadata[groupIndex]
                            // This uses the same word scan as the coordinator case, but it stops
                            // at the first qualifying element.
                            if (((slots.inv() shl 7) and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                val slotCount = 8 - ((groupIndex - lastIndex).inv() ushr 31)
                                for (slot in 0 until slotCount) {
                                    if ((slots and 0xffL) < 128L) {
                                        val element = elements[(groupIndex shl 3) + slot]
                                        // One qualifying element is enough to notify, and the
                                        // whole set is passed rather than the element. A
                                        // TrackedState qualifies only if read in context 4.
                                        if (element !is TrackedState || element.isReadIn(4)) {
                                            observer.onChanged(changed)
                                            return Unit
                                        }
                                    }
                                    slots = slots shr 8
                                }
                                if (slotCount != 8) {
                                    break
                                }
                            }
                            if (groupIndex == lastIndex) {
                                break
                            }
                            groupIndex++
                        }
                    }
                    // If no element qualified, the observer is not notified.
                    return Unit
                }
                val iterable = changed as Iterable<*>
                // An empty collection returns without notifying.
                if (iterable is Collection<*> && iterable.isEmpty()) {
                    return Unit
                }
                val iterator = iterable.iterator()
                while (true) {
                    if (iterator.hasNext()) {
                        val element = iterator.next()
                        // TrackedStates not read in context 4 are skipped. The first element of
                        // any other kind ends the search and leads to the notification below.
                        if (element is TrackedState && !element.isReadIn(4)) {
                            continue
                        }
                        break
                    }
                    // The iterator ran out without a qualifying element, so the observer is not
                    // notified.
                    return Unit
                }
                observer.onChanged(changed)
                Unit
            }
            9 -> {
                val onValue = captured as Function1<Any?, Any?>
                // p2 is ignored, and the callback's own result is discarded in favour of Unit.
                onValue.invoke(p1)
                Unit
            }
            10 -> {
                val panel = captured as SettingsPanelState
                val composer = p1 as UiComposerImpl
                val changedFlags = p2 as Int
                val empty = SlotMarkers.empty
                // i is still 0 here, so this is 1 or 0 depending only on the low two bits.
                val shouldRender = if ((changedFlags and 3) != 2) 1 else i
                val skipFlag = changedFlags and 1
                if (composer.shouldExecute(skipFlag, shouldRender != 0)) {
                    val uiState = ComposeCalls.collectAsState(PanelStateHolder.uiState, composer).value as PanelUiState?
                    val enabled = panel.enabledState.value as Boolean
                    val checked = panel.checkedState.value as Boolean
                    val count = (panel.countState.value as Number).toInt()
                    val label = panel.labelState.value as String?
                    val index = (panel.indexState.value as Number).toInt()
                    val primaryAction = panel.primaryAction
                    val secondaryAction = panel.secondaryAction
                    val tertiaryAction = panel.tertiaryAction
                    val actionChanged = composer.changedInstance(panel)
                    var action = composer.rememberedValue()
                    if (actionChanged || action === empty) {
                        action = PanelAction(3, panel)
                        composer.updateRememberedValue(action)
                    }
                    val onAction = action as Function0<Unit>
                    val callbackChanged = composer.changedInstance(panel)
                    var callback = composer.rememberedValue()
                    if (callbackChanged || callback === empty) {
                        callback = MergedCallback(10, panel)
                        composer.updateRememberedValue(callback)
                    }
                    io.sentry.config.ValueBase.d(
                        uiState, enabled, checked, count, label, index, primaryAction, secondaryAction,
                        tertiaryAction, onAction, callback as Function1<Any?, Unit>, composer, 0,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            11 -> {
                val screen = captured as SettingsPanelScreen
                val composer = p1 as UiComposerImpl
                val changedFlags = p2 as Int
                val shouldRender = (changedFlags and 3) != 2
                if (composer.shouldExecute(changedFlags and 1, shouldRender)) {
                    val uiState = ComposeCalls.collectAsState(PanelStateHolder.uiState, composer)
                    val toggled = screen.toggleState.value as Boolean
                    // i becomes 1 only when the panel state is both active and ready.
                    if ((uiState.value as PanelUiState).isActive && (uiState.value as PanelUiState).isReady) {
                        i = 1
                    }
                    // The side effect is rebuilt when the screen instance or the active-and-ready
                    // flag changes.
                    val effectChanged = composer.changedInstance(screen) or composer.changed(i != 0)
                    var effect = composer.rememberedValue()
                    if (effectChanged || effect === SlotMarkers.empty) {
                        effect = PanelSideEffect(screen, i != 0)
                        composer.updateRememberedValue(effect)
                    }
                    // A side effect runs after each composition that reaches this call, not only
                    // when the effect is rebuilt.
                    ComposeCalls.sideEffect(effect as Function0<Unit>, composer)
                    PanelScaffold.render(
                        ComposableLambdas.rememberLambda(
                            349849582,
                            com.stripe.android.paymentsheet.addresselement.o_2(toggled, screen, uiState, 5),
                            composer,
                        ),
                        composer,
                        6,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            15 -> {
                val alignment = captured as AxisAlignment
                val size = p1 as PackedSize
                // The upper 32 bits are always zero. The lower 32 bits hold the aligned value
                // computed against the size's lower 32 bits. The mask keeps a negative result from
                // filling the upper half with sign bits, so align returning -3 stores
                // 0x00000000FFFFFFFD.
                val packed = (0L shl 32) or
                    (alignment.align(0, (size.packedValue and 0xffffffffL).toInt()).toLong() and 0xffffffffL)
                PackedOffset(packed)
            }
            16 -> {
                val alignment = captured as PlaneAlignment
                val size = p1 as PackedSize
                val direction = p2 as DirectionMode
                // The offset is computed from origin 0 and depends on the layout direction in p2.
                val packed = alignment.align(0L, size.packedValue, direction)
                PackedOffset(packed)
            }
            17 -> CountryUtils.a(captured as Collator, p1 as Country, p2 as Country)
            18 -> {
                val registry = captured as ListenerRegistry
                val enabled = p2 as Boolean
                for (listener in registry.listeners as Set<FlagListener>) {
                    // A key absent from the store counts as false.
                    val current = listener.flagStore.values.get(p1) == true
                    // The new value is enabled XOR current. Passing true flips every listener's
                    // flag (true becomes false); passing false leaves each flag as it is.
                    listener.flagStore.setFlag(p1, enabled != current)
                }
                Unit
            }
            19 -> CustomerSheetUtilsKt.b(captured as PaymentMethod, p1 as PaymentMethod, p2 as PaymentMethod)
            20 -> {
                val delimiters = captured as CharArray
                val sequence = p1 as CharSequence
                val startIndex = p2 as Int
                // The match is case-sensitive and starts at startIndex.
                val index = sequence.indexOfAny(delimiters, startIndex, false)
                if (index >= 0) {
                    // A single character always matches with length 1. For ',' at 7, the result is
                    // (7, 1). Without a match, null is returned.
                    result = Pair(index, 1)
                }
                result
            }
            21 -> {
                val delimiters = captured as List<*>
                val sequence = p1 as CharSequence
                val startIndex = p2 as Int
                val match: Pair<Int, String>? = run {
                    // A single delimiter takes the plain indexOf path. An empty list scans every
                    // position without a match and returns null.
                    if (delimiters.size == 1) {
                        val delimiter = delimiters.single() as String
                        val index = sequence.indexOf(delimiter, startIndex, false)
                        if (index >= 0) Pair(index, delimiter) else null
                    } else {
                        // A negative startIndex is treated as 0, because i starts at 0.
                        i = if (startIndex >= 0) startIndex else i
                        // The range includes sequence.length itself, so the position just past the
                        // end is also tried. If startIndex is beyond the length, the range is
                        // empty and the result is null.
                        val indices: IntProgression = IntRange(i, sequence.length)
                        val step = indices.step
                        val last = indices.last
                        if (sequence is String) {
                            // For an empty or reversed range, both branches return null without
                            // scanning.
                            if (step > 0 && i <= last || step < 0 && last <= i) {
                                while (true) {
                                    val iterator = delimiters.iterator()
                                    var candidate: Any?
                                    do {
                                        if (!iterator.hasNext()) {
                                            candidate = null
                                            break
                                        }
                                        candidate = iterator.next()
                                        val delimiter = candidate as String
                                    } while (!delimiter.regionMatches(0, sequence, i, delimiter.length, false))
                                    val found = candidate as String?
                                    if (found != null) {
                                        // The earliest position wins over list order. A later
                                        // delimiter matching at an earlier index is found before
                                        // an earlier delimiter matching further on.
                                        return@run Pair(i, found)
                                    }
                                    if (i == last) {
                                        break
                                    }
                                    i += step
                                }
                                null
                            } else {
                                null
                            }
                        } else if (step > 0 && i <= last || step < 0 && last <= i) {
                            while (true) {
                                val iterator = delimiters.iterator()
                                var candidate: Any?
                                do {
                                    if (!iterator.hasNext()) {
                                        candidate = null
                                        break
                                    }
                                    candidate = iterator.next()
                                    val delimiter = candidate as String
                                } while (!delimiter.regionMatches(0, sequence, i, delimiter.length, false))
                                val found = candidate as String?
                                if (found != null) {
                                    return@run Pair(i, found)
                                }
                                if (i == last) {
                                    break
                                }
                                i += step
                            }
                            null
                        } else {
                            null
                        }
                    }
                }
                // A match becomes (index, delimiter length). For "ab" found at 4, the result is
                // (4, 2). Without a match, the result stays null.
                if (match != null) {
                    val first = match.first
                    val length = match.second.length
                    result = Pair(first, length)
                }
                result
            }
            22 -> {
                val activity = captured as LoginEntryActivity
                val composer = p1 as UiComposerImpl
                val changedFlags = p2 as Int
                val empty = SlotMarkers.empty
                val shouldRender = (changedFlags and 3) != 2
                val skipFlag = changedFlags and 1
                if (composer.shouldExecute(skipFlag, shouldRender)) {
                    val rootModifier = ModifierRoot.instance
                    val measurePolicy = ColumnLayouts.measurePolicy(Arrangements.top, Alignments.start, composer, 0)
                    val keyHash = composer.compoundKeyHash.hashCode()
                    val locals = composer.currentCompositionLocalMap()
                    val modifier = ModifierMaterializer.materialize(composer, rootModifier)
                    val factory = NodeOps.factory
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    ComposeCalls.updateNode(composer, measurePolicy, NodeOps.setMeasurePolicy)
                    ComposeCalls.updateNode(composer, locals, NodeOps.setResolvedLocals)
                    ComposeCalls.updateKeyHash(composer, keyHash, NodeOps.setCompositeKeyHash)
                    ComposeCalls.runNodeCallback(composer, NodeOps.applyOnDeactivated)
                    ComposeCalls.updateNode(composer, modifier, NodeOps.setModifier)
                    val error = activity.viewModel().error.value as Throwable?
                    val loading = (activity.viewModel().loading.value as Boolean) &&
                        !(activity.viewModel().loaded.value as Boolean)
                    val reloadChanged = composer.changedInstance(activity)
                    var reload = composer.rememberedValue()
                    if (reloadChanged || reload === empty) {
                        val reference = BoundFunctionReference(
                            0, activity, LoginEntryActivity::class.java, "reloadEntry", "reloadEntry()V", 0, 26,
                        )
                        composer.updateRememberedValue(reference)
                        reload = reference
                    }
                    AuthStatusViews.statusOverlay(error, loading, reload as Function0<Unit>, composer, 0)
                    val state = activity.viewModel().state()
                    val taskRoot = activity.isTaskRoot
                    val fromPeer = activity.intent.getBooleanExtra("authSwitchFromPeer", false)
                    // i is still 0 here, so without the peer condition back navigation is false.
                    val options = AuthNavigationOptions(if (fromPeer && !taskRoot) true else i != 0, !fromPeer)
                    val firstChanged = composer.changedInstance(activity)
                    var firstAction = composer.rememberedValue()
                    if (firstChanged || firstAction === empty) {
                        firstAction = LoginEntryAction(activity, 3)
                        composer.updateRememberedValue(firstAction)
                    }
                    val onFirst = firstAction as Function0<Unit>
                    val secondChanged = composer.changedInstance(activity)
                    var secondAction = composer.rememberedValue()
                    if (secondChanged || secondAction === empty) {
                        secondAction = LoginEntryAction(activity, 4)
                        composer.updateRememberedValue(secondAction)
                    }
                    val onSecond = secondAction as Function0<Unit>
                    val firstValueChanged = composer.changedInstance(activity)
                    var firstValueAction = composer.rememberedValue()
                    if (firstValueChanged || firstValueAction === empty) {
                        firstValueAction = LoginEntryValueAction(activity, 2)
                        composer.updateRememberedValue(firstValueAction)
                    }
                    val onFirstValue = firstValueAction as Function1<Any?, Unit>
                    val viewModel = activity.viewModel()
                    val toggleChanged = composer.changedInstance(viewModel)
                    // This callback is keyed on the view model rather than the activity, so it is
                    // rebuilt only when viewModel() returns a different instance.
                    var toggle = composer.rememberedValue()
                    if (toggleChanged || toggle === empty) {
                        toggle = BoundFunctionReference(
                            0, viewModel, LoginEntryViewModel::class.java, "toggleManaging", "toggleManaging()V", 0, 27,
                        )
                        composer.updateRememberedValue(toggle)
                    }
                    val onToggle = toggle as Function0<Unit>
                    val secondValueChanged = composer.changedInstance(activity)
                    var secondValueAction = composer.rememberedValue()
                    if (secondValueChanged || secondValueAction === empty) {
                        secondValueAction = LoginEntryValueAction(activity, 3)
                        composer.updateRememberedValue(secondValueAction)
                    }
                    val onSecondValue = secondValueAction as Function1<Any?, Unit>
                    val thirdChanged = composer.changedInstance(activity)
                    var thirdAction = composer.rememberedValue()
                    if (thirdChanged || thirdAction === empty) {
                        thirdAction = LoginEntryAction(activity, 5)
                        composer.updateRememberedValue(thirdAction)
                    }
                    val onThird = thirdAction as Function0<Unit>
                    val fourthChanged = composer.changedInstance(activity)
                    var fourthAction = composer.rememberedValue()
                    if (fourthChanged || fourthAction === empty) {
                        fourthAction = LoginEntryAction(activity, 6)
                        composer.updateRememberedValue(fourthAction)
                    }
                    LoginEntryScreen.screen(
                        state, options, onFirst, onSecond, onFirstValue, onToggle, onSecondValue, onThird,
                        fourthAction as Function0<Unit>, null, composer, 0,
                    )
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            23 -> {
                val item = captured as LoginEntryItem
                val composer = p1 as UiComposer
                LoginEntryScreen.item(item, composer, ComposeCalls.updateChangedFlags(1))
                Unit
            }
            24 -> {
                val collator = captured as RuleBasedCollator
                val first = p1 as SortableEntry
                val second = p2 as SortableEntry
                val compare = collator.compare(first.sortKey, second.sortKey)
                // Entries that collate equal are ordered by tieBreaker, so distinct entries with
                // the same sort key still get a fixed order.
                if (compare == 0) first.tieBreaker.compareTo(second.tieBreaker) else compare
            }
            25 -> {
                val owner = captured as StateOwner
                val state = p1 as ViewState
                // p2 is unused; the new state replaces whatever the owner's store held.
                val store = owner.stateStore()
                store.update(state)
                Unit
            }
            27 -> {
                val activity = captured as QrLoginActivity
                val composer = p1 as UiComposerImpl
                val changedFlags = p2 as Int
                val empty = SlotMarkers.empty
                val shouldRender = (changedFlags and 3) != 2
                val skipFlag = changedFlags and 1
                if (composer.shouldExecute(skipFlag, shouldRender)) {
                    val uiState = activity.viewModel().uiState.value as QrLoginUiState?
                    val scanning = activity.scanningState.value as Boolean
                    val processing = activity.processingState.value as Boolean
                    val featureEnabled = FeatureFlags.enabled()
                    val finishChanged = composer.changedInstance(activity)
                    var finishReference = composer.rememberedValue()
                    if (finishChanged || finishReference === empty) {
                        val reference = ActivityFunctionReference(
                            0, activity, QrLoginActivity::class.java, "finish", "finish()V", 0, 10,
                        )
                        composer.updateRememberedValue(reference)
                        finishReference = reference
                    }
                    val onFinish = finishReference as Function0<Unit>
                    val retryChanged = composer.changedInstance(activity)
                    var retryReference = composer.rememberedValue()
                    if (retryChanged || retryReference === empty) {
                        val reference = ActivityFunctionReference(
                            0, activity, QrLoginActivity::class.java, "retry", "retry()V", 0, 11,
                        )
                        composer.updateRememberedValue(reference)
                        retryReference = reference
                    }
                    val onRetry = retryReference as Function0<Unit>
                    val confirmChanged = composer.changedInstance(activity)
                    var confirmReference = composer.rememberedValue()
                    if (confirmChanged || confirmReference === empty) {
                        val reference = ActivityFunctionReference(
                            0, activity, QrLoginActivity::class.java, "confirm", "confirm()V", 0, 12,
                        )
                        composer.updateRememberedValue(reference)
                        confirmReference = reference
                    }
                    val onConfirm = confirmReference as Function0<Unit>
                    val torchChanged = composer.changedInstance(activity)
                    var torchReference = composer.rememberedValue()
                    if (torchChanged || torchReference === empty) {
                        val reference = ActivityFunctionReference(
                            0, activity, QrLoginActivity::class.java, "toggleTorch", "toggleTorch()V", 0, 13,
                        )
                        composer.updateRememberedValue(reference)
                        torchReference = reference
                    }
                    val onToggleTorch = torchReference as Function0<Unit>
                    val valueChanged = composer.changedInstance(activity)
                    var valueAction = composer.rememberedValue()
                    if (valueChanged || valueAction === empty) {
                        valueAction = QrLoginValueAction(activity, 0)
                        composer.updateRememberedValue(valueAction)
                    }
                    val onValue = valueAction as Function1<Any?, Unit>
                    // This callback has no key, so it is created once and kept for the life of
                    // this slot.
                    var pairCallback = composer.rememberedValue()
                    if (pairCallback === empty) {
                        pairCallback = DefaultPairCallback(25)
                        composer.updateRememberedValue(pairCallback)
                    }
                    val onPair = pairCallback as Function2<Any?, Any?, Any?>
                    QrLoginScreen.screen(
                        uiState, scanning, processing, featureEnabled,
                        QrLoginCallbacks(onFinish, onRetry, onConfirm, onToggleTorch, onValue, onPair), composer, 0,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            28 -> {
                val model = captured as SectionModel
                val composer = p1 as UiComposer
                SectionPanel.render(model, composer, ComposeCalls.updateChangedFlags(1))
                Unit
            }
            else -> {
                val pill = captured as SearchPillView
                val composer = p1 as UiComposer
                pill.renderContent(composer, ComposeCalls.updateChangedFlags(1))
                Unit
            }
        }
    }
}
