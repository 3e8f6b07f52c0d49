/*
 * Drives one RecyclerView list in one of three modes, fixed by which constructor runs: purchased
 * books with a shelf button and download state, cart products with check marks and swipe actions,
 * or a country dialing-code picker split into lettered sections. The mode number in type decides
 * how every bind, view-type and holder-creation call behaves. The untyped fields items2, host and
 * helper hold a different object in each mode, so each mode's methods must only run on an adapter
 * built in that mode. Rows come from the base adapter's items through getItemAt.
 */
package com.pelnetec.talnenia.ui.read

import android.graphics.drawable.GradientDrawable
import android.icu.text.AlphabeticIndex
import android.icu.util.ULocale
import android.view.View
import android.view.ViewGroup
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity
import callbacks.CartSelectionHost
import callbacks.CartSwipeListener
import app.bridge.CartBookAdapter
import app.bridge.CartBookViewHolder
import app.bridge.CartItemClickListener
import app.store.list.TypedCellHolder
import com.google.android.gms.internal.play_billing.g0_2
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.tools.download.DownloadManager
import com.pelnetec.talnenia.ui.account.register.CountryCodeChooseActivity
import com.pelnetec.talnenia.ui.user.PurchasedBookListActivity
import app.constants.ValidityStatus
import app.countrycode.CountryCodeEntry
import app.countrycode.CountryCodeSection
import app.countrycode.CountryCodeViewHolder
import app.countrycode.CountryItem
import app.quote2.WhitespacePatterns
import app.dispatch4.DispatchFunction
import app.e2e.TestIdUtils
import app.entity.BookInfo
import com.pelnetec.talnenia.entity.store.CartProductEntity as CartProduct
import app.download2.BookItemViewHolder
import app.download2.PurchasedShelfClickListener
import androidx.recyclerview.widget.RecyclerView
import ui.base.BaseRecyclerAdapter
import ui.base.BaseViewHolder
import app.tts4.SdkInitializer
import app.shelf.DownloadStateListener
import app.booknote.ShelfState
import app.store.DownloadOption
import java.util.Locale

class ReadListAdapter : BaseRecyclerAdapter {
    /**
     * 1 for purchased books, 2 for the cart (no-argument constructor), 3 for the country picker.
     * Only the constructors set it.
     */
    val type: Int
    /**
     * In mode 1 a set of book ids looked up after trimming and shown as loading, in mode 2 the
     * list of checked cart products, and in mode 3 the starting row of each section.
     */
    var items2: Any? = null
    /**
     * The owning activity in modes 1 and 3. In mode 2, selectAll reads it as a CartSelectionHost.
     */
    var host: Any? = null
    /**
     * The DownloadManager given to every mode-1 holder, or in mode 3 the list of
     * CountryCodeSection.
     */
    var helper: Any? = null

    constructor() : super() {
        type = 2
    }

    /**
     * Same dispatch as the two-argument onBindViewHolder: mode 1 binds the base row and then the
     * shelf button, mode 2 binds the cart row entirely itself without the base bind, and other
     * modes defer to the base class.
     */
    override fun bindViewHolder(holder: BaseViewHolder, position: Int) {
        when (type) {
            1 -> {
                val bookItemViewHolder = holder as BookItemViewHolder
                super.bindViewHolder(bookItemViewHolder, position)
                bindShelfButton(bookItemViewHolder, position)
            }

            2 -> {
                bindCartItem(holder as CartBookViewHolder, position)
            }

            else -> {
                super.bindViewHolder(holder, position)
            }
        }
    }

    /**
     * In mode 3, header rows carry an empty code and get type 0, while country rows get 1;
     * onCreateViewHolder maps these to a header cell and a country holder. Other modes return the
     * position itself, and onCreateViewHolder ignores viewType there.
     */
    override fun getItemViewType(position: Int): Int {
        return when (type) {
            3 -> {
                val item = getItemAt(position) as CountryItem?
                if (item != null && !item.code.isNullOrEmpty()) 1 else 0
            }

            else -> {
                position
            }
        }
    }

    /**
     * Works out the shelf state for the row and styles the pill-shaped shelf button to match. A
     * row whose item is null is left untouched.
     */
    fun bindShelfButton(holder: BookItemViewHolder, position: Int) {
        val bookInfo = getItemAt(position) as BookInfo? ?: return
        val bookId = bookInfo.bookId
        val purchasedBookListActivity = host as PurchasedBookListActivity
        // Membership in this set marks the row as loading, which takes precedence over the shelf
        // lookup below.
        val isLoading = (items2 as LinkedHashSet<*>).contains(bookId?.trim())
        val dispatchFunction = DispatchFunction(7, this, bookInfo)
        val actionContainer = holder.secondaryActionContainer
        // A null bookId makes the !! throw inside runCatching, so it ends as null like a failing
        // query, and the book counts as not in the shelf.
        val shelfBook: ShelfBookItemEntity? = runCatching {
            SdkInitializer.requireSdk().userRepository.query({ db -> db?.getShelfBook(bookId!!) }, false)
        }.getOrNull()
        val inShelf = shelfBook != null && shelfBook.dataStatus == ValidityStatus.Valid.value
        // Only a stored shelf book whose dataStatus equals ValidityStatus.Valid counts as in the
        // shelf; a stored row with any other status shows NOT_IN_SHELF.
        val shelfState = if (isLoading) {
            ShelfState.LOADING
        } else if (shelfBook != null && shelfBook.dataStatus == ValidityStatus.Valid.value) {
            ShelfState.IN_SHELF
        } else {
            ShelfState.NOT_IN_SHELF
        }
        val stateText = holder.shelfStateText
        val stateImage = holder.shelfStateImage
        val showLoading = shelfState == ShelfState.LOADING
        // While loading, only the progress bar shows, and the icon and label are hidden.
        holder.shelfLoadingBar.visibility = if (showLoading) View.VISIBLE else View.GONE
        stateImage.visibility = if (showLoading) View.GONE else View.VISIBLE
        stateText.visibility = if (showLoading) View.GONE else View.VISIBLE
        actionContainer.isClickable = !showLoading
        val currentTextColor: Int = holder.authorText.currentTextColor
        val density: Float = holder.itemView.context.resources.displayMetrics.density
        val gradientDrawable = GradientDrawable()
        // A radius of 1000 dp, far beyond a button's size, gives fully rounded ends.
        gradientDrawable.cornerRadius = 1000.0f * density
        if (inShelf) {
            gradientDrawable.setColor(holder.resolveThemeColor(R.attr.theme_wd_bg_gray100))
        } else {
            gradientDrawable.setColor(holder.resolveThemeColor(R.attr.theme_bg_color_white))
            // The outline is one dp in pixels, truncated and floored at 1: at density 0.75 it
            // truncates to 0 and becomes 1, and at 2.0 it is 2.
            val strokeWidth = (density * 1.0f).toInt()
            gradientDrawable.setStroke(
                if (strokeWidth >= 1) strokeWidth else 1,
                holder.resolveThemeColor(R.attr.theme_wd_border_secondary)
            )
        }
        actionContainer.background = gradientDrawable
        // The icon and label are refreshed only when visible. They take the author text's current
        // color so they match that line.
        if (!showLoading) {
            stateImage.setImageResource(if (inShelf) R.drawable.ic_shelf_filled else R.drawable.ic_shelf_outlined)
            stateImage.setColorFilter(currentTextColor)
            stateText.setTextColor(currentTextColor)
            stateText.setText(if (inShelf) R.string.trial_in_shelf else R.string.trial_add_to_shelf)
        }
        // The listener captures the state computed in this bind, so it is replaced on every rebind
        // to stay current.
        actionContainer.setOnClickListener(
            PurchasedShelfClickListener(shelfState, inShelf, purchasedBookListActivity, dispatchFunction, holder, bookInfo)
        )
    }

    /**
     * Replaces the selection with every product in items, then tells the host whether all rows are
     * now selected.
     */
    fun selectAll() {
        val selected = items2 as ArrayList<Any?>
        selected.clear()
        val data = items
        if (data != null && !data.isEmpty()) {
            for (product in items!! as List<CartProduct>) {
                selected.add(product)
            }
        }
        val selectionHost = host as CartSelectionHost
        val size = selected.size
        val count = itemCount
        // An empty list reports false even though the selection size and itemCount are both 0.
        selectionHost.updateSelectAllState(size == count && count > 0)
        notifyDataSetChanged()
    }

    /**
     * Binds one cart product: the check mark from the selection list, the swipe position, and
     * click handling. Every view is reset here because holders are reused across products.
     */
    fun bindCartItem(holder: CartBookViewHolder, position: Int) {
        val swipeLayout = holder.swipeLayout
        val product = getItemAt(position) as CartProduct
        holder.bind(product)
        val productId = product.productId
        TestIdUtils.toTestId("product_$productId")
        val contentContainer = holder.contentContainer
        val deleteButton = holder.deleteButton
        val moveFavoriteButton = holder.moveFavoriteButton
        // Checked state is list membership, so it depends on the product's equals.
        val isChecked = (items2 as ArrayList<*>).contains(product)
        holder.checkFlagView.isSelected = isChecked
        // Only the product whose id equals CartBookAdapter.nextId stays swiped open; any other
        // reused row is closed, so an open state does not carry over onto another product.
        if (productId == CartBookAdapter.nextId) {
            swipeLayout.open(false)
        } else {
            swipeLayout.close(true)
        }
        // A fresh swipe listener per bind ties swipe events to the product now shown.
        swipeLayout.setSwipeListener(CartSwipeListener(product, this))
        // One listener serves all three views.
        val clickListener = CartItemClickListener(holder, this, product)
        contentContainer.setOnClickListener(clickListener)
        deleteButton.setOnClickListener(clickListener)
        moveFavoriteButton.setOnClickListener(clickListener)
    }

    /**
     * RecyclerView's entry point for full binds, with the same per-mode steps as bindViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (type) {
            1 -> {
                val bookItemViewHolder = holder as BookItemViewHolder
                super.bindViewHolder(bookItemViewHolder, position)
                bindShelfButton(bookItemViewHolder, position)
            }

            2 -> {
                bindCartItem(holder as CartBookViewHolder, position)
            }

            else -> {
                super.onBindViewHolder(holder, position)
            }
        }
    }

    /**
     * Mode 1 holders share the adapter's DownloadManager, and mode 3 picks a header cell for
     * viewType 0 or a country row otherwise.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (type) {
            1 -> BookItemViewHolder(parent, 2, helper as DownloadManager?)
            2 -> CartBookViewHolder(parent)
            else -> if (viewType == 0) TypedCellHolder(parent, 3) else CountryCodeViewHolder(parent)
        }
    }

    /**
     * Builds the whole picker list up front: it parses the string array, sorts names by pinyin
     * collation, groups them under A-Z or an overflow key, and then flattens the sections into
     * header and country rows.
     */
    constructor(activity: CountryCodeChooseActivity) : super() {
        type = 3
        host = activity
        val stringArray = activity.resources.getStringArray(R.array.country_name_and_code)
        // Each line holds the index key, the country name and two trailing codes
        val parsed = stringArray.asIterable().mapNotNull { line ->
            val parts = WhitespacePatterns.whitespace.split(line.trim())
            // Lines with fewer than four tokens are dropped.
            if (parts.size >= 4) {
                // The name is every token between the first and the last two, so multi-word names
                // survive: for "A Foo Bar x y" the name is "Foo Bar".
                val name = parts.subList(1, parts.size - 2).joinToString(" ")
                Pair(
                    parts.first(),
                    CountryCodeEntry(name, g0_2.i(parts.last(), "+"), parts[parts.lastIndex - 1])
                )
            } else {
                null
            }
        }
        // Lines keyed "#" form the common-use section. They also enter the full list below, so
        // those countries appear in two sections.
        val commonUse = parsed.filter { it.first == "#" }.map { it.second }.distinctBy { it.iso }
        // Pinyin collation orders and buckets the names, and English labels are added so Latin
        // initials get buckets too.
        val alphabeticIndex = AlphabeticIndex<Any>(ULocale("zh@collation=pinyin")).addLabels(Locale.ENGLISH)
        val collator = alphabeticIndex.collator
        val immutableIndex = alphabeticIndex.buildImmutableIndex()
        // Deduplicated by iso, keeping the first line for each, so a repeat later in the array is
        // ignored.
        val entries = parsed.map { it.second }.distinctBy { it.iso }
        val groups = LinkedHashMap<String, MutableList<CountryCodeEntry>>()
        // Sorting before grouping keeps each group in collation order, since entries are appended
        // in sequence.
        for (entry in entries.sortedWith { first, second -> collator.compare(first.name, second.name) }) {
            var key = immutableIndex.getBucket(immutableIndex.getBucketIndex(entry.name))?.label ?: ""
            // Anything that is not a single letter A-Z goes to the overflow group
            if (key.length == 1) {
                val letter = key[0]
                // '[' is the character right after 'Z', so only A to Z pass; any other label falls
                // into the ellipsis group.
                if ('A' > letter || letter >= '[') {
                    key = "\u2026"
                }
            } else {
                key = "\u2026"
            }
            groups.getOrPut(key) { ArrayList() }.add(entry)
        }
        val sections = buildList {
            if (!commonUse.isEmpty()) {
                add(CountryCodeSection("#", commonUse))
            }
            // Keys sort by code point, so the ellipsis group (U+2026) comes after Z, while "#" is
            // added first, ahead of all of them.
            for (key in groups.keys.sorted()) {
                add(CountryCodeSection(key, groups.getValue(key)))
            }
        }
        helper = sections
        // Row offset of each section header
        val offsets = ArrayList<Int>(sections.size)
        var offset = 0
        for (section in sections) {
            // Each section takes its header row plus its countries: sizes 3 then 5 give offsets 0
            // and 4, with the next at 10.
            val next = section.countries.size + 1 + offset
            offsets.add(offset)
            offset = next
        }
        items2 = offsets
        val rows = ArrayList<CountryItem>()
        for (section in helper as List<CountryCodeSection>) {
            val key = section.key
            val title = if (key == "#") {
                (host as CountryCodeChooseActivity).getString(R.string.common_use)
            } else {
                key
            }
            // Header rows get an empty code, which is what getItemViewType uses to tell them from
            // country rows.
            rows.add(CountryItem(title, "", "", key))
            for (entry in section.countries) {
                rows.add(CountryItem(entry.name, entry.code, entry.iso, key))
            }
        }
        setItems(ArrayList<Any?>(rows))
    }

    /**
     * Partial binds in mode 1. An empty payload list means a full rebind; otherwise only the last
     * DownloadOption updates the download state, and the shelf-button marker rebinds just that
     * button, so the other views keep their content.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        when (type) {
            1 -> {
                val bookItemViewHolder = holder as BookItemViewHolder
                if (payloads.isEmpty()) {
                    super.bindViewHolder(bookItemViewHolder, position)
                    bindShelfButton(bookItemViewHolder, position)
                } else {
                    val downloadOption = payloads.filterIsInstance<DownloadOption>().lastOrNull()
                    if (downloadOption != null) {
                        bookItemViewHolder.updateDownloadState(downloadOption)
                    }
                    if (payloads.any { it == "payload_shelf_button" }) {
                        bindShelfButton(bookItemViewHolder, position)
                    }
                }
            }

            else -> {
                super.onBindViewHolder(holder, position, payloads)
            }
        }
    }

    /** The row of the purchased book whose file the download [entity] is for (its zone), or -1. */
    fun findPositionOf(entity: entity.store.serializers.Timestamp2): Int =
        items?.indexOfFirst { (it as? BookInfo)?.readerStyle?.fileId == entity.zone } ?: -1

    /**
     * Purchased-book mode, where the adapter creates one DownloadManager, passes it to every
     * holder, and gets its events through DownloadStateListener.
     */
    constructor(activity: PurchasedBookListActivity) : super() {
        type = 1
        host = activity
        val downloadManager = DownloadManager(activity)
        helper = downloadManager
        // Starts with no ids in the loading set, so every row first shows a settled shelf state.
        items2 = LinkedHashSet<String>()
        downloadManager.setListener(DownloadStateListener(3, this))
    }
}
