package app.ui3

import app.box.BoxPolicies
import app.callbacks2.FoundationDrawing
import app.compose.ComposerApi
import app.compose.ComposerConstants
import app.compose.NodeUpdater
import app.compose.RuntimeComposer
import app.dispatch.ClickRole
import app.gestures.PressStates
import app.helpers.Helpers
import app.interaction.MutableInteractionFlow
import app.modifier.Alignments
import app.modifier.EmptyModifier
import app.modifier.Modifier2
import app.modifier.ModifierMaterializer
import app.node.NodeSetters
import app.painter.ImagePainter
import app.resources.PainterResources
import app.resources.ResourceSupport
import app.resources.StringResources
import app.text.ScopedCallback
import app.util.ColorFilterWrapper
import app.util.RectShapes
import app.render.ViewBounds
import com.google.android.gms.internal.measurement.l4_2
import com.pelnetec.talnenia.R

/** Members of BackButton that nothing in the app calls; moved out unchanged: they need Compose's internals (the lowered composer form, built only by the Stripe copy app/callbacks/ComposeLambdaWrapper.java kind 27). */
fun BackButton(
    onClick: () -> Unit,
    modifier: Modifier2,
    contentDescription: String?,
    composer: ComposerApi,
    changed: Int,
) {
    // Clickable row holding the back arrow icon. Group starts and ends must stay paired and in
    // this order, or remembered slots shift between compositions.
    val runtime = composer as RuntimeComposer
    runtime.startRestartGroup(1806791873)
    // Each parameter owns a three-bit slot in changed (6, 0x30, 0x180). A zero slot means unknown,
    // so the value is compared and marked changed (4, 32, 256) or same (2, 16, 128).
    var dirty = if ((changed and 6) == 0) {
        (if (runtime.changedInstance(onClick)) 4 else 2) or changed
    } else {
        changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or if (runtime.changed(modifier)) 32 else 16
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or if (runtime.changed(contentDescription)) 256 else 128
    }
    // 0x93 keeps bit 0 and the 'same' bit of each slot; the body is skipped only when the result
    // is 146, meaning all three parameters are the same and bit 0 is clear.
    if (runtime.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
        val remembered = runtime.rememberedValue()
        val empty = ComposerConstants.empty
        // Created once and reused, so the press state survives recomposition.
        val interactionSource =
            (if (remembered === empty) Helpers.rememberInteraction(runtime) else remembered) as MutableInteractionFlow
        val pressed = PressStates.collectIsPressed(interactionSource, runtime)
        val pressedColor = ResourceSupport.colorResource(runtime, R.color.half_transparent)
        val ripple = SelectableItemRipple(l4_2.G(runtime, android.R.attr.colorControlHighlight))
        if (contentDescription != null) {
            // Two distinct group keys keep the remembered action slot from colliding with the
            // branch that has none.
            runtime.startReplaceGroup(1160217079)
            // The remembered action is rebuilt whenever contentDescription was reported changed.
            val invalid = (dirty and 0x380) == 256
            var action = runtime.rememberedValue()
            if (invalid || action === empty) {
                action = com.stripe.android.a_2(contentDescription, 16)
                runtime.updateRememberedValue(action)
            }
            @Suppress("UNCHECKED_CAST")
            ResourceSupport.bindAction(modifier, action as () -> Unit)
        } else {
            runtime.startReplaceGroup(1160217961)
        }
        runtime.endGroup(false)
        // The background switches to the pressed colour while the button is held.
        val clickableModifier = androidx.compose.foundation.b_2.a(
            FoundationDrawing.background(
                androidx.compose.foundation.layout.b_2.q(
                    androidx.compose.foundation.layout.b_2.c(modifier, 1.0f),
                    buttonSize,
                ),
                if (!(pressed.value as Boolean)) ViewBounds.transparent else pressedColor,
                RectShapes.rectangle,
            ),
            interactionSource,
            ripple,
            false,
            ClickRole(0),
            onClick,
            12,
        )
        val measureRule = BoxPolicies.measurePolicy(Alignments.boxAlignment, false)
        val hash = runtime.compositeKeyHash.hashCode()
        val locals = runtime.currentLocals()
        val materialized = ModifierMaterializer.materialize(runtime, clickableModifier)
        val factory = NodeSetters.nodeFactory
        // The existing node is reused on recomposition and created only while inserting; the
        // setters follow so both paths get the same values.
        runtime.startReusableNode()
        if (runtime.inserting) {
            runtime.createNode(factory)
        } else {
            runtime.useNode()
        }
        NodeUpdater.set(runtime, measureRule, NodeSetters.setMeasureRule)
        NodeUpdater.set(runtime, locals, NodeSetters.setLocals)
        NodeUpdater.setHash(runtime, hash, NodeSetters.setHash)
        NodeUpdater.runUpdate(runtime, NodeSetters.updateBlock)
        NodeUpdater.set(runtime, materialized, NodeSetters.setModifier)
        val painter = PainterResources.painterResource(R.drawable.ic_in_book_left_arrow, runtime, 0)
        val label = StringResources.stringResource(runtime, R.string.label_back)
        val iconModifier = androidx.compose.foundation.layout.b_2.m(EmptyModifier.instance, buttonPadding)
        val tint = l4_2.G(runtime, R.attr.theme_icon_tint_color)
        FoundationDrawing.image(
            painter,
            label,
            iconModifier,
            null,
            null,
            0.0f,
            ColorFilterWrapper(tint, 5),
            runtime,
            ImagePainter.`$stable` or 0x180,
            56,
        )
        // Closes the node group opened by startReusableNode.
        runtime.endGroup(true)
    } else {
        runtime.skipToGroupEnd()
    }
    // A null scope means nothing can restart this call; otherwise the stored callback reruns it
    // with the same arguments.
    val scope = runtime.endRestartGroup()
    if (scope != null) {
        scope.block = ScopedCallback(changed, 27, onClick, modifier, contentDescription)
    }
}
