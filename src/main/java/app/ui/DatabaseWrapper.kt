/*
 * Packs many unrelated three-argument lambda bodies into one Function3 and picks one by `$arity`.
 * Most bodies are composables: they cast the second argument to a composer and the third to change
 * flags, sometimes fold in whether the first argument changed, and then either render or skip the
 * group. Case 5 instead returns an animation spec chosen by a state transition. Cases 7 through 26
 * only cast their arguments and forward them to library functions. The default branch just checks
 * the argument types.
 */
package app.ui

import android.app.Dialog
import android.view.View
import androidx.compose.foundation.layout.b_2
import animation.VisibilityScope
import com.google.android.gms.internal.measurement.l4_2
import com.stripe.android.cards.DefaultCardAccountRangeRepository
import com.stripe.android.link.onramp.ui.`ComposableSingletons$UserAttestationScreenKt`
import com.stripe.android.link.ui.verification.`ComposableSingletons$VerificationBodyKt`
import com.stripe.android.link.ui.wallet.`ComposableSingletons$IconKt`
import com.stripe.android.link.ui.wallet.`ComposableSingletons$PaymentDetailsKt`
import com.stripe.android.paymentsheet.paymentdatacollection.polling.`ComposableSingletons$PollingScreenKt`
import com.stripe.android.paymentsheet.ui.`ComposableSingletons$CardArtImageKt`
import com.stripe.android.paymentsheet.ui.`ComposableSingletons$SepaMandateActivityKt`
import com.stripe.android.ui.core.elements.CvcController
import com.stripe.android.ui.core.elements.DefaultCardNumberController
import com.stripe.android.uicore.elements.`ComposableSingletons$SelectorKt`
import com.stripe.android.uicore.elements.PhoneNumberController
import com.stripe.android.uicore.elements.SimpleTextFieldController
import com.stripe.android.uicore.elements.TextFieldState
import com.stripe.android.uicore.image.`ComposableSingletons$StripeImageKt`
import com.pelnetec.talnenia.R
import composition.Composer2
import composition.UiComposer
import app.render.ViewBounds
import graphics.Shapes
import layout.ContainerScope
import layout.LayoutScope
import app.dispatch4.ModifierHolder
import layout.PlainBox
import layout.Spacing
import layout.StackScope
import lazylist.ListItemScope
import app.ui.compose.ContextMenuColors
import app.ui.compose.PaymentSheetDimens
import modifier.EmptyModifier
import resources.ResourceStrings
import text.LabelText
import transition.Easings
import ui.layout.HashUtils
import transition.QueueRecordFactory
import transition.TtsSectionCard
import kotlin.Pair as Pair2

// Dispatches the lambda bodies selected by `$arity`.
class DatabaseWrapper(
    val `$arity`: Int,
) : Function3<Any?, Any?, Any?, Any?> {
  override operator fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = when (`$arity`) {
    0 -> {
      p1 as ModifierHolder?
      val composer = p2 as UiComposer?
      val flags = p3 as Int
      // Bits 0 and 4 decide this: flags 16 gives false, and 17 or 0 gives true.
      val shouldRun = (flags and 0x11) != 16
      val skipBit = flags and 1
      val composer2 = composer as Composer2
      // These bodies emit nothing when executing; they only skip the group when execution is
      // declined.
      if (!composer2.shouldExecute(skipBit, shouldRun)) {
        composer2.skipToGroupEnd()
      }
      Unit
    }
    1 -> {
      p1 as ModifierHolder?
      val composer = p2 as UiComposer?
      val flags = p3 as Int
      val shouldRun = (flags and 0x11) != 16
      val skipBit = flags and 1
      val composer2 = composer as Composer2
      if (!composer2.shouldExecute(skipBit, shouldRun)) {
        composer2.skipToGroupEnd()
      }
      Unit
    }
    2 -> {
      val scope = p1 as ContentScope?
      val composer = p2 as UiComposer?
      var flags = p3 as Int
      // When bits 1 and 2 are both clear, the scope's change state is unknown, so the composer is
      // asked and 4 (changed) or 2 (unchanged) is merged in.
      if ((flags and 6) == 0) {
        flags = flags or (if ((composer as Composer2).changed(scope)) 4 else 2)
      }
      // The mask covers bits 0, 1 and 4. Example: flags 16 with an unchanged scope becomes 18, so
      // shouldRun is false; with a changed scope it becomes 20, so shouldRun is true.
      val shouldRun = (flags and 0x13) != 18
      val skipBit = flags and 1
      val composer2 = composer as Composer2
      if (composer2.shouldExecute(skipBit, shouldRun)) {
        // Only bits 1 to 3, the argument's change state, are passed on.
        ConfirmAction.render(scope, null, null, composer2, flags and 0xe)
      } else {
        composer2.skipToGroupEnd()
      }
      Unit
    }
    3 -> {
      val scope = p1 as ContentScope?
      val composer = p2 as UiComposer?
      var flags = p3 as Int
      if ((flags and 6) == 0) {
        flags = flags or (if ((composer as Composer2).changed(scope)) 4 else 2)
      }
      val shouldRun = (flags and 0x13) != 18
      val skipBit = flags and 1
      val composer2 = composer as Composer2
      if (composer2.shouldExecute(skipBit, shouldRun)) {
        ConfirmAction.render(scope, null, null, composer2, flags and 0xe)
      } else {
        composer2.skipToGroupEnd()
      }
      Unit
    }
    4 -> {
      // Only a null first argument is accepted; any other value throws.
      if (p1 != null) {
        throw ClassCastException()
      }
      val composer = p2 as UiComposer?
      var flags = p3 as Int
      if ((flags and 6) == 0) {
        // Bit 8 decides whether the null argument is checked with changed or with changedInstance.
        val isChanged = if ((flags and 8) == 0) {
          (composer as Composer2).changed(null)
        } else {
          (composer as Composer2).changedInstance(null)
        }
        flags = flags or (if (isChanged) 4 else 2)
      }
      val shouldRun = (flags and 0x13) != 18
      val skipBit = flags and 1
      val composer2 = composer as Composer2
      if (composer2.shouldExecute(skipBit, shouldRun)) {
        ResourceIdUtils.draw(
          null,
          null,
          0L,
          0L,
          0L,
          0.0f,
          composer2,
          flags and 0xe
        )
      } else {
        composer2.skipToGroupEnd()
      }
      Unit
    }
    5 -> {
      val segment = p1 as HashUtils?
      val composer = p2 as UiComposer?
      p3 as Int
      val composer2 = composer as Composer2
      // This replace group must be closed by the endGroup(false) below before the spec is
      // returned.
      composer2.startReplaceGroup(1849239065)
      val focused = Artifact.Focused
      val unfocusedEmpty = Artifact.UnfocusedEmpty
      val spec: Any
      // Throws on a null segment. Focused to UnfocusedEmpty gets a tween. UnfocusedEmpty to
      // Focused, or UnfocusedNotEmpty to UnfocusedEmpty, gets a QueueRecordFactory. Every other
      // transition gets a spring.
      if (segment!!.isBetween(focused, unfocusedEmpty)) {
        spec = TtsSectionCard.tweenSpec(67, 0, Easings.DEFAULT, 2)
      } else if (!segment.isBetween(unfocusedEmpty, focused) && !segment.isBetween(Artifact.UnfocusedNotEmpty, unfocusedEmpty)) {
        spec = TtsSectionCard.springSpec(7, null)
      } else {
        val easing = Easings.DEFAULT
        spec = QueueRecordFactory(83, 67, easing)
      }
      composer2.endGroup(false)
      spec
    }
    6 -> {
      val colors = p1 as ContextMenuColors?
      val composer = p2 as UiComposer?
      var flags = p3 as Int
      // Same change-flag folding as cases 2 and 3, applied to the colors argument.
      if ((flags and 6) == 0) {
        flags = flags or (if ((composer as Composer2).changed(colors)) 4 else 2)
      }
      val shouldRun = (flags and 0x13) != 18
      val skipBit = flags and 1
      val composer2 = composer as Composer2
      if (composer2.shouldExecute(skipBit, shouldRun)) {
        // Draws a rectangle filled with colors.color. The colors argument is dereferenced only
        // here, so a null value throws only when the body executes.
        PlainBox.render(
          ViewBounds.background(
            b_2.e(
              b_2.d(
                Spacing.padding(EmptyModifier.INSTANCE, 0.0f, PaymentSheetDimens.SPACING, 1),
                1.0f
              ),
              PaymentSheetDimens.THICKNESS
            ),
            colors!!.color,
            Shapes.RECTANGLE
          ),
          composer2,
          0
        )
      } else {
        composer2.skipToGroupEnd()
      }
      Unit
    }
    // Cases 7 through 26 only cast and forward. A wrong type throws ClassCastException, while null
    // passes through the nullable casts.
    7 -> DefaultCardAccountRangeRepository.a(p1 as Boolean?, p2 as Boolean?, p3 as Boolean?)
    8 -> `ComposableSingletons$UserAttestationScreenKt`.a(p1 as ModifierHolder?, p2 as UiComposer?, p3 as Int?)
    9 -> `ComposableSingletons$VerificationBodyKt`.d(p1 as ContainerScope?, p2 as UiComposer?, p3 as Int?)
    10 -> `ComposableSingletons$VerificationBodyKt`.h(p1 as VisibilityScope?, p2 as UiComposer?, p3 as Int?)
    11 -> `ComposableSingletons$IconKt`.a(p1 as StackScope?, p2 as UiComposer?, p3 as Int?)
    12 -> `ComposableSingletons$PaymentDetailsKt`.b(p1 as VisibilityScope?, p2 as UiComposer?, p3 as Int?)
    13 -> `ComposableSingletons$PaymentDetailsKt`.a(p1 as StackScope?, p2 as UiComposer?, p3 as Int?)
    14 -> `ComposableSingletons$PollingScreenKt`.b(p1 as ModifierHolder?, p2 as UiComposer?, p3 as Int?)
    15 -> `ComposableSingletons$PollingScreenKt`.c(p1 as LayoutScope?, p2 as UiComposer?, p3 as Int?)
    16 -> `ComposableSingletons$CardArtImageKt`.b(p1 as StackScope?, p2 as UiComposer?, p3 as Int?)
    17 -> `ComposableSingletons$SepaMandateActivityKt`.a(p1 as ModifierHolder?, p2 as UiComposer?, p3 as Int?)
    18 -> CvcController.h(p1 as TextFieldState?, p2 as Boolean?, p3 as Boolean?)
    19 -> DefaultCardNumberController.l(p1 as TextFieldState?, p2 as Boolean?, p3 as Boolean?)
    20 -> `ComposableSingletons$SelectorKt`.a(p1 as VisibilityScope?, p2 as UiComposer?, p3 as Int?)
    21 -> PhoneNumberController.i(p1 as Pair2?, p2 as Boolean?, p3 as Boolean?)
    22 -> SimpleTextFieldController.c(p1 as TextFieldState?, p2 as Boolean?, p3 as Boolean?)
    23 -> `ComposableSingletons$StripeImageKt`.d(p1 as StackScope?, p2 as UiComposer?, p3 as Int?)
    24 -> `ComposableSingletons$StripeImageKt`.a(p1 as StackScope?, p2 as UiComposer?, p3 as Int?)
    25 -> `ComposableSingletons$StripeImageKt`.c(p1 as StackScope?, p2 as UiComposer?, p3 as Int?)
    26 -> `ComposableSingletons$StripeImageKt`.b(p1 as StackScope?, p2 as UiComposer?, p3 as Int?)
    27 -> {
      // This is a non-null cast, so a null first argument throws before anything is composed.
      p1 as ModifierHolder
      val composer = p2 as UiComposer?
      val flags = p3 as Int
      val shouldRun = (flags and 0x11) != 16
      val skipBit = flags and 1
      val composer2 = composer as Composer2
      if (composer2.shouldExecute(skipBit, shouldRun)) {
        // Renders the retry string, colored from the theme_wd_text_active attribute, with every
        // other parameter left at its default value.
        LabelText.render(
          ResourceStrings.string(composer2, R.string.retry), null,
          l4_2.G(composer2, R.attr.theme_wd_text_active), 0L, null, 0L, null, 0L, 0, false, 0,
          0, null, composer2, 0, 0, 131066
        )
      } else {
        composer2.skipToGroupEnd()
      }
      Unit
    }
    28 -> {
      p1 as ListItemScope
      val composer = p2 as UiComposer?
      val flags = p3 as Int
      val shouldRun = (flags and 0x11) != 16
      val skipBit = flags and 1
      val composer2 = composer as Composer2
      if (composer2.shouldExecute(skipBit, shouldRun)) {
        Spacing.spacer(
          composer2,
          b_2.e(EmptyModifier.INSTANCE, 24f)
        )
      } else {
        composer2.skipToGroupEnd()
      }
      Unit
    }
    else -> {
      // The arguments are only type-checked: a wrong or null value throws, and otherwise Unit is
      // returned without using them.
      p1 as Dialog
      p2 as View
      p3 as Int
      Unit
    }
  }
}
