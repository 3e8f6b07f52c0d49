package com.pelnetec.talnenia.ui.reader.readium

/** Members of PurchasedSyncCoroutine.kt that nothing in the app calls; moved out unchanged: they need LegacyAnchor, which exists nowhere, and MatchSnippetSupplier (excluded). */
internal fun runPurchasedAnchor(
    mapper: LegacyTextOffsetMapper,
    normalizedRaw: String,
    inputLength: Int,
    maxSearch: Int,
    activity: ReadiumReaderActivity,
    characterOffset: Int
): LegacyAnchor? {
    return mapper.runAnchored(normalizedRaw, MatchSnippetSupplier(mapper, normalizedRaw, inputLength, maxSearch, activity, characterOffset))
}
