package app.callbacks;

public abstract class TextSelectionDefaults {
    public static final runtime.LocalHolder LocalSelectionColors;
    public static final SelectionColors DefaultSelectionColors;

    static {
        final QuoteEditorStrings selectionColors = new QuoteEditorStrings(2);
        LocalSelectionColors = new runtime.LocalHolder(selectionColors);
        final long selectionBaseColor = app.render.ViewBounds.toColor(4282550004L);
        // The handle uses the full base color. The background is the same color with alpha 0.4.
        DefaultSelectionColors = new SelectionColors(selectionBaseColor, graphics.Colors.withAlpha(selectionBaseColor, 0.4F, 14));
    }

}
