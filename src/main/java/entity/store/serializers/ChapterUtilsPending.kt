package entity.store.serializers

/** Members of ChapterUtils that nothing in the app calls; moved out unchanged: they need a track type with hasTrialFlag/purchasedTime, which exists nowhere (Book.tracks is a raw list). */
private object ChapterUtilsPending {
  /**
   * Takes the first track with the FULL flag; a missing time or one of 0 or less gives null.
   */
  fun findPurchasedTime(book: Book): Long? = book.tracks
        .firstOrNull {
            it.hasTrialFlag(LicenseType.FULL)
        }
        ?.purchasedTime
        ?.takeIf { it > 0 }
}
