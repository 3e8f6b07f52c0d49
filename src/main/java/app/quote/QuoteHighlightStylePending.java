package app.quote;

/** Members of QuoteHighlightStyle that nothing in the app calls; moved out unchanged: they need a GlobalTtsOverlay class that exists nowhere in app.quote. */
class QuoteHighlightStylePending {
    public static final GlobalTtsOverlay Companion = new GlobalTtsOverlay();
}
