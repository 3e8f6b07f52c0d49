package com.pelnetec.talnenia

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.api.ApiHolder
import android.os.SystemClock
import android.view.MotionEvent
import app.tts4.SdkInitializer
import app.util9.FormatUtils
import app.vault.TokenStore
import backend.LocalBackend
import backend.StoreData
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import com.ralterix.lib.layout.SmartRefreshLayout
import com.pelnetec.talnenia.entity.home.NewWidgetDetailEntity
import com.pelnetec.talnenia.ui.home.BookSectionListActivity
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import com.pelnetec.talnenia.ui.user.cart.CartBuySuccessActivity
import app.shelf.HomeBookShelfFragment
import home.HomeTab
import com.pelnetec.talnenia.ui.store.AuthorDetailActivity
import com.pelnetec.talnenia.ui.store.BookCategoryListActivity
import com.pelnetec.talnenia.ui.store.BookDetailActivity
import com.pelnetec.talnenia.ui.store.BookListActivity
import com.pelnetec.talnenia.ui.store.ContentsActivity
import com.pelnetec.talnenia.ui.store.NewBookListActivity
import com.pelnetec.talnenia.ui.store.ProductActiveActivity
import com.pelnetec.talnenia.ui.store.RecommendBookListActivity
import com.pelnetec.talnenia.ui.store.search.SearchActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.widget.PopupWindow
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StoreScreensTest {

    private lateinit var backend: LocalBackend

    @Before
    fun setUp() {
        AppHost.agreed()
        networkConnected()
        backend = AppHost.backend()
    }

    /**
     * The device is online, as Android reports it: Robolectric's active network has no capabilities, so
     * NetworkUtils.isConnected() is false and screens that load only when online (BookDetailActivity.onResume) skip.
     */
    private fun networkConnected() {
        val manager = AppHost.app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        Shadows.shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    /** Like AppHost.idle, but the main looper's clock moves on too, so frames (layout of lists) and delayed posts run. */
    private fun idle(seconds: Long = 3) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    private fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    private fun texts(view: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }

    /** Waits (up to 20 s of work) until [text] is on the screen. */
    private fun shows(activity: Activity, text: String) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end && texts(activity).none { it.contains(text) }) idle(1)
        assertTrue("'$text' not in ${texts(activity)}", texts(activity).any { it.contains(text) })
    }

    /** Taps [text] on the screen as a user does: the nearest view around it that takes a tap. */
    private fun tap(activity: Activity, text: String) {
        shows(activity, text)
        fun find(v: View): View? {
            if (v.visibility != View.VISIBLE) return null
            if (v is TextView && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        var view: View? = find(activity.window.decorView) ?: error("no view shows '$text'")
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        assertTrue("nothing takes a tap on '$text'", view != null)
        view!!.performClick()
        idle(1)
    }

    /** The screen that [activity] started, started as Android starts it. */
    private fun <T : Activity> next(activity: Activity, type: Class<T>): T {
        val intent = Shadows.shadowOf(activity).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        return AppHost.launch(type, intent).get()
    }

    /** A store widget's detail as the store home hands it on (BannerClickHandler / RecommendWidgetViewHolder). */
    private fun widget(title: String, dataSource: String) = ApiHolder.json.encodeToString(
        NewWidgetDetailEntity.serializer(),
        NewWidgetDetailEntity().apply {
            widgetTitle = title
            widgetViewParam = """{"dataSource":"$dataSource","typeKey":"new","pageSize":"20"}"""
        })

    @Test
    fun contentsShowsTheBookContents() {
        val a = AppHost.launch(ContentsActivity::class.java, Intent(AppHost.app, ContentsActivity::class.java)
            .putExtra("BookContents", "第一章 山路\n第二章 溪水")).get()
        shows(a, "第二章 溪水")
    }

    @Test
    fun categoryListShowsBackendCategories() {
        val a = AppHost.launch(BookCategoryListActivity::class.java)
        shows(a.get(), "历史")
    }

    @Test
    fun bookListShowsCategoryBooks() {
        val a = AppHost.launch(BookListActivity::class.java, Intent(AppHost.app, BookListActivity::class.java)
            .putExtra("CategoryId", 1L).putExtra("CategoryName", "文学")).get()
        shows(a, "文学")
        shows(a, "海边的灯塔")
    }

    /** On a phone, eight categories and "All" are wider than the screen: the last one's chip is off it at first. */
    @Test
    fun newBookListShowsCategoryBooks() {
        for (id in 4L..8L) {
            backend.store.categories += StoreData.Category(id, -1, "分类$id", "", id.toInt(), id)
            backend.store.books += StoreData.Book(2000 + id, "res-${2000 + id}", "第${id}类的书", 501, "林远", 301, "青川出版社", id, 1f, 1f, "zh-Hans", "", 20 + id, 10, 1000)
        }
        val categories = AppHost.launch(BookCategoryListActivity::class.java).get()
        shows(categories, "分类8")
        categories.dataRecyclerView.smoothScrollToPosition(categories.dataRecyclerView.adapter!!.itemCount - 1) // the user swipes down the list
        tap(categories, "文学") // the last chip of the row
        val books = next(categories, NewBookListActivity::class.java)
        shows(books, "山间笔记")
        tap(books, "科普")
        shows(books, "星空下的物理")
    }

    /** A sub-category's chip lists its own books; the sub row's "All books" lists the category's books again, not the whole store's. */
    @Test
    fun newBookListSubCategoryChipShowsItsBooks() {
        backend.store.categories += StoreData.Category(9, 1, "散文", "", 9, 9)
        backend.store.books += StoreData.Book(2009, "res-2009", "林间散记", 501, "林远", 301, "青川出版社", 9, 1f, 1f, "zh-Hans", "", 29, 10, 1000)
        val categories = AppHost.launch(BookCategoryListActivity::class.java).get()
        tap(categories, "文学")
        val books = next(categories, NewBookListActivity::class.java)
        shows(books, "山间笔记")
        tap(books, "散文")
        shows(books, "林间散记")
        assertTrue(texts(books).toString(), texts(books).none { it == "山间笔记" })
        // The sub row's own "All books" chip (the top row has one too).
        val subRow = books.findViewById<ViewGroup>(R.id.book_list_sub_category_RecyclerView)
        var chip: View? = (0 until subRow.childCount).map { subRow.getChildAt(it) }.firstOrNull { row -> texts(row).any { it == books.getString(R.string.all_books) } }
        while (chip != null && !chip.hasOnClickListeners()) chip = (chip as? ViewGroup)?.getChildAt(0)
        chip!!.performClick()
        idle(1)
        shows(books, "山间笔记")
        assertTrue(texts(books).toString(), texts(books).none { it == "星空下的物理" || it == "林间散记" })
    }

    /** Choosing a language in a category's book list lists only that category's books in that language. */
    @Test
    fun newBookListLanguageChoiceListsThatLanguagesBooks() {
        backend.store.books += StoreData.Book(2010, "res-2010", "山城舊事", 501, "林远", 301, "青川出版社", 1, 1f, 1f, "zh-Hant", "", 30, 10, 1000)
        val categories = AppHost.launch(BookCategoryListActivity::class.java).get()
        tap(categories, "文学")
        val books = next(categories, NewBookListActivity::class.java)
        shows(books, "山间笔记")
        books.findViewById<View>(R.id.book_list_language_layout).performClick()
        idle(1)
        val popup = Shadows.shadowOf(AppHost.app).latestPopupWindow!!.contentView
        fun find(v: View): View? = if (v is TextView && v.text.toString() == "繁體中文") v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var row: View? = find(popup)
        while (row != null && !row.hasOnClickListeners()) row = row.parent as? View
        row!!.performClick()
        idle(1)
        shows(books, "山城舊事")
        assertTrue(texts(books).toString(), texts(books).none { it == "山间笔记" })
    }

    @Test
    fun authorDetailShowsPublisherBooks() {
        val a = AppHost.launch(AuthorDetailActivity::class.java, Intent(AppHost.app, AuthorDetailActivity::class.java)
            .putExtra("AuthorId", 302L).putExtra("AuthorName", "远帆书局").putExtra("IsPublisher", true)).get()
        shows(a, "星空下的物理")
        shows(a, "2 books")
    }

    @Test
    fun recommendListShowsWidgetBooks() {
        val a = AppHost.launch(RecommendBookListActivity::class.java, Intent(AppHost.app, RecommendBookListActivity::class.java)
            .putExtra("WidgetDetailEntity", widget("新书上架", "/v1/store/suggestProducts/new")).putExtra("CategoryName", "新书上架")).get()
        shows(a, "新书上架")
        shows(a, "The River Clock")
    }

    @Test
    fun sectionListShowsWidgetBooks() {
        val a = AppHost.launch(BookSectionListActivity::class.java, Intent(AppHost.app, BookSectionListActivity::class.java)
            .putExtra("WidgetDetailEntity", widget("全部书籍", "/v1/store/suggestProducts/all"))).get()
        shows(a, "全部书籍")
        shows(a, "山间笔记")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    fun bookDetailShowsTheProduct() {
        val a = AppHost.launch(BookDetailActivity::class.java, Intent(AppHost.app, BookDetailActivity::class.java)
            .putExtra("ProductId", 1003L).putExtra("extra_purchase_source", "store")).get()
        shows(a, "古道行旅")
        shows(a, "沈知行")
        // The bottom bar leaves the trial and buy buttons room for their words.
        for (id in listOf(R.id.book_detail_trial_Button, R.id.book_detail_buy_Button)) {
            val button = a.findViewById<TextView>(id)
            assertTrue(button.text.toString(), button.width >= button.paint.measureText(button.text.toString()))
        }
    }

    @Test
    fun favouriteTapsAddThenRemoveTheBook() {
        AppHost.signIn(backend)
        val a = AppHost.launch(BookDetailActivity::class.java, Intent(AppHost.app, BookDetailActivity::class.java)
            .putExtra("ProductId", 1003L).putExtra("extra_purchase_source", "store")).get()
        shows(a, "古道行旅")
        for ((favourite, toast) in listOf(true to R.string.add_favorite, false to R.string.remove_favorite)) {
            a.favoriteLayout.performClick()
            val end = System.currentTimeMillis() + 20_000
            while (System.currentTimeMillis() < end && a.favoriteLayout.isSelected != favourite) idle(1)
            val label = if (favourite) R.string.label_favorited else R.string.label_favorite
            assertEquals(a.getString(label), a.favoriteLayout.textView.text.toString())
            assertEquals(favourite, backend.users.isFavorite("u1", 1003L))
            val shown = ShadowToast.getLatestToast()?.view as? TextView
            assertEquals(a.getString(toast), shown?.text?.toString() ?: ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun searchShowsMatchingBooks() {
        val a = AppHost.launch(SearchActivity::class.java).get()
        val input = a.findViewById<EditText>(R.id.search_input_EditText)
        input.setText("灯塔")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        shows(a, "海边的灯塔")
    }

    /** The store tab on a new install shows its rows; a pull to refresh ends and shows a row added since. */
    private fun storeTabShowsWidgetsAndRefreshes() {
        val a = AppHost.launch(HomeMainActivity::class.java).get()
        tap(a, a.getString(R.string.lbl_store))
        shows(a, "新书上架")
        // The top bar's search pill shows its hint within the bar.
        val pill = a.findViewById<ViewGroup>(R.id.home_store_top_search_TextView)
        val hint = generateSequence(listOf((pill.getChildAt(0) as ViewRootForTest).semanticsOwner.rootSemanticsNode)) { level -> level.flatMap { it.children }.ifEmpty { null } }
            .flatten().first { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == a.getString(R.string.search_hint) } }
        assertTrue(hint.positionInRoot.y + hint.size.height <= pill.height)
        // A row of its own (the SDK, made once per JVM, keeps the rows of earlier tests), last of the tab.
        val id = System.currentTimeMillis() / 1000
        val title = "特价好书 $id"
        backend.store.widgets += StoreData.Widget(id, "leftRightItems", title, 4, "/v1/store/suggestProducts/recommend", "recommend")
        val refresh = a.findViewById<SmartRefreshLayout>(R.id.home_store_RefreshLayout)
        val x = refresh.width / 2f
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float) = refresh.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, 20f)
        for (step in 1..30) touch(MotionEvent.ACTION_MOVE, 20f + step * 30)
        touch(MotionEvent.ACTION_UP, 920f)
        // The pull sets the spinner going; the layout hands the refresh to the screen once its spinner has settled, an
        // animation that Robolectric does not run: the test makes that call.
        assertTrue("the pull starts no refresh", refresh.isRefreshing)
        refresh.onRefreshListener.onRefresh(refresh)
        val rows = a.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.home_store_data_RecyclerView)
        val shown = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < shown && texts(a).none { it == title }) {
            rows.scrollToPosition((rows.adapter?.itemCount ?: 1) - 1) // the user scrolls to the end of the tab
            idle(1)
        }
        shows(a, title)
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end && refresh.isRefreshing) idle(1)
        assertTrue("the refresh spinner goes on", !refresh.isRefreshing)
    }

    @Test
    fun storeTabShowsWidgets() {
        AppHost.signIn(backend)
        storeTabShowsWidgetsAndRefreshes()
    }

    /**
     * Signed out, the stand-in refuses the user's notification calls (401); the store tab still loads and refreshes.
     * The SDK keeps its stores per JVM: a session stored by an earlier test is dropped.
     */
    @Test
    fun storeTabShowsWidgetsSignedOut() {
        val stores = SdkInitializer.requireSdk().config.userSettings
        (stores.third as TokenStore).clear()
        (stores.first as PublicationProfileStore).setString("user_info", "")
        storeTabShowsWidgetsAndRefreshes()
    }

    @Test
    fun listScreensCloseWithoutTheirSource() {
        val bookList = AppHost.launch(BookListActivity::class.java).get()
        assertTrue("BookList without CategoryId/TypeKey stays open", bookList.isFinishing)
        val noSource = AppHost.launch(RecommendBookListActivity::class.java, Intent(AppHost.app, RecommendBookListActivity::class.java)
            .putExtra("WidgetDetailEntity", widget("空", "")).putExtra("CategoryName", "空")).get()
        assertTrue("RecommendBookList without a dataSource stays open", noSource.isFinishing)
        val section = AppHost.launch(BookSectionListActivity::class.java).get()
        assertTrue("BookSectionList without a widget stays open", section.isFinishing)
    }

    @Test
    fun bookDetailOfAnUnknownProductSaysSo() {
        val a = AppHost.launch(BookDetailActivity::class.java, Intent(AppHost.app, BookDetailActivity::class.java)
            .putExtra("ProductId", 9999L).putExtra("extra_purchase_source", "store")).get()
        val notExist = a.findViewById<View>(R.id.book_detail_not_exist_container_layout)
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end && notExist.visibility != View.VISIBLE) idle(1)
        assertEquals(View.VISIBLE, notExist.visibility)
    }

    @Test
    fun storeHomeRowsOpenTheTappedBook() {
        val home = AppHost.launch(HomeMainActivity::class.java).get()
        tap(home, "The River Clock") // the "新书上架" row (left to right)
        val detail = next(home, BookDetailActivity::class.java)
        shows(detail, "Anna Marsh")
        tap(home, "古道行旅") // the "全部书籍" row (top to bottom)
        shows(next(home, BookDetailActivity::class.java), "沈知行")
    }

    /**
     * The store tab with more top-to-bottom rows than fit the screen: rows scrolled in take the cells of rows scrolled
     * out ("全部书籍" with the free 星空下的物理 among them); none of their books, all sold at a discount, shows "Free".
     */
    @Test
    fun rowsOfDiscountedBooksScrolledIntoViewFlagNoneFree() {
        // Rows of their own, in 全部书籍's place (order 3): the tab keeps every row it got, and later tests' rows stay last.
        val id = System.currentTimeMillis() / 1000
        for (n in 1..4) backend.store.widgets += StoreData.Widget(id + n, "upDownItems", "特价书单 $n", 3, "/v1/store/suggestProducts/recommend", "recommend")
        val home = AppHost.launch(HomeMainActivity::class.java).get()
        shows(home, "新书上架")
        val rows = home.findViewById<ViewGroup>(R.id.home_store_data_RecyclerView)
        val free = home.getString(R.string.lbl_free)
        val seen = HashSet<String>()
        while (rows.canScrollVertically(1)) {
            rows.scrollBy(0, 200) // the user swipes down the tab
            idle(1)
            for (i in 0 until rows.childCount) texts(rows.getChildAt(i)).let { row ->
                if (row.any { it.startsWith("特价书单") }) assertTrue(row.toString(), free !in row)
                seen += row
            }
        }
        assertTrue(seen.toString(), "特价书单 4" in seen)
    }

    @Test
    fun categoryBooksOpenFromTheCategoriesTwice() {
        val categories = AppHost.launch(BookCategoryListActivity::class.java).get()
        repeat(2) {
            tap(categories, "历史")
            val books = next(categories, NewBookListActivity::class.java)
            idle()
            tap(books, "古道行旅")
            shows(next(books, BookDetailActivity::class.java), "沈知行")
        }
    }

    @Test
    fun bookWithATrialShowsItsTooltip() {
        val a = AppHost.launch(BookDetailActivity::class.java, Intent(AppHost.app, BookDetailActivity::class.java)
            .putExtra("ProductId", 1001L).putExtra("extra_purchase_source", "store")).get()
        shows(a, "山间笔记")
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end && Shadows.shadowOf(AppHost.app).latestPopupWindow?.isShowing != true) idle(1)
        val tooltip: PopupWindow? = Shadows.shadowOf(AppHost.app).latestPopupWindow
        assertTrue("no trial tooltip", tooltip?.isShowing == true)
        val message = tooltip!!.contentView.findViewById<TextView>(R.id.trial_detail_tooltip_message_TextView)
        assertEquals(View.VISIBLE, message.visibility)
        assertEquals(a.getString(R.string.trial_detail_tooltip_message), message.text.toString())
    }

    @Test
    fun authorPageShowsThatAuthorsNameAndBooksOnly() {
        val detail = AppHost.launch(BookDetailActivity::class.java, Intent(AppHost.app, BookDetailActivity::class.java)
            .putExtra("ProductId", 1003L).putExtra("extra_purchase_source", "store")).get()
        tap(detail, "沈知行")
        val author = next(detail, AuthorDetailActivity::class.java)
        shows(author, "古道行旅")
        assertEquals("沈知行", author.findViewById<TextView>(R.id.author_name_TextView).text.toString())
        shows(author, "1 books")
        shows(author, author.getString(R.string.all_language))
        assertTrue("the collapsed header shows over the expanded one", !author.findViewById<View>(R.id.book_list_top_collapsing_content_Layout).isShown)
        assertTrue(texts(author).none { it.contains("山间笔记") || it.contains("星空下的物理") })
    }

    @Test
    fun promotionPageShowsItsBooks() {
        AppHost.signIn(backend)
        val detail = AppHost.launch(BookDetailActivity::class.java, Intent(AppHost.app, BookDetailActivity::class.java)
            .putExtra("ProductId", 1006L).putExtra("extra_purchase_source", "store")).get()
        val row = detail.findViewById<View>(R.id.book_detail_activity_container_layout)
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end && row.visibility != View.VISIBLE) idle(1)
        row.performClick()
        val promotion = next(detail, ProductActiveActivity::class.java)
        shows(promotion, "春日读书节")
        shows(promotion, "1月1日 to 12月31日") // from its start to its end
        shows(promotion, "古道行旅")
        shows(promotion, "The River Clock")
        // Ticking one book selects it; the quote, and the order, are at the promotion's price (5.99 at 80%).
        val bookRow: View = promotion.findViewById<ViewGroup>(R.id.activity_book_list_RecyclerView).let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("古道行旅") }
        }
        // The original price has a line of its own under the promotion price, not a squeezed place beside it.
        val (priceTop, originalTop) = listOf(R.id.item_activity_price_value_TextView, R.id.item_activity_original_price_TextView).map { id ->
            IntArray(2).also { bookRow.findViewById<View>(id).getLocationInWindow(it) }[1] }
        assertTrue(originalTop >= priceTop + bookRow.findViewById<View>(R.id.item_activity_price_value_TextView).height)
        bookRow.findViewById<View>(R.id.item_activity_check_ImageView).performClick()
        shows(promotion, promotion.getString(R.string.has_select_count, 1))
        val price = FormatUtils.formatPrice(4.79f, "USD")
        shows(promotion, price)
        // With a second book ticked, the selected summary lists both at their prices; delete takes one off.
        val list = promotion.findViewById<ViewGroup>(R.id.activity_book_list_RecyclerView)
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("The River Clock") }
            .findViewById<View>(R.id.item_activity_check_ImageView).performClick()
        shows(promotion, FormatUtils.formatPrice(7.18f, "USD"))
        tap(promotion, promotion.getString(R.string.has_select_count, 2))
        val summary = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(texts(summary).containsAll(listOf("古道行旅", price, "The River Clock", FormatUtils.formatPrice(2.39f, "USD"))))
        val rows = summary.findViewById<ViewGroup>(R.id.dialog_select_product_data_RecyclerView)
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { texts(it).contains("The River Clock") }
            .findViewById<View>(R.id.dialog_activity_delete_TextView).performClick()
        idle(1)
        assertTrue(texts(summary).none { it == "The River Clock" })
        shows(promotion, promotion.getString(R.string.has_select_count, 1))
        assertEquals(price, promotion.findViewById<TextView>(R.id.activity_total_price_TextView).text.toString())
        promotion.findViewById<View>(R.id.activity_purchase_immediately_Button).performClick()
        idle()
        val confirm = next(promotion, OrderConfirmActivity::class.java)
        shows(confirm, price)
        // The Total row, what the book costs before a coupon, is the promotion's price too.
        assertTrue(texts(confirm.findViewById<View>(R.id.order_confirm_total_amount_Layout)).contains(price))
    }

    @Test
    fun anEndedPromotionSaysItEnded() {
        backend.store.promotions += StoreData.Promotion(2, "冬日书展", "五折", "", 1_700_000_000_000, 1_704_000_000_000, 0.5f, listOf(1002))
        // As a public promotion link opens it (PublicContentLinks.open).
        val promotion = AppHost.launch(ProductActiveActivity::class.java, Intent(AppHost.app, ProductActiveActivity::class.java).putExtra("activityId", 2L)).get()
        shows(promotion, promotion.getString(R.string.lbl_promotion_ended))
        shows(promotion, "海边的灯塔")
    }

    @Test
    fun aFreeBookClaimedFromItsDetailIsOfferedForReadingAndListedOnTheShelf() {
        // A new process starts in the background; in this JVM the app-wide foreground flag outlives the last test's app.
        app.tts4.BaseActivity.foregroundStarted = false
        AppHost.signIn(backend)
        val home = AppHost.launch(HomeMainActivity::class.java).get()
        val shelf = home.fragments[HomeTab.SHELF.tab] as HomeBookShelfFragment
        val detail = AppHost.launch(BookDetailActivity::class.java, Intent(AppHost.app, BookDetailActivity::class.java)
            .putExtra("ProductId", 1004L).putExtra("extra_purchase_source", "store")).get()
        tap(detail, detail.getString(R.string.free_get))
        val confirm = next(detail, OrderConfirmActivity::class.java)
        // The screen picks a method itself once the backend's config entries arrive.
        val ready = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < ready && !(confirm.hasQuote && confirm.getCardCheckImageView().isSelected)) idle(1)
        tap(confirm, confirm.getString(R.string.confirm_buy))
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end && !confirm.isFinishing) idle(1)
        val success = next(confirm, CartBuySuccessActivity::class.java)
        shows(success, success.getString(R.string.lbl_purchase_successful))
        success.onBackPressed()
        // The detail reloads as bought: its purchase mark shows and its button downloads (1) or reads (2) the book.
        val until = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < until && detail.purchaseFlagImageView.visibility != View.VISIBLE) idle(1)
        assertEquals(View.VISIBLE, detail.purchaseFlagImageView.visibility)
        assertTrue(detail.buyButton.text.toString(), detail.buyButton.currentType in listOf(1, 2))
        val offered = listOf(detail.getString(R.string.read), detail.getString(R.string.download))
        idle(3)
        assertTrue(detail.buyButton.text.toString(), detail.buyButton.text.toString() in offered)
        // The shelf tab lists it without a pull.
        home.switchTab(HomeTab.SHELF)
        idle(2)
        assertTrue(shelf.shelfAdapter.dataList.orEmpty().any { it.resource?.resourceName == "星空下的物理" })
    }

    @Test
    fun bookDetailShowsItsDiscountAndOpensItsContents() {
        val detail = AppHost.launch(BookDetailActivity::class.java, Intent(AppHost.app, BookDetailActivity::class.java)
            .putExtra("ProductId", 1001L).putExtra("extra_purchase_source", "store")).get()
        shows(detail, "(7.1折)") // 4.99 of 6.99
        val toc = detail.findViewById<View>(R.id.book_detail_toc_TextView)
        assertEquals(View.VISIBLE, toc.visibility)
        toc.performClick()
        shows(next(detail, ContentsActivity::class.java), "第二章 夏雨")
    }
}
