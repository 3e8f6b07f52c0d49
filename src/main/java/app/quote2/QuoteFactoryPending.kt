package app.quote2

import entity.store.serializers.Progress

/** Members of QuoteFactory that nothing in the app calls; moved out unchanged: they read a `text` that the Progress class in the tree does not have. */
private class QuoteFactoryPending {
    /**
     * A null list gives an empty result; lines are trimmed and blank ones dropped.
     */
    internal fun nonBlankLines(lines: List<Progress>?): List<String> =
        (lines ?: emptyList())
            .map { it.text.trim() }
            .filter { it.isNotEmpty() }
}
