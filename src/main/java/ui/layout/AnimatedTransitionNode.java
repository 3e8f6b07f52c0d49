/*
 * A layout node that animates a child's size, offset and placement while an enter/exit transition
 * runs. A lookahead measure records the child's packed size in lastSize. The next visible measure
 * uses that size as the target for the fade-in size, slide-in and slide-out animations, and clamps
 * the animated size to the constraints. When states differ, an alignment is resolved once, kept in
 * lastAlignment and used to place the target size within the animated size. It is cleared once the
 * current and target states match again. When not visible, the child is measured and placed
 * without animation.
 */
package ui.layout;

import animation.AbstractXMLSignature;
import animation.AnimatedValue;
import animation.NetworkInfoDataCompanion;
import kotlin.collections.EmptyMap;
import effects.TransitionArgs;
import graphics.PlacementOffset;
import kotlin.jvm.functions.Function0;
import measure.Measurable;
import androidx.compose.ui.layout.MeasureResult;
import measure.MeasureScope;
import measure.Paint2;
import app.modifier.ContentHolder;
import modifier.EmptyContentHolder;
import node.NodeBase;
import units.Anchors;
import units.Constraints;
import androidx.compose.ui.unit.LayoutDirection;
import units.PackedOffset;

public final class AnimatedTransitionNode extends NodeBase {
    public AbstractXMLSignature enterExitScope;
    public NetworkInfoDataCompanion fadeInState;
    public NetworkInfoDataCompanion slideInState;
    public NetworkInfoDataCompanion slideOutState;
    public BookViewHolder enterExitData;
    public ConfirmAction targetData;
    public Function0 isVisibleProvider;
    public BookResolution transitionData;
    /**
     * Non-null means an alignment was already chosen for the running transition;
     * EmptyContentHolder is stored when none resolves, so the lookup isn't repeated on every pass.
     */
    public ContentHolder lastAlignment = null;
    /**
     * Packed width and height, with width in the high 32 bits; UNSPECIFIED until a lookahead pass
     * stores a size, and again after onReset.
     */
    public long lastSize;
    /**
     * The enter and exit decisions are built with selectors 0 and 1 and passed as the first
     * argument to the fade-in size and slide-out animations.
     */
    public final Decision enterDecision;
    public final Decision exitDecision;

    public AnimatedTransitionNode(AbstractXMLSignature enterExitScope, NetworkInfoDataCompanion fadeInState, NetworkInfoDataCompanion slideInState, NetworkInfoDataCompanion slideOutState, BookViewHolder enterExitData, ConfirmAction targetData, Function0 isVisibleProvider, BookResolution transitionData) {
        super(1);
        this.enterExitScope = enterExitScope;
        this.fadeInState = fadeInState;
        this.slideInState = slideInState;
        this.slideOutState = slideOutState;
        this.enterExitData = enterExitData;
        this.targetData = targetData;
        this.isVisibleProvider = isVisibleProvider;
        this.transitionData = transitionData;
        this.lastSize = SizeDefaults.UNSPECIFIED;
        Constraints.create(0, 0, 15);
        this.enterDecision = new Decision(this, 0);
        this.exitDecision = new Decision(this, 1);
    }

    @Override // node.NodeBase
    public final void onReset() {
        // Dropping the lookahead size makes the next visible pass target the freshly measured size
        // until lookahead runs again.
        this.lastSize = SizeDefaults.UNSPECIFIED;
    }

    // Prefers the entering side's alignment while entering, the exiting side's otherwise.
    public final ContentHolder resolveAlignment() {
        // Each branch falls back to the other side's sizeChange, so null comes back only when
        // neither side has one.
        if (this.enterExitScope.getSegment().isTransitioningTo(StringKeyRow.PreEnter, StringKeyRow.Visible)) {
            SizeChange enterChange = ((DatabaseWrapper) this.enterExitData).data.sizeChange;
            if (enterChange != null) {
                return enterChange.alignment;
            }
            SizeChange exitChange = ((DrawParams) this.targetData).data.sizeChange;
            if (exitChange != null) {
                return exitChange.alignment;
            }
        } else {
            SizeChange exitChange = ((DrawParams) this.targetData).data.sizeChange;
            if (exitChange != null) {
                return exitChange.alignment;
            }
            SizeChange enterChange = ((DatabaseWrapper) this.enterExitData).data.sizeChange;
            if (enterChange != null) {
                return enterChange.alignment;
            }
        }
        return null;
    }

    @Override
    public final MeasureResult measure(MeasureScope scope, Measurable measurable, long constraints) {
        Object currentState = this.enterExitScope.transitionState.getCurrentState();
        Object targetState = this.enterExitScope.targetState.getValue();
        AnimatedValue sizeValue = null;
        // Equal states mean no transition is running, so the held alignment is cleared; on the
        // first pass of a new transition it is resolved once and then reused.
        if (currentState == targetState) {
            this.lastAlignment = null;
        } else if (this.lastAlignment == null) {
            ContentHolder resolved = resolveAlignment();
            this.lastAlignment = resolved == null ? EmptyContentHolder.INSTANCE : resolved;
        }
        boolean lookahead = scope.isLookahead();
        EmptyMap emptyMap = EmptyMap.INSTANCE;
        // Lookahead measures the child, records its size as the animation target and places it
        // with mode 1, with no animation.
        if (lookahead) {
            Paint2 placeable = measurable.measure(constraints);
            // Width goes into the high 32 bits and height into the low 32: width 300 and height
            // 200 pack to (300L << 32) | 200, which the shift and mask below unpack.
            long size = (long) placeable.width << 32 | placeable.height & 0xffffffffL;
            this.lastSize = size;
            return scope.layout((int) (size >> 32), (int) (0xffffffffL & size), emptyMap, new GlobalTtsOverlay(placeable, 1));
        }
        // The transition data is read fresh on each visible pass; each optional animation is
        // skipped and yields null when its companion is null.
        if ((Boolean) this.isVisibleProvider.invoke()) {
            BookResolution transitionData = this.transitionData;
            NetworkInfoDataCompanion primaryAnimation = transitionData.primaryAnimation;
            NetworkInfoDataCompanion secondaryAnimation = transitionData.secondaryAnimation;
            AbstractXMLSignature transition = transitionData.transition;
            BookViewHolder enterData = transitionData.enterData;
            ConfirmAction exitData = transitionData.exitData;
            NetworkInfoDataCompanion originAnimation = transitionData.originAnimation;
            // Primary and secondary animations each receive two value providers built from the
            // same enter and exit data, with selectors 0/1 and 2/3.
            AnimatedValue primaryValue = primaryAnimation != null ? primaryAnimation.animate(new TransitionValueProvider(enterData, exitData, 0), new TransitionValueProvider(enterData, exitData, 1)) : null;
            AnimatedValue secondaryValue = secondaryAnimation != null ? secondaryAnimation.animate(new TransitionValueProvider(enterData, exitData, 2), new TransitionValueProvider(enterData, exitData, 3)) : null;
            PlacementOffset placementOffset;
            // In PreEnter the entering side's snapshot origin wins and the exiting side's is the
            // fallback; otherwise the order is reversed, and the offset is null when neither has a
            // snapshot.
            if (transition.transitionState.getCurrentState() == StringKeyRow.PreEnter) {
                Snapshot snapshot = ((DatabaseWrapper) enterData).data.snapshot;
                if (snapshot != null) {
                    long origin = snapshot.origin;
                    placementOffset = new PlacementOffset(origin);
                } else {
                    Snapshot snapshot2 = ((DrawParams) exitData).data.snapshot;
                    if (snapshot2 != null) {
                        long origin = snapshot2.origin;
                        placementOffset = new PlacementOffset(origin);
                    } else {
                        placementOffset = null;
                    }
                }
            } else {
                Snapshot snapshot3 = ((DrawParams) exitData).data.snapshot;
                if (snapshot3 != null) {
                    long origin = snapshot3.origin;
                    placementOffset = new PlacementOffset(origin);
                } else {
                    Snapshot snapshot4 = ((DatabaseWrapper) enterData).data.snapshot;
                    if (snapshot4 != null) {
                        long origin = snapshot4.origin;
                        placementOffset = new PlacementOffset(origin);
                    } else {
                        placementOffset = null;
                    }
                }
            }
            AnimatedValue originValue = originAnimation != null ? originAnimation.animate(EngineVoice.transformOriginSpec, new TransitionArgs(placementOffset, enterData, exitData, 9)) : null;
            // Bundles the three possibly-null animated values for the placement callback.
            TransitionArgs transitionArgs = new TransitionArgs(primaryValue, secondaryValue, originValue, 8);
            Paint2 placeable = measurable.measure(constraints);
            int width = placeable.width;
            long measuredSize = placeable.height & 0xffffffffL | (long) width << 32;
            long targetSize;
            // Prefers the size recorded by lookahead as the animation target; the measured size is
            // used only while lastSize is UNSPECIFIED.
            if (!Anchors.areEqual(this.lastSize, SizeDefaults.UNSPECIFIED)) {
                targetSize = this.lastSize;
            } else {
                targetSize = measuredSize;
            }
            NetworkInfoDataCompanion fadeInState = this.fadeInState;
            if (fadeInState != null) {
                DownloadScheduler sizeTarget = new DownloadScheduler(this, targetSize, 0);
                sizeValue = fadeInState.animate(this.enterDecision, sizeTarget);
            }
            // Without a fade-in size animation the layout takes the measured size; either way the
            // size is clamped to the incoming constraints.
            long layoutSize = Constraints.constrain(constraints, sizeValue != null ? ((Anchors) sizeValue.getValue()).packedValue : measuredSize);
            NetworkInfoDataCompanion slideInState = this.slideInState;
            long alignmentOffset = 0L;
            // The slide-in offset defaults to zero and goes to the placement callback on its own,
            // not into the content offset.
            long slideInOffset = slideInState != null ? ((PackedOffset) slideInState.animate(EngineVoice.offsetSpec, new DownloadScheduler(this, targetSize, 1)).getValue()).packedValue : 0L;
            NetworkInfoDataCompanion slideOutState = this.slideOutState;
            long slideOutOffset;
            if (slideOutState != null) {
                DownloadScheduler outTarget = new DownloadScheduler(this, targetSize, 2);
                slideOutOffset = ((PackedOffset) slideOutState.animate(this.exitDecision, outTarget).getValue()).packedValue;
            } else {
                slideOutOffset = 0L;
            }
            ContentHolder lastAlignment = this.lastAlignment;
            // Places the target size inside the layout size, always left-to-right; stays zero when
            // no alignment is held, which is the case outside a transition.
            if (lastAlignment != null) {
                alignmentOffset = lastAlignment.align(targetSize, layoutSize, LayoutDirection.Ltr);
            }
            // The content offset is the alignment offset plus the slide-out offset, so an exiting
            // child is both aligned and shifted.
            long contentOffset = PackedOffset.combine(alignmentOffset, slideOutOffset);
            return scope.layout((int) (layoutSize >> 32), (int) (layoutSize & 0xffffffffL), emptyMap, new FileHandle(placeable, contentOffset, slideInOffset, transitionArgs));
        }
        // Not visible: measures and places the child as-is with mode 2, leaving lastSize
        // untouched.
        Paint2 placeable = measurable.measure(constraints);
        return scope.layout(placeable.width, placeable.height, emptyMap, new GlobalTtsOverlay(placeable, 2));
    }
}
