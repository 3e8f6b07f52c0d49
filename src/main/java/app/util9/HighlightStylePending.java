package app.util9;

/** Members of HighlightStyle that nothing in the app calls; moved out unchanged: they need n3.e_2, which exists nowhere. */
final class HighlightStylePending {
    public n3.e_2 color;
}
