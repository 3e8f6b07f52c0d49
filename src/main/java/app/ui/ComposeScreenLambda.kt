/*
 * Packs many small callbacks into one Function3 class: the kind value chosen at construction picks
 * a branch, the three captured values give that branch its fixed inputs, and the three call
 * arguments give the rest. Most branches are composable bodies that take a scope, a composer and a
 * change bitmask. Each one uses the bitmask and the composer to decide whether to run, then emits
 * layout nodes by setting factory, measure policy, locals, key hash and modifier before closing
 * the node. Other branches forward straight to library composables or a view factory, and a few
 * are handlers that act only when their third argument is 2. Cached objects are kept in composer
 * slots and rebuilt only when an input reports a change or the slot still holds the empty marker.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt

import com.stripe.android.common.taptoadd.ui.SharedElementScope
import com.stripe.android.common.taptoadd.ui.TapToAddLayoutKt
import com.stripe.android.common.taptoadd.ui.TapToAddNavigator
import com.stripe.android.link.ui.LinkButtonKt
import com.stripe.android.link.ui.LinkButtonState
import com.stripe.android.link.ui.LinkContentKt
import com.stripe.android.link.ui.signup.SignUpScreenKt
import com.stripe.android.link.ui.signup.SignUpScreenState
import com.stripe.android.model.LinkBrand
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.ui.PaymentSheetScreenKt
import com.stripe.android.paymentsheet.viewmodels.BaseSheetViewModel
import com.stripe.android.uicore.elements.PhoneNumberController
import com.stripe.android.uicore.elements.TextFieldController
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.user.BookDownloadActivity

import app.alipay.OrderInfo
import app.alipay.OrderPaymentManager
import app.analytics.PaymentOutcome
import app.analytics.PromptAction
import app.analytics.SharedDispatchHolder
import app.appbar.ActionsLambda
import app.callbacks2.ScrollModifiers
import app.callbacks2.SuspendTaskCoroutine
import app.collections.ArrayLists
import app.compat.AndroidUtils
import app.composable.ComposableEvent
import app.composable.ComposableLambdas
import app.constraints.ConstraintValues
import app.core2.FileDownloadDatabase
import app.coroutines.CoroutineLaunch
import app.dispatch2.HostStateCallback
import app.dispatch4.Arrangements
import app.dispatch4.BoxContentScope
import app.dispatch4.BoxPolicies
import app.dispatch4.ColumnContentScope
import app.dispatch4.ConstraintsBoxScope
import app.dispatch4.ModifierHolder
import app.dispatch4.RowPolicies
import app.dispatch4.Spacers
import app.graphics.ColorValue
import app.graphics.GraphicsUtils
import app.pagecontent.ItemsContent
import app.readermodel.ReaderItem
import app.readertask.ReaderTask
import app.resources.StringResources
import app.runtime.ComposeContext
import app.runtime.ComposeContextImpl
import app.runtime.ComposeHelpers
import app.runtime.SlotMarkers
import app.runtime.ViewGroup2
import app.semantics.SemanticsModifiers
import app.semanticsblock.DescriptionSemantics
import app.state.CommonUtils
import app.subcompose.MeasurePolicy
import app.subcompose.SubcomposePolicy
import app.subcompose.SubcomposeState
import app.text2.TextUtils2
import app.tts2.PlayerPalette
import app.tts2.TitleTextContent
import app.tts2.TtsPanelUi
import app.tts2.TtsVoiceGroup
import app.tts2.TwoColumnMeasurePolicy
import app.dispatchers.AppDispatchers
import app.tts4.TtsConfig
import app.uimodifier.Alignments
import app.uimodifier.ModifierMaterializer
import app.uimodifier.ModifierRoot
import app.uinode.NodeSetters
import app.util11.AnimatedFloat
import app.util11.AnimatedFloats
import app.util11.AnimationTween
import app.util11.Easings
import app.visibility.VisibilityScope

import kotlin.jvm.internal.Ref

/**
 * Each instance captures three values plus a kind code and is invoked with three more arguments.
 * How captured1..captured3 and p1..p3 are read depends entirely on kind, so a caller must build
 * the instance with values of exactly the types the matching branch casts to.
 */
class ComposeScreenLambda(
    val captured1: Any?,
    val captured2: Any?,
    val captured3: Any?,
    val kind: Int,
) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * Casts the arguments to the types the selected branch expects, and a mismatch throws
     * ClassCastException. Inline branches return Unit. Kinds 2 through 6 return whatever the
     * forwarded call returns.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // Base modifier that kinds 0, 1 and 8 build their modifier chains on.
        val modifierRoot = ModifierRoot.instance
        // Marker that a remembered slot has no value yet. It is compared by identity (===), never
        // by equality.
        val empty = SlotMarkers.empty
        // Any kind outside 0..11, negative values included, falls through to the download-screen
        // branch at the end.
        return when (kind) {
            0 -> {
                // A null icon selects the inset spacer instead of an icon row, so only this
                // captured value may be null.
                val navigationIcon = captured1 as Function2<Any?, Any?, Any?>?
                val title = captured2 as Function2<Any?, Any?, Any?>
                val actions = captured3 as Function3<Any?, Any?, Any?, Any?>
                val rowScope = p1 as ModifierHolder
                val composerParam = p2 as ComposeContext
                var changed = p3 as Int
                val verticalCenter = Alignments.verticalCenter
                // Bits 1..2 (mask 6) describe the row scope. When the caller left them at 0, the
                // composer is asked directly: 4 means changed and 2 means same. For example,
                // changed = 0 with an unchanged scope becomes 2.
                if ((changed and 6) == 0) {
                    changed = changed or if ((composerParam as ComposeContextImpl).changed(rowScope)) 4 else 2
                }
                // Work can be skipped only when the masked bits equal 18 (bit 0 clear, bits 1 and
                // 4 set). With changed = 2 the result is 2, so needsRun is true. With changed = 18
                // from the caller, the scope check above is skipped and needsRun is false.
                val needsRun = (changed and 0x13) != 18
                val composer = composerParam as ComposeContextImpl
                // When shouldExecute returns false, the whole group is skipped with skipToGroupEnd
                // and nothing is emitted.
                if (composer.shouldExecute(changed and 1, needsRun)) {
                    // Navigation icon slot, or an inset when there is none
                    if (navigationIcon == null) {
                        // The inset path and the icon path each open a replace group under a
                        // different key and close it with end(false), so the composer can tell
                        // which shape was emitted.
                        composer.startReplaceGroup(-1394361313)
                        Spacers.spacer(composer, TopBarModifiers.titleInset)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-1394295686)
                        val iconModifier = TopBarModifiers.iconModifier
                        // The icon sits in a row that starts at the leading edge and is vertically
                        // centred. The title row below uses the same layout.
                        val iconRowPolicy = RowPolicies.rowPolicy(Arrangements.start, verticalCenter, composer, 48)
                        val iconKeyHash = composer.compoundKeyHash.hashCode()
                        val iconLocals = composer.currentLocals()
                        val iconNodeModifier = ModifierMaterializer.materialize(composer, iconModifier)
                        val iconFactory = NodeSetters.factory
                        // On first insertion a new node is created from the factory. Otherwise the
                        // existing node is reused and only its setters run again.
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(iconFactory)
                        } else {
                            composer.useNode()
                        }
                        ComposeHelpers.setNodeValue(composer, iconRowPolicy, NodeSetters.measurePolicy)
                        ComposeHelpers.setNodeValue(composer, iconLocals, NodeSetters.locals)
                        val iconKeyHashSetter = NodeSetters.keyHash
                        // The key hash is rewritten only while inserting or when the remembered
                        // hash differs, which avoids a redundant update on each recomposition.
                        if (composer.inserting || composer.rememberedValue() != iconKeyHash) {
                            TextUtils2.applyKeyHash(iconKeyHash, composer, iconKeyHash, iconKeyHashSetter)
                        }
                        ComposeHelpers.setNodeValue(composer, iconNodeModifier, NodeSetters.modifier)
                        val alphaLocal = ContentAlphaLocal.local
                        val iconColor = (composer.consume(ContentColorLocal.local) as ColorValue).packed
                        // The icon gets full alpha 1.0 when the content colour has high contrast
                        // for the palette, and 0.87 otherwise. For example, a light palette with
                        // content luminance 0.8 gives 1.0, while luminance 0.3 gives 0.87. A dark
                        // palette flips the test to luminance below 0.5.
                        ComposeHelpers.provideLocal(
                            alphaLocal.provides(
                                if (if ((composer.consume(ColorsLocal.local) as NetworkType).isLight()) {
                                        GraphicsUtils.luminance(iconColor) > 0.5
                                    } else {
                                        GraphicsUtils.luminance(iconColor) < 0.5
                                    }
                                ) 1.0f else 0.87f,
                            ),
                            navigationIcon,
                            composer,
                            8,
                        )
                        // end(true) closes the icon row node, and end(false) then closes the
                        // replace group opened for this branch.
                        composer.end(true)
                        composer.end(false)
                    }

                    // Title slot
                    val titleModifier = ModifierHolder.weight(
                        rowScope,
                        androidx.compose.foundation.layout.b_2.c(modifierRoot, 1.0f),
                        1.0f,
                    )
                    val titleRowPolicy = RowPolicies.rowPolicy(Arrangements.start, verticalCenter, composer, 48)
                    val titleKeyHash = composer.compoundKeyHash.hashCode()
                    val titleLocals = composer.currentLocals()
                    val titleNodeModifier = ModifierMaterializer.materialize(composer, titleModifier)
                    val titleFactory = NodeSetters.factory
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(titleFactory)
                    } else {
                        composer.useNode()
                    }
                    ComposeHelpers.setNodeValue(composer, titleRowPolicy, NodeSetters.measurePolicy)
                    ComposeHelpers.setNodeValue(composer, titleLocals, NodeSetters.locals)
                    val titleKeyHashSetter = NodeSetters.keyHash
                    if (composer.inserting || composer.rememberedValue() != titleKeyHash) {
                        TextUtils2.applyKeyHash(titleKeyHash, composer, titleKeyHash, titleKeyHashSetter)
                    }
                    ComposeHelpers.setNodeValue(composer, titleNodeModifier, NodeSetters.modifier)
                    // The title lambda runs inside the typography's title style. It is remembered
                    // under a fixed key so the same wrapper object is reused across
                    // recompositions.
                    TextStyleScope.provide(
                        (composer.consume(TypographyLocal.local) as TypographySet).titleStyle,
                        ComposableLambdas.remember(1206983395, DispatchLambda(title, 4, 0.toByte()), composer),
                        composer,
                        48,
                    )
                    // Closes only the title node. The actions are emitted after it, as siblings in
                    // the caller's row.
                    composer.end(true)

                    // Actions slot
                    val actionsAlphaLocal = ContentAlphaLocal.local
                    val actionsColor = (composer.consume(ContentColorLocal.local) as ColorValue).packed
                    // Actions use the same contrast test as the icon but with lower alphas: 0.74
                    // for high contrast and 0.6 otherwise.
                    ComposeHelpers.provideLocal(
                        actionsAlphaLocal.provides(
                            if (if ((composer.consume(ColorsLocal.local) as NetworkType).isLight()) {
                                    GraphicsUtils.luminance(actionsColor) > 0.5
                                } else {
                                    GraphicsUtils.luminance(actionsColor) < 0.5
                                }
                            ) 0.74f else 0.6f,
                        ),
                        ComposableLambdas.remember(-1033635954, ActionsLambda(2, actions), composer),
                        composer,
                        56,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }

            1 -> {
                // The list may contain nulls. Those entries are dropped before they are counted.
                val items = captured1 as ArrayList<Any?>
                val hostState = captured2 as HostState
                val description = captured3 as String
                val content = p1 as Function2<Any?, Any?, Any?>
                val composerParam = p2 as ComposeContext
                var changed = p3 as Int
                if ((changed and 6) == 0) {
                    // Only the content lambda is checked here. The captured list, host state and
                    // description are compared further down, where their cached objects depend on
                    // them.
                    changed = changed or if ((composerParam as ComposeContextImpl).changedInstance(content)) 4 else 2
                }
                val needsRun = (changed and 0x13) != 18
                val composer = composerParam as ComposeContextImpl
                if (composer.shouldExecute(changed and 1, needsRun)) {
                    val size = items.size
                    val presentItems = ArrayList<Any>(size)
                    val count = items.size
                    for (i in 0 until count) {
                        val item = items[i]
                        if (item != null) {
                            presentItems.add(item)
                        }
                    }
                    // A single item shows without delay
                    val delay: Int
                    // The count of non-null items chooses the start delay. For example, [a, null]
                    // leaves one item and a delay of 0, while [a, b] or an empty list leaves 75.
                    if (presentItems.size != 1) {
                        delay = 75
                    } else {
                        delay = 0
                    }
                    val enterEasing = Easings.enterEasing
                    // Alpha runs for 150 units after the delay, with the enter easing. The scale
                    // animation below uses the same duration and delay.
                    val alphaSpec = AnimationTween(150, delay, enterEasing)
                    val callbackChanged = composer.changedInstance(null) or composer.changedInstance(hostState)
                    var callbackSlot = composer.rememberedValue()
                    if (callbackChanged || callbackSlot === empty) {
                        // The completion callback wraps the host state and is rebuilt whenever the
                        // host state instance changes.
                        callbackSlot = HostStateCallback(9, hostState)
                        composer.updateRememberedValue(callbackSlot)
                    }
                    val onAnimationEnd = callbackSlot as Function0<Any?>
                    var alphaSlot = composer.rememberedValue()
                    if (alphaSlot === empty) {
                        // Alpha starts at 0.0, so the box is invisible until the effect animates
                        // it.
                        alphaSlot = AnimatedFloats.create(0.0f)
                        composer.updateRememberedValue(alphaSlot)
                    }
                    val alpha = alphaSlot as AnimatedFloat
                    val alphaKey: Boolean = true
                    val alphaEffectChanged = composer.changedInstance(alpha) or composer.changedBoolean(true) or
                        composer.changedInstance(alphaSpec) or composer.changed(onAnimationEnd)
                    var alphaEffect = composer.rememberedValue()
                    if (alphaEffectChanged || alphaEffect === empty) {
                        // Only the alpha effect receives onAnimationEnd. It is recreated when the
                        // animated value, spec or callback changes.
                        alphaEffect = SuspendTaskCoroutine(alpha, true, alphaSpec, onAnimationEnd, null)
                        composer.updateRememberedValue(alphaEffect)
                    }
                    // The effect is keyed on the constant true, and the remembered effect object
                    // carries the changing inputs.
                    ComposeHelpers.launchEffect(composer, alphaKey, alphaEffect as Function2<Any?, Any?, Any?>)
                    val alphaProgress = alpha.progress
                    val scaleEasing = Easings.scaleEasing
                    val scaleSpec = AnimationTween(150, delay, scaleEasing)
                    var scaleSlot = composer.rememberedValue()
                    if (scaleSlot === empty) {
                        // Scale starts at 0.8 and has no completion callback.
                        scaleSlot = AnimatedFloats.create(0.8f)
                        composer.updateRememberedValue(scaleSlot)
                    }
                    val scale = scaleSlot as AnimatedFloat
                    val scaleKey: Boolean = true
                    val scaleEffectChanged = composer.changedInstance(scale) or composer.changedBoolean(true) or
                        composer.changedInstance(scaleSpec)
                    var scaleEffect = composer.rememberedValue()
                    if (scaleEffectChanged || scaleEffect === empty) {
                        scaleEffect = AnimateToTargetEffect(scale, true, scaleSpec, null, 0)
                        composer.updateRememberedValue(scaleEffect)
                    }
                    ComposeHelpers.launchEffect(composer, scaleKey, scaleEffect as Function2<Any?, Any?, Any?>)
                    val scaleProgress = scale.progress
                    // Both axes read the same animated value, so the scale stays uniform.
                    val scaleX = (scaleProgress.current.value as Number).toFloat()
                    val scaleY = (scaleProgress.current.value as Number).toFloat()
                    val alphaValue = (alphaProgress.current.value as Number).toFloat()
                    // Applies the current scale and alpha as a graphics layer on the root
                    // modifier.
                    val layerModifier = GraphicsUtils.layer(modifierRoot, scaleX, scaleY, alphaValue, 0.0f, null, 131064)
                    val semanticsChanged = composer.changedBoolean(true) or composer.changed(description) or
                        composer.changedInstance(null)
                    var semanticsBlock = composer.rememberedValue()
                    if (semanticsChanged || semanticsBlock === empty) {
                        // The semantics block carries the description and is rebuilt when the
                        // description string changes.
                        semanticsBlock = DescriptionSemantics(true, description)
                        composer.updateRememberedValue(semanticsBlock)
                    }
                    val boxModifier = SemanticsModifiers.semantics(
                        layerModifier,
                        false,
                        semanticsBlock as Function1<Any?, Any?>,
                    )
                    // A top-start aligned box hosts the content.
                    val boxPolicy = BoxPolicies.boxPolicy(Alignments.topStart, false)
                    val keyHash = composer.compoundKeyHash.hashCode()
                    val locals = composer.currentLocals()
                    val nodeModifier = ModifierMaterializer.materialize(composer, boxModifier)
                    val factory = NodeSetters.factory
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    ComposeHelpers.setNodeValue(composer, boxPolicy, NodeSetters.measurePolicy)
                    ComposeHelpers.setNodeValue(composer, locals, NodeSetters.locals)
                    val keyHashSetter = NodeSetters.keyHash
                    if (composer.inserting || composer.rememberedValue() != keyHash) {
                        TextUtils2.applyKeyHash(keyHash, composer, keyHash, keyHashSetter)
                    }
                    ComposeHelpers.setNodeValue(composer, nodeModifier, NodeSetters.modifier)
                    // Only bits 1..3 (mask 0xe) are passed on, so the content lambda receives its
                    // own change state. For example, changed = 4 passes 4.
                    content.invoke(composer, changed and 0xe)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }

            // Kinds 2 to 5 pass the captured values and the scope, composer and bitmask straight
            // through, so the casts must match the target function's parameter order.
            2 -> TapToAddLayoutKt.g(
                captured1 as SharedElementScope,
                captured2 as TapToAddNavigator.Screen,
                captured3 as Function1<Any?, Unit>,
                p1 as BoxContentScope,
                p2 as ComposeContext,
                p3 as Int,
            )

            3 -> LinkButtonKt.k(
                captured1 as LinkButtonState,
                captured2 as PaymentSheet.ButtonThemes.LinkButtonTheme,
                captured3 as LinkBrand,
                p1 as ModifierHolder,
                p2 as ComposeContext,
                p3 as Int,
            )

            4 -> LinkContentKt.q(
                captured1 as Function1<Any?, Unit>,
                captured2 as Function1<Any?, Unit>,
                captured3 as Function1<Any?, Unit>,
                p1 as ColumnContentScope,
                p2 as ComposeContext,
                p3 as Int,
            )

            5 -> SignUpScreenKt.w(
                captured1 as PhoneNumberController,
                captured2 as TextFieldController,
                captured3 as SignUpScreenState,
                p1 as VisibilityScope,
                p2 as ComposeContext,
                p3 as Int,
            )

            // Kind 6 has a view-inflation shape instead of a composable one: an inflater, a parent
            // view group and a Boolean.
            6 -> PaymentSheetScreenKt.s(
                captured1 as Context,
                captured2 as BaseSheetViewModel,
                captured3 as ViewGroup2,
                p1 as LayoutInflater,
                p2 as ViewGroup,
                p3 as Boolean,
            )

            // Arguments p1 and p2 are ignored here. Only the third argument decides whether
            // anything happens.
            7 -> {
                val activity = captured1 as ReadiumReaderActivity
                val item = captured2 as ReaderItem
                val text = captured3 as String
                val which = p3 as Int
                // Any value other than 2 does nothing.
                if (which == 2) {
                    // Runs the reader task with the text, activity and item on the background
                    // dispatcher, in the scope returned by h1_2.f for the activity.
                    CoroutineLaunch.launch(
                        androidx.lifecycle.h1_2.f(activity),
                        AppDispatchers.background,
                        null,
                        ReaderTask(text, activity, item, null, 15),
                        2,
                    )
                }
                Unit
            }

            // Lays out three content lambdas in a vertically scrollable subcompose layout whose
            // column policy depends on the available width.
            8 -> {
                val firstContent = captured1 as ComposableEvent
                val secondContent = captured2 as ComposableEvent
                val thirdContent = captured3 as ComposableEvent
                val scope = p1 as BoxContentScope
                val composerParam = p2 as ComposeContext
                var changed = p3 as Int
                if ((changed and 6) == 0) {
                    changed = changed or if ((composerParam as ComposeContextImpl).changed(scope)) 4 else 2
                }
                val needsRun = (changed and 0x13) != 18
                val composer = composerParam as ComposeContextImpl
                if (composer.shouldExecute(changed and 1, needsRun)) {
                    // The scope must also be a ConstraintsBoxScope, otherwise the cast throws. Its
                    // maximum width feeds the column policy.
                    val maxWidth = ConstraintValues.maxWidth((scope as ConstraintsBoxScope).constraints)
                    // The three contents keep this fixed order in the list that ItemsContent
                    // receives.
                    val contents = ArrayLists.asList(arrayOf<Function2<*, *, *>>(firstContent, secondContent, thirdContent))
                    val modifier = ScrollModifiers.scroll(
                        androidx.compose.foundation.layout.b_2.d(modifierRoot, 1.0f),
                        ScrollModifiers.rememberState(composer),
                        true,
                    )
                    // The column policy is rebuilt only when the width changes. For example, going
                    // from 600 to 720 makes a new TwoColumnMeasurePolicy, and a recomposition at
                    // 720 reuses it.
                    val widthChanged = composer.changedInt(maxWidth)
                    var stateSlot = composer.rememberedValue()
                    if (widthChanged || stateSlot === empty) {
                        stateSlot = TwoColumnMeasurePolicy(maxWidth)
                        composer.updateRememberedValue(stateSlot)
                    }
                    val subcomposeState = stateSlot as SubcomposeState
                    val itemsContent = ItemsContent(4, contents)
                    val contentLambda = ComposableEvent(itemsContent, 1271844412, true)
                    val stateChanged = composer.changed(subcomposeState)
                    var policySlot = composer.rememberedValue()
                    if (stateChanged || policySlot === empty) {
                        // The measure policy wraps the subcompose state, so a new state object
                        // also replaces the policy.
                        policySlot = SubcomposePolicy(subcomposeState)
                        composer.updateRememberedValue(policySlot)
                    }
                    val measurePolicy = policySlot as MeasurePolicy
                    val keyHash = composer.compoundKeyHash.hashCode()
                    val locals = composer.currentLocals()
                    val nodeModifier = ModifierMaterializer.materialize(composer, modifier)
                    val factory = NodeSetters.factory
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    ComposeHelpers.setNodeValue(composer, measurePolicy, NodeSetters.measurePolicy)
                    ComposeHelpers.setNodeValue(composer, locals, NodeSetters.locals)
                    // Unlike the other node setups, this one uses updateKeyHash and also applies
                    // the attach hook before the modifier is set.
                    ComposeHelpers.updateKeyHash(composer, keyHash, NodeSetters.keyHash)
                    ComposeHelpers.applyNodeUpdate(composer, NodeSetters.attachHook)
                    ComposeHelpers.setNodeValue(composer, nodeModifier, NodeSetters.modifier)
                    // The items are emitted inside the subcompose node before it is closed with
                    // end(true).
                    contentLambda.invoke(composer, 0)
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }

            // The scope argument p1 is unused. The composer and bitmask come from p2 and p3.
            9 -> {
                val palette = captured1 as PlayerPalette
                val context = captured2 as Context
                val title = captured3 as String
                val composerParam = p2 as ComposeContext
                val changed = p3 as Int
                // The mask 0x11 has no parameter bits, so skipping needs bit 0 clear and bit 4
                // set. For example, 16 allows a skip and 0 forces a run.
                val needsRun = (changed and 0x11) != 16
                val composer = composerParam as ComposeContextImpl
                if (composer.shouldExecute(changed and 1, needsRun)) {
                    val color = palette.color
                    // A movable group keyed by the palette colour wraps this content, and
                    // end(false) closes it below.
                    composer.startMovableGroup(-1637602585, ColorValue(color))
                    val contextChanged = composer.changed(context)
                    var wrapperSlot = composer.rememberedValue()
                    // The themed wrapper is rebuilt only when the context changes. The light or
                    // dark choice is read at that moment, so a theme switch with the same context
                    // keeps the earlier wrapper.
                    if (contextChanged || wrapperSlot === empty) {
                        // Theme the context to match the reader's light or dark mode
                        val theme = if (TtsConfig.isLightTheme()) {
                            R.style.AppTheme_light
                        } else {
                            R.style.AppTheme_Dark_dark
                        }
                        wrapperSlot = ContextThemeWrapper(context, theme)
                        composer.updateRememberedValue(wrapperSlot)
                    }
                    val wrapper = wrapperSlot as ContextThemeWrapper
                    // The title content composes with the themed wrapper provided through the b
                    // local.
                    ComposeHelpers.provideLocal(
                        AndroidCompositionLocals_androidKt.b.provides(wrapper),
                        ComposableLambdas.remember(-1353771201, TitleTextContent(palette, title, 0, 0.toByte()), composer),
                        composer,
                        56,
                    )
                    composer.end(false)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }

            // The scope argument is unused. It uses the same skip rule as kind 9.
            10 -> {
                val voiceGroup = captured1 as TtsVoiceGroup
                val palette = captured2 as PlayerPalette
                val onMore = captured3 as Function0<Any?>
                val composerParam = p2 as ComposeContext
                val changed = p3 as Int
                val needsRun = (changed and 0x11) != 16
                val composer = composerParam as ComposeContextImpl
                if (composer.shouldExecute(changed and 1, needsRun)) {
                    // Shows the voice section with a localized label, the group's voices, the
                    // palette and the callback for more voices.
                    TtsPanelUi.voiceSection(
                        StringResources.string(composer, R.string.tts_voice_more),
                        voiceGroup.voices,
                        palette,
                        onMore,
                        composer,
                        0,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }

            // All three call arguments are ignored. The handler acts only on the captured manager,
            // order and dialog reference.
            11 -> {
                val paymentManager = captured1 as OrderPaymentManager
                val order = captured2 as OrderInfo
                val dialogRef = captured3 as Ref.ObjectRef<Any?>
                // Nothing happens unless the manager reports that the order can be confirmed.
                if (paymentManager.canConfirm(order)) {
                    val dialog = dialogRef.element
                    if (dialog == null) {
                        // The dialog reference must be filled before this handler runs. An empty
                        // reference throws the same exception as an unset lateinit property.
                        throw UninitializedPropertyAccessException("lateinit property dialog has not been initialized")
                    }
                    // The event is logged only when confirmPayment returns true. A false result
                    // leaves no record.
                    if (paymentManager.confirmPayment(dialog as CommonUtils, order.orderId)) {
                        SharedDispatchHolder.instance.trackEvent(PaymentOutcome.PAYMENT_PENDING, PromptAction.CONFIRM)
                    }
                }
                Unit
            }

            else -> {
                // The download-screen branch handles kind 12 and every other value not matched
                // above.
                val context = captured1 as Context
                val resourceId = captured2 as String
                val onResult = captured3 as Function1<Any?, Any?>
                val which = p3 as Int
                // Only a third argument of 2 opens the download screen. Other values do nothing.
                if (which == 2) {
                    // The result callback is wrapped so that BookDownloadActivity can report back
                    // through its static holder.
                    val callback = FileDownloadDatabase(onResult)
                    val intent = Intent(context, BookDownloadActivity::class.java)
                    intent.putExtra("ResourceId", resourceId)
                    context.startActivity(intent)
                    // Assigned after startActivity returns. A later call overwrites any callback
                    // still stored from an earlier launch.
                    BookDownloadActivity.downloadCallbackHolder = callback
                    // The transition override needs an Activity. When the context is not backed by
                    // one, this step is skipped and the screen still opens.
                    val activity = AndroidUtils.findActivity(context)
                    if (activity != null) {
                        activity.overridePendingTransition(R.anim.anim_normal, R.anim.anim_normal)
                    }
                }
                Unit
            }
        }
    }
}
