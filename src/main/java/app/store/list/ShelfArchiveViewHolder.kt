/*
 * Binds one archive result in the shelf search list. The keyword is highlighted in the title, and
 * the cover is built from up to four book covers and cached as a file per user and per cover set.
 * A row is inflated for each book in the archive. The coverLoader's level and payload act as a
 * request token, so a cover that is composed after the holder has been recycled is dropped.
 */
package app.store.list

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.ralterix.lib.widget.view.AdaptiveImageView
import com.bumptech.glide.Glide
import com.pelnetec.talnenia.R

import app.tts4.SdkInitializer
import app.covers.ArchiveCoverComposer
import app.util9.BookPaths
import app.util9.CoverUtils
import app.crypto.MD5 as HashUtils
import app.compat.createRequestWithReferer
import app.compat.AndroidUtils
import app.imageload.loadImage
import app.render.PaintRealmSet
import app.shelf.startFolderBookList
import app.util.getArchiveCacheKey
import app.util.getBookCacheKey
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity
import app.util.AppUtils

import java.io.File

import ui.base.BaseViewHolder

import p67.fox.Client

class ShelfArchiveViewHolder(parent: ViewGroup) : BaseViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.view_holder_shelf_archive_search_item, parent, false),
) {

    val titleView: TextView = itemView.findViewById(R.id.archive_title_TextView)
    val coverContainer: View = itemView.findViewById(R.id.archive_cover_ConstraintLayout)
    val coverImage: AdaptiveImageView = itemView.findViewById(R.id.archive_cover_ImageView)
    val matchedBooksContainer: ViewGroup = itemView.findViewById(R.id.archive_matched_books_container)
    /**
     * Only level, payload and target are used here: level counts binds and payload holds the bound
     * archive id, which together mark the current cover request.
     */
    val coverLoader = PaintRealmSet(coverImage)

    override fun bind(data: Any?) {
        bindWithPosition(data, adapterPosition)
    }

    override fun bindWithPosition(data: Any?, position: Int) {
        val shelfArchive = data as? ShelfArchive ?: return
        val archive = shelfArchive.archive
        val keyword = shelfArchive.keyword
        val cacheKey = getArchiveCacheKey(archive)
        // The bookmarks are treated as shelf book entities; when they are null, no cover URLs are
        // built and no book rows are added.
        @Suppress("UNCHECKED_CAST")
        val books = archive.bookmarks as List<ShelfBookItemEntity>?
        titleView.text = AppUtils.highlightKeyword(archive.title, keyword, titleView)
        // Only the first four books feed the cover, and books with no request are dropped; for
        // example, with six books where two of the first four give null, the cover uses two URLs.
        val coverUrls = books?.take(4)?.mapNotNull { bookMetadata ->
            bookMetadata.cover.createRequestWithReferer()
        }.orEmpty()

        // Start a new cover request and drop whatever the view was loading before
        val archiveId = archive.clientArchiveId
        // Raising level makes any cover callback started by an earlier bind fail the token check
        // below.
        coverLoader.level++
        coverLoader.payload = archiveId
        val target = coverLoader.target as ImageView
        // Clearing the Glide request stops an earlier load from painting the previous archive's
        // image into this recycled view.
        Glide.with(target).clear(target)
        val taskId = coverLoader.level

        if (coverUrls.isNotEmpty()) {
            val coverDir = BookPaths.getArchiveCoverDir(archive.clientArchiveId)
            val coverKeys = coverUrls.mapNotNull { cover ->
                cover?.cacheKey
            }
            // The file name is the user id followed by the MD5 of the joined cache keys, so a
            // different set or order of covers, or another user, gets its own file instead of
            // reusing a stale one.
            val coverHash = HashUtils.md5String(CoverUtils.joinUrls(coverKeys))
            val fileName = SdkInitializer.requireSdk().account.userId() + coverHash
            val coverFile = File(coverDir, fileName)
            if (coverFile.exists()) {
                // Tint and background are cleared because showPlaceholderCover may have set them
                // on this view during an earlier bind.
                coverImage.imageTintList = null
                coverImage.background = null
                val absolutePath = coverFile.absolutePath
                coverImage.loadImage(
                    absolutePath,
                    R.drawable.ic_folder_outlined,
                    Client.e(),
                )
            } else {
                // Composition is posted to run after this bind returns, so the token captured
                // above is already in place when it runs.
                coverImage.post {
                    // Compose the grid cover, then show it if the holder still shows this archive
                    ArchiveCoverComposer.compose(coverImage.context, coverUrls, coverDir, coverFile) { composed ->
                        if (coverLoader.level != taskId || coverLoader.payload != archiveId) return@compose
                        if (composed) {
                            coverImage.imageTintList = null
                            coverImage.background = null
                            coverImage.loadImage(
                                coverFile.absolutePath,
                                R.drawable.ic_folder_outlined,
                                Client.e(),
                            )
                        } else {
                            // Composition failed, so the folder placeholder is shown instead of an
                            // empty view.
                            showPlaceholderCover()
                        }
                    }
                }
            }
        } else {
            showPlaceholderCover()
        }

        // The container is emptied first because holders are reused; otherwise rows from earlier
        // binds would pile up.
        matchedBooksContainer.removeAllViews()
        books?.forEach { book ->
            val bookView = LayoutInflater.from(itemView.context)
                .inflate(R.layout.view_holder_shelf_store_item_layout, matchedBooksContainer, false)
            val bookKey = getBookCacheKey(book)

            val bookParams = bookView.layoutParams as ViewGroup.MarginLayoutParams
            bookParams.leftMargin = itemView.resources.getDimensionPixelSize(R.dimen.micro_item_layout_padding)
            bookView.layoutParams = bookParams

            val coverImageView: AdaptiveImageView = bookView.findViewById(R.id.search_result_cover_ImageView)
            val titleTextView: TextView = bookView.findViewById(R.id.search_result_name_TextView)
            val authorTextView: TextView = bookView.findViewById(R.id.search_result_author_TextView)

            CoverUtils.loadCoverWithTransform(
                coverImageView,
                book.cover.createRequestWithReferer(),
                AndroidUtils.dpToPixels(4),
            )
            titleTextView.text = AppUtils.highlightKeyword(book.resourceName, keyword, titleTextView)
            val authors = AndroidUtils.joinStringsWithSpace(book.authorList?.let { ArrayList(it) })
            authorTextView.text = AppUtils.highlightKeyword(authors, keyword, authorTextView)
            // Action 0 is passed so the book opens through the same coroutine path as a shelf
            // click.
            bookView.setOnClickListener(BookClickListener(book, 0))

            matchedBooksContainer.addView(bookView)
        }

        val archiveClickListener = View.OnClickListener { view ->
            startFolderBookList(view.context, archive)
        }
        coverContainer.setOnClickListener(archiveClickListener)
    }

    /**
     * Shows a folder icon centred on a rounded rectangle, with both colours taken from theme
     * attributes.
     */
    fun showPlaceholderCover() {
        coverImage.scaleType = ImageView.ScaleType.CENTER

        val context = itemView.context

        val backgroundDrawable = GradientDrawable()
        backgroundDrawable.shape = GradientDrawable.RECTANGLE
        // The radius is 4.5dp converted to pixels; at a density of 2 it is 9px.
        backgroundDrawable.cornerRadius = context.resources.displayMetrics.density * 4.5f
        val backgroundValue = TypedValue()
        // If the attribute does not resolve, the fixed colour is used; if it points to a colour
        // resource, that resource is loaded; otherwise the resolved data is used as the colour
        // itself.
        val backgroundColor = if (!context.theme.resolveAttribute(R.attr.theme_wd_bg_gray100, backgroundValue, true)) {
            0xFFF1F2F3.toInt()
        } else if (backgroundValue.resourceId != 0) {
            context.getColor(backgroundValue.resourceId)
        } else {
            backgroundValue.data
        }
        backgroundDrawable.setColor(backgroundColor)

        coverImage.background = backgroundDrawable
        coverImage.setImageResource(R.drawable.ic_folder_outlined)

        val tintValue = TypedValue()
        // The icon tint is resolved the same way, and the bind paths above clear it again before
        // loading a real cover.
        val iconTint = if (!context.theme.resolveAttribute(R.attr.theme_wd_icon_disable, tintValue, true)) {
            0xFFD3D5D9.toInt()
        } else if (tintValue.resourceId != 0) {
            context.getColor(tintValue.resourceId)
        } else {
            tintValue.data
        }
        coverImage.imageTintList = ColorStateList.valueOf(iconTint)
    }
}
