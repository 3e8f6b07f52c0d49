/*
 * Runs as a click action that opens a screen chosen by kind. Kind 0 records a publisher navigation
 * event and then opens the author detail screen marked as a publisher. Every other kind opens a
 * book list for a category without recording anything. The ids and names for each screen are read
 * from fields of the Book and passed as intent extras.
 */
package app.store

import android.content.Intent
import app.analytics.SharedDispatchHolder
import app.analytics.DetailSection
import app.analytics.NavigationState
import com.pelnetec.talnenia.ui.store.AuthorDetailActivity
import com.pelnetec.talnenia.ui.store.NewBookListActivity
import entity.store.serializers.Book

internal class NavigationAction(
    private val host: ProductActivityNavigator,
    private val item: Book,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                val authorId = item.released
                val authorName = item.copyright

                // Tracking happens before the activity starts, with the event path built from the
                // same id.
                SharedDispatchHolder.dispatchFactory.track(
                    host.trackingId,
                    DetailSection.PUBLISHER,
                    NavigationState.NAVIGATED,
                    "/publisher/$authorId",
                    1
                )

                host.context.startActivity(Intent(host.context, AuthorDetailActivity::class.java).apply {
                    putExtra("AuthorId", authorId)
                    putExtra("AuthorName", authorName)
                    putExtra("IsPublisher", true)
                })
            }
            else -> {
                // The category id and name are taken from the book's checksum and narrator fields.
                val categoryId = item.checksum
                val categoryName = item.narrator

                host.context.startActivity(Intent(host.context, NewBookListActivity::class.java).apply {
                    putExtra("CategoryId", categoryId)
                    putExtra("CategoryName", categoryName)
                })
            }
        }
    }
}
