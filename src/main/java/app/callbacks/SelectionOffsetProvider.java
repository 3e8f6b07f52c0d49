/*
 * Computes the selection anchor for one line. It takes the word around selectionOffset and clamps
 * either word edge that lies on another line to that line's start or end. If one edge already
 * equals targetOffset, the anchor goes to the other edge. Otherwise the choice depends on where
 * selectionOffset sits, together with gestureState's b flag XORed with whether its l() result is
 * Body.CROSSED.
 */
package app.callbacks;

import com.google.android.gms.internal.measurement.k4_2;

import kotlin.jvm.functions.Function0;

public final class SelectionOffsetProvider implements Function0 {
    public final AuthLogoutResponse textLayoutState;
    public final int selectionOffset;
    public final int targetOffset;
    public final k4_2 gestureState;
    public final Object offsetProvider;

    public SelectionOffsetProvider(final AuthLogoutResponse textLayoutState,
                             final int selectionOffset,
                             final int targetOffset,
                             final k4_2 gestureState,
                             final values.Lazy offsetProvider) {
        this.textLayoutState = textLayoutState;
        this.selectionOffset = selectionOffset;
        this.targetOffset = targetOffset;
        this.gestureState = gestureState;
        this.offsetProvider = offsetProvider;
    }

    @Override
    public Object invoke() {
        final AuthLogoutResponse textLayoutState = this.textLayoutState;
        final text.TextLayout textResult = (text.TextLayout) textLayoutState.layoutResult;
        final int lineIndex = ((Number) ((values.Lazy) this.offsetProvider).getValue()).intValue();
        final k4_2 gestureState = this.gestureState;
        final boolean earlierStackEntryState = gestureState.b;
        final boolean stateEquals = gestureState.l() == Body.CROSSED;
        final int localSelectionOffset = this.selectionOffset;
        final long currentSnapshotId = textResult.wordBoundary(localSelectionOffset);
        final text.Paragraphs textNode = textResult.paragraphs;
        final int boundMaskedValue = text.TextRanges.zero;
        // Word bounds that fall on another line are clamped to the target line.
        final int wordBoundsStart = (int) (currentSnapshotId >> 32);
        int i;
        if (textNode.lineForOffset(wordBoundsStart) == lineIndex) {
            i = wordBoundsStart;
        } else {
            i = (lineIndex >= textNode.lineCount) ? textResult.lineStart(textNode.lineCount - 1) : textResult.lineStart(lineIndex);
        }

        // The low 32 bits hold the word end: a boundary packed as 5 shifted left by 32, ORed with
        // 9, gives start 5 and end 9.
        final int wordBoundsEnd = (int) (currentSnapshotId & 0xffffffffL);
        int j;
        if (textNode.lineForOffset(wordBoundsEnd) == lineIndex) {
            j = wordBoundsEnd;
        } else {
            j = (lineIndex >= textNode.lineCount) ? textNode.lineEnd(textNode.lineCount - 1, false) : textNode.lineEnd(lineIndex, false);
        }

        final int localTargetOffset = this.targetOffset;
        if (i == localTargetOffset) {
            return textLayoutState.anchorForOffset(j);
        }

        if (j == localTargetOffset) {
            return textLayoutState.anchorForOffset(i);
        }

        boolean selectionInBounds = earlierStackEntryState ^ stateEquals;

        // With start 5, end 9 and selectionOffset 7: if the XOR is false, 7 >= 5 holds and end 9
        // is picked. If it is true, 7 > 9 fails and start 5 is picked.
        return textLayoutState.anchorForOffset((!selectionInBounds ? localSelectionOffset >= i : localSelectionOffset > j) ? j : i);
    }
}
