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
import app.api.ApiHolder
import backend.LocalBackend
import com.pelnetec.talnenia.entity.home.NewWidgetDetailEntity
import com.pelnetec.talnenia.ui.home.BookSectionListActivity
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import com.pelnetec.talnenia.ui.home.HomeMainActivity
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
import org.robolectric.Shadows
import org.robolectric.annotation.Config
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

    private fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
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

    @Test
    @Config(qualifiers = "w900dp-h1200dp") // a tablet: the category row fits the screen (the screen centres the chosen one among its visible rows)
    fun newBookListShowsCategoryBooks() {
        val a = AppHost.launch(NewBookListActivity::class.java, Intent(AppHost.app, NewBookListActivity::class.java)
            .putExtra("CategoryId", 2L).putExtra("CategoryName", "历史")).get()
        shows(a, "古道行旅")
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
    fun bookDetailShowsTheProduct() {
        val a = AppHost.launch(BookDetailActivity::class.java, Intent(AppHost.app, BookDetailActivity::class.java)
            .putExtra("ProductId", 1003L).putExtra("extra_purchase_source", "store")).get()
        shows(a, "古道行旅")
        shows(a, "沈知行")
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

    @Test
    fun storeTabShowsWidgets() {
        val a = AppHost.launch(HomeMainActivity::class.java).get()
        shows(a, "新书上架")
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
        assertTrue(tooltip!!.contentView.findViewById<View>(R.id.trial_detail_tooltip_message_TextView) != null)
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
        assertTrue(texts(author).none { it.contains("山间笔记") || it.contains("星空下的物理") })
    }

    @Test
    fun promotionPageShowsItsBooks() {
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
