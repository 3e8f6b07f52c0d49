/*
 * Table from each ModalBottomSheetValue ordinal to a switch index: Hidden to 1, HalfExpanded to 2,
 * Expanded to 3. It is sized by the enum's value count, so any other value maps to 0.
 */
package app.ui;

public abstract class SheetStateMapping {
    // switch index for each sheet anchor value
    public static final int[] $SwitchMap$app$ui$SheetAnchorValue;

    static {
        int[] mapping = new int[androidx.compose.material.ModalBottomSheetValue.values().length];
        // A NoSuchFieldError leaves the slot of a missing constant at 0 instead of failing class
        // initialization.
        try {
            mapping[androidx.compose.material.ModalBottomSheetValue.Hidden.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            mapping[androidx.compose.material.ModalBottomSheetValue.HalfExpanded.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            mapping[androidx.compose.material.ModalBottomSheetValue.Expanded.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        $SwitchMap$app$ui$SheetAnchorValue = mapping;
    }
}
