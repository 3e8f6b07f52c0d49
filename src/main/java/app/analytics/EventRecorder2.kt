/*
 * Builds one-argument callbacks whose behaviour is picked by an integer kind fixed at
 * construction. Most kinds fill a diagnostics field map with foreground-service, trial,
 * network-check or reader fields. Others install page-scroll semantics actions, register a
 * back-stack listener, configure an HTTP client with logging, JSON, request-defaults and
 * diagnostics plugins, or forward to helpers. Constructor arguments are stored untyped in first
 * and second and cast back in invoke, so each kind must be built with the argument types its
 * branch expects or invoke throws a ClassCastException.
 */
package app.analytics

import adapters.HookAdapter
import android.content.Context
import com.google.android.gms.wallet.button.PayButton
import com.stripe.android.paymentsheet.ui.GooglePayButtonKt
import com.stripe.android.uicore.elements.TextFieldUIKt
import com.stripe.android.uicore.text.HtmlKt
import com.pelnetec.talnenia.ui.reader.readium.DisposableAction
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.ReaderEventFields
import com.pelnetec.talnenia.ui.reader.readium.ReaderSettingsSnapshot
import com.pelnetec.talnenia.ui.reader.readium.ViewportAnchor
import composition.StateCell
import config.ClientEnvironment
import coroutines.TaskScope
import diagnostics.DiagnosticsHook
import foundation.RequestSetup
import http.ClientConfig
import http.ClientLambdas
import logging.LogPlugin
import navigation.NavigationHost
import navlisteners.BackStackListener
import negotiation.ContentPlugin
import network.CheckMode
import network.CheckOutcome
import network.CheckStatus
import pager.PageScrollAction
import pager.PagerController
import plugins.NamedClientPlugin
import publication.LoadedPublication
import requestdefaults.RequestDefaultsPlugin
import semantics.ActionKeys
import semantics.LabeledAction
import semantics.PropertyReceiver
import serialization.JsonSetup
import storage.SessionStore

/**
 * The primary constructor is private. The secondary constructors differ only in parameter order,
 * so call sites can pass flag, first, second and kind in whichever order they hold them.
 */
class EventRecorder2 private constructor(
    private val kind: Int,
    private val flag: Boolean,
    private val first: Any?,
    private val second: Any?,
) : (Any?) -> Any? {

    /**
     * Fixes kind 0, so this form always records a foreground action and reason.
     */
    constructor(action: ForegroundAction, reason: ForegroundReason, flag: Boolean) : this(0, flag, action, reason)

    constructor(first: Any?, flag: Boolean, second: Any?, kind: Int) : this(kind, flag, first, second)

    constructor(flag: Boolean, first: Any?, second: Any?, kind: Int) : this(kind, flag, first, second)

    /**
     * Returns Unit for the map-filling and configuration kinds, the helper's result for kinds 3 to
     * 5, and a DisposableAction for kind 10.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val action = first as ForegroundAction
                val reason = second as ForegroundReason
                val r = p1 as MutableMap<String, Any?>
                r["e_action"] = action.id
                r["e_reason"] = reason.id
                val p = flag
                // The restriction error is added only when flag is set; otherwise no e_error key
                // is written.
                if (p) r["e_error"] = "fgs#restricted"
                return Unit
            }
            1 -> {
                val stage = first as String
                val reason = second as String
                val r = p1 as MutableMap<String, Any?>
                // flag picks the label: true gives "trial" and false gives "full".
                r["e_kind"] = if (flag) "trial" else "full"
                r["e_stage"] = stage
                r["e_reason"] = reason
                return Unit
            }
            2 -> {
                val key = first as CheckOutcome
                val path = second as CheckMode
                val r = p1 as MutableMap<String, Any?>
                // Conditions are checked in order, so a RESTRICTED status wins even when observed
                // is also true. flag yields "failed" only when neither applies, and with all three
                // false the result is "pass".
                val e_result = when {
                    key.status == CheckStatus.RESTRICTED -> "restricted"
                    key.observed -> "observed"
                    flag -> "failed"
                    else -> "pass"
                }
                r["e_result"] = e_result
                // The stage enum's name is lowercased for the event value.
                r["e_stage"] = key.stage.name.lowercase()
                r["b_enforce"] = path == CheckMode.ENFORCE
                // Written only when the outcome carries a value, so null leaves the key absent.
                key.legacyInterceptorFailed?.let { r["b_legacy_interceptor_failed"] = it }
                return Unit
            }
            // Kinds 3 to 5 pass the stored values and the argument straight to the named helpers
            // and return whatever those helpers return.
            3 -> return GooglePayButtonKt.f(flag, first as Int?, second as () -> Unit, p1 as PayButton)
            4 -> return TextFieldUIKt.f(first as Context, flag, second as StateCell, p1 as PropertyReceiver)
            5 -> return HtmlKt.c(flag, first as () -> Unit, second as Context, p1 as List<*>)
            6 -> {
                val setup = first as ReaderSettingsSnapshot
                val activity = second as ReadiumReaderActivity
                val r = p1 as MutableMap<String, Any?>
                // The outline size falls back to 0 when the activity has no publication or its
                // contents have no item list.
                val outlineSize = activity.publication?.let { it.contents.items?.size } ?: 0
                r.putAll(ReaderEventFields.settingsFields(setup, flag, outlineSize))
                return Unit
            }
            7 -> {
                val viewportAnchor = first as ViewportAnchor?
                val activity = second as ReadiumReaderActivity
                val m = p1 as MutableMap<String, Any?>
                // TTS sentence anchoring takes precedence over a viewport anchor, and the locator
                // is the fallback when neither applies.
                m["e_anchor"] = when {
                    flag -> "tts_sentence"
                    viewportAnchor != null -> "viewport_text"
                    else -> "locator"
                }
                m["n_generation"] = activity.navigatorGeneration
                // This path always reports the navigator as not recreated.
                m["b_recreated"] = false
                // -1 is written when there is no viewport anchor.
                m["n_anchor_offset"] = viewportAnchor?.offset ?: -1
                return Unit
            }
            8 -> {
                val setup = first as ReaderSettingsSnapshot
                val payload = second as LoadedPublication
                val r = p1 as MutableMap<String, Any?>
                // Unlike kind 6, the item count is read straight from the loaded payload, with no
                // null fallback.
                r.putAll(ReaderEventFields.settingsFields(setup, flag, payload.contents.items.size))
                return Unit
            }
            9 -> {
                val direction = first as PagerController
                val breakpoint = second as TaskScope
                val receiver = p1 as PropertyReceiver

                // flag chooses the axis. True installs page-up and page-down actions with
                // PageScrollAction codes 0 and 1, and false installs page-left and page-right with
                // codes 2 and 3. All of them share the same controller and scope.
                if (flag) {
                    val firstAction = PageScrollAction(direction, breakpoint, 0)
                    receiver.set(ActionKeys.pageUp, LabeledAction(null, firstAction))
                    val secondAction = PageScrollAction(direction, breakpoint, 1)
                    receiver.set(ActionKeys.pageDown, LabeledAction(null, secondAction))
                } else {
                    val firstAction = PageScrollAction(direction, breakpoint, 2)
                    receiver.set(ActionKeys.pageLeft, LabeledAction(null, firstAction))
                    val secondAction = PageScrollAction(direction, breakpoint, 3)
                    receiver.set(ActionKeys.pageRight, LabeledAction(null, secondAction))
                }
                return Unit
            }
            10 -> {
                val options = first as NavigationHost
                val context = second as List<*>
                // The listener is added to the host's listener list before returning. The returned
                // DisposableAction is built from the same host and listener instances.
                val rows = BackStackListener(flag, context, options)
                options.state.listeners.add(rows)
                return DisposableAction(5, options, rows)
            }
            else -> {
                val trustProvider = first as ClientEnvironment
                val themeProvider = second as SessionStore
                val theme = p1 as ClientConfig
                // The value from p_2 goes into the logging plugin's setup. The same environment is
                // also passed to the request-defaults setup and the diagnostics hook.
                val flagConfig = com.stripe.android.link.ui.inline.p_2(flag, trustProvider, 4)
                // Plugins are installed in this order: logging, content negotiation with JSON,
                // request defaults, then diagnostics.
                theme.install(
                    LogPlugin.key,
                    androidx.fragment.app.r(26, flagConfig)
                )
                theme.install(
                    ContentPlugin.key,
                    JsonSetup(8)
                )
                theme.install(
                    RequestDefaultsPlugin.key,
                    RequestSetup(16, trustProvider, themeProvider)
                )
                val hook = DiagnosticsHook(10, trustProvider)
                val trace = HookAdapter(25, hook)
                // The diagnostics hook is wrapped in an adapter and registered as a plugin named
                // "NetworkDiagnostics" with no extra configuration.
                theme.install(
                    NamedClientPlugin(
                        trace,
                        "NetworkDiagnostics"
                    ),
                    ClientLambdas.noConfig
                )
                return Unit
            }
        }
    }
}
