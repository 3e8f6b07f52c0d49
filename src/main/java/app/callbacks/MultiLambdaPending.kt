package app.callbacks

import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.text.Spannable
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import catalog.CatalogCallbacks
import catalog.CatalogComposables
import catalog.CatalogState
import com.stripe.android.challenge.confirmation.IntentConfirmationChallengeActivity
import com.stripe.android.common.taptoadd.ui.TapToAddLayoutKt
import com.stripe.android.common.taptoadd.ui.TapToAddNavigator
import com.stripe.android.link.ui.signup.SignUpScreenKt
import com.stripe.android.link.ui.signup.SignUpScreenState
import com.stripe.android.link.ui.wallet.IconKt
import com.stripe.android.link.ui.wallet.WalletScreenKt
import com.stripe.android.model.LinkBrand
import com.stripe.android.paymentsheet.DisplayableSavedPaymentMethod
import com.stripe.android.paymentsheet.addresselement.AddressFormController
import com.stripe.android.paymentsheet.addresselement.InputAddressScreenKt
import com.stripe.android.paymentsheet.addresselement.InputAddressViewModel
import com.stripe.android.paymentsheet.paymentdatacollection.bacs.BacsMandateButtonKt
import com.stripe.android.paymentsheet.ui.CardArtImageKt
import com.stripe.android.paymentsheet.verticalmode.ManageScreenUIKt
import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.drm.DrmContentSource
import com.pelnetec.talnenia.ui.InternetSpeedUpActivity
import com.pelnetec.talnenia.ui.SettingActivity
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.ReaderDrmPresentation
import config.ServerConfig
import content.EmbeddedContent
import crypto.CryptoContext
import database.QueriesLambda
import database.SpeedUpServerQueries
import entities.SpeedUpServer
import androidx.compose.runtime.State as a3_2
import jobs.ScopedTask
import licensing.LicenseSource
import logging.Logger
import entity.store.serializers.LicenseType
import noteui.NoteActions
import com.pelnetec.talnenia.entity.NoteEntity
import paging.SnapHelper
import records.LicenseRecord
import repository.DataModule
import screen.Dimens
import screen.EmbeddedViewController
import app.dispatchers.AppDispatchers
import sdk.SdkProvider
import settings.SettingOption
import shared.ContextHolder
import shared.LongArgLambda
import shared.PairLambda
import speedup.ServerAdapter
import storage.KeyValueStore
import tasks.SuspendTask
import timber.log.Timber
import util.AppScope
import util.PathUtils
import views.IndexedFactory
import java.io.File
import java.util.Locale

/** Roles (kinds) of MultiLambda that nothing in the app builds; moved out unchanged: they need Compose, Stripe and
 * Timber/Play internals or classes that exist nowhere. */
private class MultiLambdaPending(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?
) : Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val modifierCompanion = u1.n_2.a
        val empty = g1.n_2.a
        return when (kind) {
            // Kind 13 (moved by H153): built only by com/pelnetec/talnenia/drm/DrmArtifactLookup.kt, which the
            // start does not reach; it needs LicenseSource, CryptoContext, LicenseRecord, PathUtils and
            // DrmContentSource, which exist nowhere.
            13 -> {
                // A null source falls back to `SdkProvider.licenses()`. With either lookup, a
                // missing record or a missing or empty key makes this branch return null.
                val licenseSource = first as LicenseSource?
                val cryptoContext = second as CryptoContext
                val licenseId = p1 as String
                val resource = p2 as String
                val licenseType = p3 as LicenseType
                val record: LicenseRecord? = if (licenseSource != null) {
                    licenseSource.findLicense(resource, licenseType)
                } else {
                    SdkProvider.licenses().queryLicense(resource, licenseType)
                }
                if (record != null) {
                    var key = record.key
                    if (key != null) {
                        // An empty key counts as no key, so no key file or session is built for
                        // it.
                        if (key.length <= 0) {
                            key = null
                        }
                        if (key != null) {
                            // Throws if the app context has not been set.
                            val context = APP.appContext!!
                            val noBackupFilesDir = context.noBackupFilesDir
                            // The key file lives under `noBackupFilesDir` and is named from both
                            // the license id and the key.
                            val keyPath = PathUtils.buildKeyPath(noBackupFilesDir, licenseId, key)
                            val keyFile = File(keyPath)
                            val contentPath = record.contentPath()
                            val contentFile = File(contentPath)
                            val extraPath = record.extraPath()
                            val extraFile = if (extraPath != null) File(extraPath) else null
                            val environment = cryptoContext.environment
                            // `Locale.ROOT` keeps the lowercased type name the same on every
                            // device locale, so a Turkish locale cannot change how "I" is
                            // lowercased.
                            val kindName = licenseType.name.lowercase(Locale.ROOT)
                            val session = environment.openSession(keyFile, licenseId, resource, kindName, true)
                            val release = com.stripe.android.paymentsheet.navigation.a_2(22, licenseSource, key)
                            // This returns from `invoke` directly. The release action captures the
                            // source and key used here.
                            return DrmContentSource(keyFile, contentFile, extraFile, key, session, release)
                        }
                    }
                }
                null
            }

            0 -> {
                val magnifierCenter = first as Function0<*>
                val platformMagnifier = second as Function1<Any?, Any?>
                val composer = p2 as g1.t_2
                p3 as Int
                // Each `Y(...)` with a fixed number is closed by the `q(false)` before the branch
                // returns.
                composer.Y(759876635)
                var targetValue = composer.M()
                if (targetValue === empty) {
                    targetValue = g1.i_2.t(magnifierCenter)
                    composer.j0(targetValue)
                }
                val targetState = targetValue as a3_2<*>
                var animatableValue = composer.M()
                // The animatable starts from the target's offset at first composition and is never
                // rebuilt, even when the target changes later.
                if (animatableValue === empty) {
                    val initialOffset = (targetState.value as a2.b_2).a
                    val initial = a2.b_2(initialOffset)
                    val converter = e1_2.b
                    val threshold = e1_2.c
                    val visibilityThreshold = a2.b_2(threshold)
                    animatableValue = z.c_2(initial, converter, visibilityThreshold, 8)
                    composer.j0(animatableValue)
                }
                val animatable = animatableValue as z.c_2
                val unit = Unit
                val changedAnimatable = composer.i(animatable)
                var effect = composer.M()
                // Rebuilt when the animatable changes, because the effect captures both the target
                // and the animatable.
                if (changedAnimatable || effect === empty) {
                    effect = d1_2(targetState, animatable, null, 0)
                    composer.j0(effect)
                }
                g1.i_2.f(composer, unit, effect as Function2<*, *, *>)
                val animationState = animatable.c
                val changedState = composer.g(animationState)
                var positionProvider = composer.M()
                // Rebuilt only when `animatable.c` changes.
                if (changedState || positionProvider === empty) {
                    positionProvider = a1_2(animationState, 0)
                    composer.j0(positionProvider)
                }
                val modifier = platformMagnifier.invoke(positionProvider as Function0<*>) as androidx.compose.ui.Modifier
                composer.q(false)
                modifier
            }

            1 -> {
                val indication = first as b0.b1_2
                val interactionSource = second as f0.k_2
                val composer = p2 as g1.t_2
                p3 as Int
                composer.Y(-353972293)
                val instance = indication.b(interactionSource, composer)
                val changedInstance = composer.g(instance)
                var node = composer.M()
                // Rebuilt only when `indication.b` returns a different instance.
                if (changedInstance || node === empty) {
                    node = b0.e1_2(instance)
                    composer.j0(node)
                }
                val indicationNode = node as b0.e1_2
                composer.q(false)
                indicationNode
            }

            2 -> {
                val embeddedContent = first as EmbeddedContent
                val controller = second as EmbeddedViewController
                val scope = p1 as h0.s
                val composer = p2 as g1.t_2
                var changed = p3 as Int
                // When bits 1 and 2 are both clear, one of them is set: 4 if `composer.g(scope)`
                // is true, otherwise 2.
                if ((changed and 6) == 0) {
                    changed = changed or if (composer.g(scope)) 4 else 2
                }
                // Composing is skipped only when (changed and 0x13) equals 18. For example, 18
                // skips, while 19 and 2 compose.
                val shouldCompose = (changed and 0x13) != 18
                if (composer.P(changed and 1, shouldCompose)) {
                    val maxHeight = (scope as h0.t_2).c()
                    val columnModifier = h0.c_2.y(
                        androidx.compose.foundation.layout.b_2.g(
                            b0.q_2.o(
                                androidx.compose.foundation.layout.b_2.d(modifierCompanion, 1.0f),
                                b0.q_2.n(composer),
                                true
                            ),
                            maxHeight,
                            0.0f,
                            2
                        ),
                        Dimens.screenPadding,
                        24
                    )
                    val columnPolicy = h0.u_2.a(h0.i_2.d, u1.c_2.n, composer, 54)
                    val columnHash = composer.T.hashCode()
                    val columnLocals = composer.m()
                    val columnMaterialized = u1.a_2.c(composer, columnModifier)
                    val nodeFactory = u2.g_2.b
                    composer.c0()
                    // Exactly one of `l(nodeFactory)` or `m0()` runs, chosen by `composer.S`. It
                    // has to come after `c0()` and before the setters below.
                    if (composer.S) {
                        composer.l(nodeFactory)
                    } else {
                        composer.m0()
                    }
                    val setMeasurePolicy = u2.g_2.f
                    // The setters run in a fixed order: measure policy, locals, hash, then
                    // `applyHash`, and the modifier last. The box below repeats that order.
                    g1.i_2.G(composer, columnPolicy, setMeasurePolicy)
                    val setLocals = u2.g_2.e
                    g1.i_2.G(composer, columnLocals, setLocals)
                    val setHash = u2.g_2.g
                    g1.i_2.w(composer, columnHash, setHash)
                    val applyHash = u2.g_2.h
                    g1.i_2.C(composer, applyHash)
                    val setModifier = u2.g_2.d
                    g1.i_2.G(composer, columnMaterialized, setModifier)
                    val contentModifier = androidx.compose.foundation.layout.b_2.d(
                        androidx.compose.foundation.layout.b_2.r(modifierCompanion, 0.0f, 600.0f, 1),
                        1.0f
                    )
                    var noArgAction = composer.M()
                    // Built once and never rebuilt, because it captures nothing.
                    if (noArgAction === empty) {
                        noArgAction = z_2(22)
                        composer.j0(noArgAction)
                    }
                    n8.a_2.p(contentModifier, noArgAction as Function0<*>)
                    val changedContent = composer.i(embeddedContent)
                    var semanticsBlock = composer.M()
                    // Rebuilt whenever `embeddedContent` changes, so the block never holds stale
                    // content.
                    if (changedContent || semanticsBlock === empty) {
                        semanticsBlock = j0_2(28, embeddedContent)
                        composer.j0(semanticsBlock)
                    }
                    val boxModifier = c3.p_2.a(contentModifier, false, semanticsBlock as Function1<*, *>)
                    val boxPolicy = h0.o_2.d(u1.c_2.a, false)
                    val boxHash = composer.T.hashCode()
                    val boxLocals = composer.m()
                    val boxMaterialized = u1.a_2.c(composer, boxModifier)
                    composer.c0()
                    if (composer.S) {
                        composer.l(nodeFactory)
                    } else {
                        composer.m0()
                    }
                    g1.i_2.G(composer, boxPolicy, setMeasurePolicy)
                    g1.i_2.G(composer, boxLocals, setLocals)
                    u6.DoubleHashAndTextHelpers.x(boxHash, composer, setHash, composer, applyHash)
                    g1.i_2.G(composer, boxMaterialized, setModifier)
                    val fillWidth = androidx.compose.foundation.layout.b_2.d(modifierCompanion, 1.0f)
                    val outlineWidth = Dimens.outlineWidth
                    val black = b2.w_2.b
                    val viewModifier = y1.f_2.h(
                        fillWidth,
                        outlineWidth,
                        null,
                        b2.w_2.b(black, 0.06f, 14),
                        b2.w_2.b(black, 0.06f, 14),
                        6
                    )
                    var factory = composer.M()
                    if (factory === empty) {
                        factory = IndexedFactory(4)
                        composer.j0(factory)
                    }
                    val changedArgs = composer.i(controller) or composer.i(embeddedContent)
                    var update = composer.M()
                    // Rebuilt when either `controller` or `embeddedContent` changes, because both
                    // are captured.
                    if (changedArgs || update === empty) {
                        update = PairLambda(26, controller, embeddedContent)
                        composer.j0(update)
                    }
                    v3.j_2.a(factory as Function1<*, *>, viewModifier, update as Function1<*, *>, composer, 54, 0)
                    // There is one `q(true)` for each `c0()` above, and the inner box closes
                    // first.
                    composer.q(true)
                    composer.q(true)
                } else {
                    composer.S()
                }
                Unit
            }

            // Kind 3, moved from MultiLambda: built only by app/ui/compose/ComponentsKt.java, a Compose copy
            // that nothing in the app builds; it needs app.ui.compose.ContentSlots (a Compose copy, excluded).
            3 -> {
        val empty = androidx.compose.runtime.Composer.Empty
                val content = second as Function1<Any?, Any?>
                val component = first as app.ui.compose.ContextMenuColors
                val composer = p2 as androidx.compose.runtime.Composer
                val changed = p3 as Int
                // The same skip rule with mask 0x11: 16 skips and 17 composes.
                val shouldCompose = (changed and 0x11) != 16
                if (shouldCompose || !composer.skipping) {
                    var remembered = composer.rememberedValue()
                    if (remembered === empty) {
                        remembered = app.ui.compose.ContentSlots()
                        composer.updateRememberedValue(remembered)
                    }
                    val state = remembered as app.ui.compose.ContentSlots
                    // Entries left from the previous call are cleared before `content` fills the
                    // state again, so they do not pile up across calls.
                    state.slots.clear()
                    content.invoke(state)
                    state.renderSlots(component, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }

            4 -> {
                IntentConfirmationChallengeActivity.m(
                    first as IntentConfirmationChallengeActivity,
                    second as androidx.compose.runtime.MutableState<Any?>,
                    p1 as h0.i1_2,
                    p2 as g1.o_2,
                    p3 as Int
                )
            }

            5 -> {
                TapToAddLayoutKt.h(
                    first as TapToAddNavigator.Screen,
                    second as Function1<*, *>,
                    p1 as y.c2_2,
                    p2 as g1.o_2,
                    p3 as Int
                )
            }

            6 -> {
                SignUpScreenKt.r(
                    first as SignUpScreenState,
                    second as Function1<*, *>,
                    p1 as y.g0_2,
                    p2 as g1.o_2,
                    p3 as Int
                )
            }

            7 -> {
                IconKt.a(
                    first as String,
                    second as Function3<*, *, *, *>,
                    p1 as h0.s,
                    p2 as g1.o_2,
                    p3 as Int
                )
            }

            // `second` is passed before `first` here, unlike the neighbouring branches.
            8 -> {
                WalletScreenKt.H(
                    second as LinkBrand,
                    first as Function0<*>,
                    p1 as h0.w_2,
                    p2 as g1.o_2,
                    p3 as Int
                )
            }

            9 -> {
                InputAddressScreenKt.n(
                    first as InputAddressViewModel,
                    second as AddressFormController,
                    p1 as h0.w_2,
                    p2 as g1.o_2,
                    p3 as Int
                )
            }

            10 -> {
                BacsMandateButtonKt.a(
                    first as String,
                    second as f3.t0_2,
                    p1 as h0.q1_2,
                    p2 as g1.o_2,
                    p3 as Int
                )
            }

            11 -> {
                CardArtImageKt.c(
                    first as String,
                    second as Function2<*, *, *>,
                    p1 as h0.s,
                    p2 as g1.o_2,
                    p3 as Int
                )
            }

            12 -> {
                ManageScreenUIKt.d(
                    first as DisplayableSavedPaymentMethod,
                    second as a3_2<*>,
                    p1 as h0.q1_2,
                    p2 as g1.o_2,
                    p3 as Int
                )
            }

            15 -> {
                val state = first as CatalogState
                val callbacks = second as CatalogCallbacks
                val composer = p2 as g1.t_2
                val changed = p3 as Int
                val shouldCompose = (changed and 0x11) != 16
                if (composer.P(changed and 1, shouldCompose)) {
                    CatalogComposables.catalogHeader(state, callbacks, composer, 0)
                } else {
                    composer.S()
                }
                Unit
            }

            18 -> {
                val actions = first as NoteActions
                val note = second as NoteEntity
                p1 as Dialog
                p2 as android.view.View
                val button = p3 as Int
                if (button == 2) {
                    actions.confirmAction(note)
                }
                Unit
            }

            19 -> {
                val holder = first as ContextHolder
                val pagerState = holder.owner as l0.x_2
                val layoutDirection = second as androidx.compose.ui.unit.LayoutDirection
                val velocity = p1 as Float
                val lower = p2 as Float
                var upper = p3 as Float

                // Vertical paging and left-to-right horizontal paging use the drag direction as
                // is. Right-to-left horizontal paging inverts it.
                val isForward = if ((holder.mode as androidx.compose.foundation.gestures.Orientation) === androidx.compose.foundation.gestures.Orientation.Vertical) {
                    SnapHelper.isDraggingForward(holder)
                } else if (layoutDirection === androidx.compose.ui.unit.LayoutDirection.Ltr) {
                    SnapHelper.isDraggingForward(holder)
                } else {
                    !SnapHelper.isDraggingForward(holder)
                }

                val stats = Timber.a
                stats.a(
                    com.google.android.gms.internal.play_billing.g0_2.t(
                        "isLtrDragging=", SnapHelper.dragOffset(holder) > 0.0f,
                        " isForward=", isForward, " layoutDirection="
                    ).append(layoutDirection).toString()
                )

                val density = holder.dependency as s3.c_2
                val pageSize = pagerState.k().b
                // A zero page size gives an offset of 0 instead of dividing by zero.
                val precisePageOffset = if (pageSize == 0) {
                    0.0f
                } else {
                    SnapHelper.dragOffset(holder) / pageSize
                }
                // `toInt()` truncates toward zero, so the fractional part keeps the sign. For
                // example, 1.7 gives 0.7 and -1.7 gives -0.7.
                val seekPageOffset = precisePageOffset - precisePageOffset.toInt()

                // 0: no fling, 1: forward fling, 2: backward fling
                val finalSnappingItem = if (Math.abs(velocity) < density.W(SnapHelper.velocityThreshold)) {
                    0
                } else if (velocity > 0.0f) {
                    1
                } else {
                    2
                }

                stats.a(
                    "\nfinalSnappingItem=" +
                        com.google.android.gms.internal.play_billing.g0_2.g(finalSnappingItem, "FinalSnappingItem(value=", ")") +
                        "\nlower=" + lower + "\nupper=" + upper
                )

                if (finalSnappingItem == 0) {
                    // Past half a page, a backward drag snaps to `lower` and a forward drag keeps
                    // `upper`.
                    if (Math.abs(seekPageOffset) > 0.5f) {
                        stats.a("Crossed Snap Positional Threshold")
                        if (!isForward) {
                            upper = lower
                        }
                    } else if (Math.abs(precisePageOffset) >= Math.abs(
                            Math.min(density.W(SnapHelper.positionalThreshold), pagerState.k().b / 2.0f) / pagerState.k().b
                        )
                    ) {
                        stats.a("Crossed Positional Threshold Fraction")
                        if (isForward) {
                            upper = lower
                        }
                    } else { // Default "settle" behavior, snap to closest page
                        stats.a("Snap To Closest")
                        // Otherwise the bound closer to zero wins, and ties keep `upper`.
                        if (Math.abs(lower) < Math.abs(upper)) {
                            upper = lower
                        }
                    }
                } else if (finalSnappingItem != 1) {
                    // A forward fling (1) keeps `upper` and a backward fling (2) takes `lower`.
                    upper = if (finalSnappingItem == 2) lower else 0.0f
                }
                upper
            }

            20 -> {
                val spannable = first as Spannable
                val spanProvider = second as com.stripe.android.paymentsheet.paymentdatacollection.ach.j_2
                val spanStyle = p1 as f3.k0_2
                val start = p2 as Int
                val end = p3 as Int

                val fontFamily = spanStyle.f
                // A missing weight falls back to `j3.s.h_3`. A missing style becomes 0 and a
                // missing synthesis becomes 65535.
                val fontWeight = spanStyle.c ?: j3.s.h_3
                val fontStyle = spanStyle.d?.a ?: 0
                val fontSynthesis = spanStyle.e?.a ?: 65535

                val resolver = spanProvider.b as n3.c_2
                val result = (resolver.e as j3.k_2).b(fontFamily, fontWeight, fontStyle, fontSynthesis)

                val typeface: Typeface
                // Only a result that is not `j3.g0_2` is merged with the previous value in
                // `resolver.j`, and that merged value is written back before its typeface is read.
                if (result !is j3.g0_2) {
                    val previous = resolver.j
                    val cached = io.sentry.util.LogWriterSetup(result, previous)
                    resolver.j = cached
                    typeface = cached.d as Typeface
                } else {
                    typeface = result.a as Typeface
                }

                // The typeface span covers [start, end), and flag 33 keeps it from growing when
                // text is inserted at either edge.
                spannable.setSpan(i3.b_2(1, typeface), start, end, 33 /* Spanned.SPAN_EXCLUSIVE_EXCLUSIVE */)
                Unit
            }

            else -> {
                val onValueChange = second as Function1<*, *>
                val key = first as f0.l
                val composer = p2 as g1.t_2
                p3 as Int
                composer.Y(-102778667)
                var scopeValue = composer.M()
                if (scopeValue === empty) {
                    scopeValue = g1.i_2.q(composer)
                    composer.j0(scopeValue)
                }
                val coroutineScope = scopeValue as kotlinx.coroutines.CoroutineScope
                var stateValue = composer.M()
                if (stateValue === empty) {
                    stateValue = g1.i_2.y(null)
                    composer.j0(stateValue)
                }
                val state = stateValue as androidx.compose.runtime.MutableState<Any?>
                val currentCallback = g1.i_2.E(onValueChange, composer)
                val changedKey = composer.g(key)
                var disposable = composer.M()
                // Rebuilt only when `key` changes.
                if (changedKey || disposable === empty) {
                    disposable = p0.u_2(2, state, key)
                    composer.j0(disposable)
                }
                g1.i_2.d(key, disposable as Function1<*, *>, composer)
                // Rebuilt when the scope, the key or the current callback changes, because all
                // three are captured together with `state`.
                val changedAll = composer.i(coroutineScope) or composer.g(key) or composer.g(currentCallback)
                var handler = composer.M()
                if (changedAll || handler === empty) {
                    handler = p0.g1_2(coroutineScope, state, key, currentCallback)
                    composer.j0(handler)
                }
                val modifier = o2.m0_2.a(modifierCompanion, key, handler as PointerInputEventHandler)
                composer.q(false)
                modifier
            }
        }
    }
}
