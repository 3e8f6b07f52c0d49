package com.pelnetec.talnenia.ui.reader.readium

import analytics.AnalyticsRecorder
import analytics.UserCanceledException
import android.net.Uri
import apigateway.ApiGateway
import appsupport.ActivityFunctionReference
import authstatus.AuthNavigationOptions
import authstatus.AuthStatusViews
import com.pelnetec.talnenia.ui.account.registerentry.RegisterEntryActivity
import com.pelnetec.talnenia.ui.compose.widgets.SearchPillView
import composeruntime.ComposeCalls
import composeruntime.SlotMarkers
import composeruntime.UiComposerImpl
import jsonutil.JsonReader
import layoutpolicies.Arrangements
import layoutpolicies.ColumnLayouts
import librarypanels.DetailPanelAction
import librarypanels.DetailPanelState
import librarypanels.ListPanelAction
import librarypanels.ListPanelState
import listpanels.ListPanel
import org.json.JSONException
import org.json.JSONObject
import panelviews.DetailPanel
import paypalflow.PayPalTokenizer
import paypalmodels.AccountDetails
import paypalmodels.BrowserReturnResult
import paypalmodels.CanceledResult
import paypalmodels.PaymentIntentKind
import paypalmodels.ReturnFailure
import paypalmodels.ReturnParseException
import paypalmodels.TokenizeCallback
import registereffects.EmptyEntriesEffect
import app.register.RegisterEntryAction
import app.register.RegisterEntryScreen
import uimodifiers.Alignments
import uimodifiers.ModifierMaterializer
import uimodifiers.ModifierRoot
import uinodes.NodeOps
import unitsize.PackedOffset

/**
 * Runs one of several two-argument lambda bodies, selected by [caseIndex], on the [captured] value.
 */
@Suppress("UNCHECKED_CAST")
class DispatchLambda(
    @JvmField val caseIndex: Int,
    @JvmField val captured: Any?,
) : Function2<Any?, Any?, Any?> {

    /**
     * The middle argument is ignored. captured comes first here but second in the primary
     * constructor.
     */
    constructor(captured: Any?, unusedFlag: Int, caseIndex: Int) : this(caseIndex, captured)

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

    /**
     * Dispatches on caseIndex. Most cases return Unit; case 2 returns true; case 5 returns a
     * Boolean; cases 15 and 16 return a PackedOffset; cases 17, 19 and 24 return whatever their
     * comparison call returns; cases 20 and 21 return an (index, length) pair or null. Any index
     * not listed, including negatives, falls to the last branch and expects a SearchPillView.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        var result: Any? = null
        var i = 0
        return when (caseIndex) {
            12 -> {
                val panel = captured as ListPanelState
                val composer = p1 as UiComposerImpl
                val changedFlags = p2 as Int
                val empty = SlotMarkers.empty
                val shouldRender = (changedFlags and 3) != 2
                if (composer.shouldExecute(changedFlags and 1, shouldRender)) {
                    val items = panel.items
                    val loading = panel.loading
                    val firstChanged = composer.changedInstance(panel)
                    var firstAction = composer.rememberedValue()
                    if (firstChanged || firstAction === empty) {
                        firstAction = ListPanelAction(panel, 0)
                        composer.updateRememberedValue(firstAction)
                    }
                    val onFirst = firstAction as Function0<Unit>
                    val secondChanged = composer.changedInstance(panel)
                    var secondAction = composer.rememberedValue()
                    if (secondChanged || secondAction === empty) {
                        secondAction = ListPanelAction(panel, 1)
                        composer.updateRememberedValue(secondAction)
                    }
                    ListPanel.render(items, loading, onFirst, secondAction as Function0<Unit>, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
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
            14 -> {
                val panel = captured as DetailPanelState
                val composer = p1 as UiComposerImpl
                val changedFlags = p2 as Int
                val empty = SlotMarkers.empty
                val shouldRender = (changedFlags and 3) != 2
                if (composer.shouldExecute(changedFlags and 1, shouldRender)) {
                    val detail = panel.detail
                    val options = panel.options
                    val firstChanged = composer.changedInstance(panel)
                    var firstAction = composer.rememberedValue()
                    if (firstChanged || firstAction === empty) {
                        firstAction = DetailPanelAction(panel, 0)
                        composer.updateRememberedValue(firstAction)
                    }
                    val onFirst = firstAction as Function0<Unit>
                    val secondChanged = composer.changedInstance(panel)
                    var secondAction = composer.rememberedValue()
                    if (secondChanged || secondAction === empty) {
                        secondAction = DetailPanelAction(panel, 1)
                        composer.updateRememberedValue(secondAction)
                    }
                    DetailPanel.render(detail, options, onFirst, secondAction as Function0<Unit>, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
            // The register screen body lives in registerEntryContent.
            26 -> registerEntryContent(p1, p2)
            else -> throw IllegalArgumentException("DispatchLambda: unsupported case $caseIndex")
        }
    }
}
