/*
 * Handles a tap on a catalog entry. When trialGate is on and an owner exists, it logs a
 * trial-limit event and opens the trial prompt instead of navigating. Otherwise it opens the
 * entry's path in the reader and hides the catalog.
 */
package com.pelnetec.talnenia.ui.read

import android.view.View
import com.pelnetec.talnenia.entity.BookCatalogEntity as CatalogEntry
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import analytics.Analytics

public class LinkClickListener(val trialGate: Boolean, val owner: ReaderHost?, val linkSource: Any?, val linkTarget: BookCatalogFragment) : View.OnClickListener {
    public override fun onClick(v: View?) {
        if (trialGate) {
            var b: ReaderHost? = owner
            if (b != null) {
                // The owner must be a ReadiumReaderActivity, or this cast throws.
                var activity: ReadiumReaderActivity = b as ReadiumReaderActivity
                var ss: Array<String> = arrayOf("book_id", activity.bookId, "trigger_type", "catalog_click")
                Analytics.logEvent("trial_limit_reached", *ss)
                activity.trialPrompt().open()
                return
            }

        }

        var link: String = (linkSource as CatalogEntry).path
        // Nothing happens unless the parent is a BookCatalogFragment2 with a non-null dataSource
        // and the path is non-empty.
        var dataSource = (linkTarget.parentFragment as? BookCatalogFragment2)?.dataSource
        if (dataSource != null) {
            if (link.length > 0) {
                (dataSource.first as ReadiumReaderActivity).openLink(link, null)
                (dataSource.second as BookCatalogFragment2).hideWithAnimation()
            }

        }

    }
}
