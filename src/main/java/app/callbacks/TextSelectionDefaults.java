/*
 * Holds the selection-color composition local, which uses structural equality and takes the
 * QuoteEditorStrings(2) instance as its default factory. It also holds fallback colors whose
 * background is the base color passed through withAlpha with 0.4.
 */
package app.callbacks;

public abstract class TextSelectionDefaults {
    public static final androidx.compose.runtime.ProvidableCompositionLocal<SelectionColors> LocalSelectionColors;
    public static final SelectionColors DefaultSelectionColors;

    static {
        final QuoteEditorStrings selectionColors = new QuoteEditorStrings(2);
        LocalSelectionColors = androidx.compose.runtime.CompositionLocalKt.compositionLocalOf(
                androidx.compose.runtime.SnapshotStateKt.structuralEqualityPolicy(), (kotlin.jvm.functions.Function0) selectionColors);
        final long selectionBaseColor = androidx.compose.ui.graphics.ColorKt.Color(4282550004L);
        DefaultSelectionColors = new SelectionColors(selectionBaseColor, graphics.Colors.withAlpha(selectionBaseColor, 0.4F, 14));
    }

}
