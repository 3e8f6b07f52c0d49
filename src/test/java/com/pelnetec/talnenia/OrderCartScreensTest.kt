/*
 * Robolectric tests that launch the order, cart, coupon, favorite, purchase, payment and redeem
 * screens through AppHost against a LocalBackend, first seeding the signed-in account "u1" with
 * the orders, coupons, favorites or purchases each screen will read. Before each test, setUp
 * starts a fresh backend, signs in and repoints the SDK's publication profile store at it;
 * tearDown stops it again. Screens are checked through the text they show: texts walks classic
 * view trees, and composeNodes walks Compose semantics for the Compose pages. Where results arrive
 * asynchronously, tests step AppHost.idle in loops capped at ten seconds of wall-clock time.
 * Several tests cross screens, as the user would: book detail, then order confirm, payment success
 * and the purchased list.
 */
package com.pelnetec.talnenia

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.api.ApiHolder
import app.tts4.SdkInitializer
import app.util9.FormatUtils
import backend.LocalBackend
import backend.UserData
import com.pelnetec.talnenia.entity.coupon.CouponEntity
import com.pelnetec.talnenia.entity.user.OrderEntity
import com.pelnetec.talnenia.tools.payment.PaymentOption
import com.pelnetec.talnenia.tools.payment.PaymentRecord
import com.pelnetec.talnenia.tools.payment.PaymentUtilActivity
import com.pelnetec.talnenia.ui.account.OrderDetailActivity
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import com.pelnetec.talnenia.ui.account.OrderListActivity
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import com.pelnetec.talnenia.entity.store.PaymentAmountEntity
import com.pelnetec.talnenia.entity.store.CartProductEntity
import com.pelnetec.talnenia.entity.store.CartPublisherEntity
import androidx.recyclerview.widget.RecyclerView
import app.bridge.CartBookAdapter
import com.pelnetec.talnenia.ui.store.BookDetailActivity
import com.pelnetec.talnenia.ui.store.UnbindCardHelperActivity
import com.pelnetec.talnenia.ui.user.CouponCenterActivity
import com.pelnetec.talnenia.ui.user.FavoriteBookListActivity
import com.pelnetec.talnenia.ui.user.PurchasedBookListActivity
import com.pelnetec.talnenia.ui.user.cart.CartBuySuccessActivity
import com.pelnetec.talnenia.ui.user.cart.ShoppingCartActivity
import com.pelnetec.talnenia.ui.user.coupon.CouponDetailActivity
import com.ralterix.lib.widget.group.GroupImageTextLayout
import json.JsonUtils
import com.pelnetec.talnenia.ui.user.redeem.RedeemBookActivity
import androidx.compose.ui.platform.ComposeView
import kotlinx.coroutines.runBlocking
import app.dialog.MultiModeDialog
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import app.shelf.HomeBookShelfFragment
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import home.HomeTab
import com.pelnetec.talnenia.ui.user.redeem.BookConfirmDialog
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Orders, cart, coupons and payment screens, started as the program starts them, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class OrderCartScreensTest {

    /**
     * Assigned anew in every setUp, so each test reads and seeds its own backend.
     */
    private lateinit var backend: LocalBackend

    @Before
    fun setUp() {
        AppHost.agreed()
        backend = AppHost.backend()
        AppHost.signIn(backend)
        // The SDK is made once per JVM, on the first test's Application: its own settings get this backend too.
        AppHost.pointAt(SdkInitializer.requireSdk().config.userSettings.first as PublicationProfileStore, backend)
    }

    @After
    fun tearDown() {
        // Stops this test's backend; the next setUp makes another, so seeded orders and coupons do
        // not carry over.
        backend.stop()
    }

    /**
     * A getter, so each use reads AppHost.app at that moment.
     */
    private val app get() = AppHost.app

    /**
     * Depth-first, in child order, collecting each TextView's text; other leaf views add nothing.
     * Tests depend on that order, e.g. a label's index sits one before its value's.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    /**
     * Each call takes the next start recorded on the Application's shadow, so a start is seen
     * once; null when none is left.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    private fun account() = backend.users.account("u1")

    @Test
    fun orderDetailShowsTheBackendsOrderAsTheListRowHandsItOn() {
        // payTime is in seconds: 1_700_000_000 s is 1_700_000_000_000 ms, the value handed to
        // formatDateTime below.
        account().orders += UserData.Order(9001, listOf(1001L), 3.99f, 1f, 6.99f, UserData.ORDER_PAID, 5, payTime = 1_700_000_000)
        // single() fails unless the refreshed list holds exactly the one seeded order.
        val order = runBlocking { SdkInitializer.requireSdk().userRepository.refreshOrder(0) }!!.single()
        // As OrderListViewHolder.onClick hands a row on.
        val intent = Intent(app, OrderDetailActivity::class.java).putExtra("OrderListItemBean", ApiHolder.json.encodeToString(OrderEntity.serializer(), order))
        val screen = AppHost.launch(OrderDetailActivity::class.java, intent).get()
        assertEquals("9001", screen.findViewById<TextView>(R.id.item_detail_value_two_TextView).text.toString())
        // The rows read as their labels say: the time (payTime, seconds) under "Order time", the id under "Order number".
        assertEquals(FormatUtils.formatDateTime(1_700_000_000_000L), screen.findViewById<TextView>(R.id.item_detail_value_one_TextView).text.toString())
        val labels = texts(screen.window.decorView)
        // Each label must come directly before its value in tree order; swapping the two rows'
        // values fails here.
        assertEquals(labels.indexOf(FormatUtils.formatDateTime(1_700_000_000_000L)) - 1, labels.indexOf(screen.getString(R.string.lbl_order_time)))
        assertEquals(labels.indexOf("9001") - 1, labels.indexOf(screen.getString(R.string.lbl_order_number)))
        assertEquals(FormatUtils.formatPrice(3.99f, "USD"), screen.findViewById<TextView>(R.id.item_detail_actual_pay_TextView).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.item_detail_value_five_LinearLayout).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.item_detail_value_six_LinearLayout).visibility)
    }

    @Test
    fun orderDetailRowsFollowThePayMethodAndOrderType() {
        // The screen is fed raw JSON, so any field left out takes the entity's default value.
        fun open(json: String) = AppHost.launch(OrderDetailActivity::class.java,
            Intent(app, OrderDetailActivity::class.java).putExtra("OrderListItemBean", json)).get()
        // With this payMethod value and couponAmount 0, row three reads R.string.free and the
        // coupon row five is hidden.
        val free = open("""{"orderId":"1","payMethod":"免费","type":2,"couponAmount":0}""")
        assertEquals(free.getString(R.string.free), free.findViewById<TextView>(R.id.item_detail_value_three_TextView).text.toString())
        assertEquals(View.GONE, free.findViewById<View>(R.id.item_detail_value_five_LinearLayout).visibility)
        // This payMethod hides row three entirely.
        val apple = open("""{"orderId":"2","payMethod":"APPLEPAY","type":2}""")
        assertEquals(View.GONE, apple.findViewById<View>(R.id.item_detail_value_three_LinearLayout).visibility)
        // A recharge order (type 1) shows its gift card as the one row.
        val recharge = open("""{"orderId":"3","payMethod":"银行卡","type":1,"giftCardVo":{"amount":5.0}}""")
        // For the recharge order, this payMethod value is shown as R.string.bank_card, and the
        // gift card appears inside the data list.
        assertEquals(recharge.getString(R.string.bank_card), recharge.findViewById<TextView>(R.id.item_detail_value_three_TextView).text.toString())
        assertTrue(texts(recharge.findViewById(R.id.order_detail_data_RecyclerView)).contains(recharge.getString(R.string.wd_book_gift_card)))
    }

    @Test
    fun orderListOpensFromTheMineTab() {
        account().orders += UserData.Order(9002, listOf(1002L), 3.99f, 0f, 3.99f, UserData.ORDER_PAID, 5)
        val screen = AppHost.launch(OrderListActivity::class.java).get()
        assertFalse(screen.isFinishing)
        // The backend's order is listed under its book's title, with its price.
        val list = screen.findViewById<View>(R.id.order_list_data_RecyclerView)
        // Polls one idle step at a time until the title shows or 10 s pass; the assertion message
        // then prints everything that was shown.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end && !texts(list).contains("海边的灯塔")) AppHost.idle(1)
        assertTrue(texts(list).toString(), texts(list).contains("海边的灯塔"))
        assertTrue(texts(list).contains(FormatUtils.formatPrice(3.99f, "USD")))
        // Its time as the backend holds it (seconds), not 1970.
        val placed = account().orders.single().createTime * 1000L
        // The prefix and the date share one TextView, so only the joined string matches.
        assertTrue(texts(list).contains(screen.getString(R.string.order_time) + FormatUtils.formatDateTime(placed)))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.purchase_list_empty_icon_Layout).visibility)
    }

    @Test
    fun orderConfirmShowsTheBackendsQuoteForTheCheckoutOwner() {
        // As OrderPaymentManager.quoteAndConfirm: the backend's quote for a book, opened with openOrderConfirm's extras.
        val owner = SdkInitializer.core().account.currentOwner()
        val amount = runBlocking { kotlinx.coroutines.withContext(owner) { SdkInitializer.core().api.getPayAmountEntity(listOf(1002L), emptyList(), emptyList(), 0, false) } }!!
        val intent = Intent(app, OrderConfirmActivity::class.java)
            .putExtra("PaymentAmountEntity", ApiHolder.json.encodeToString(PaymentAmountEntity.serializer(), amount))
            .putExtra("owner", owner.userId).putExtra("checkout_owner_generation", owner.generation)
            .putExtra("checkout_owner_process", OrderConfirmActivity.PROCESS_TOKEN)
        val screen = AppHost.launch(OrderConfirmActivity::class.java, intent).get()
        AppHost.idle(3)
        assertFalse(screen.isFinishing)
        assertTrue(texts(screen.window.decorView).toString(), texts(screen.window.decorView).contains("海边的灯塔"))
        // A launch for another user closes in onCreate (so Android never shows it).
        val other = Robolectric.buildActivity(OrderConfirmActivity::class.java, Intent(intent).putExtra("owner", "someone-else")).create().get()
        assertTrue(other.isFinishing)
    }

    @Test
    fun cartBuySuccessTellsThePurchaseWentThrough() {
        val screen = AppHost.launch(CartBuySuccessActivity::class.java).get()
        assertTrue(texts(screen.window.decorView).contains(screen.getString(R.string.lbl_purchase_successful)))
    }

    @Test
    fun unbindCardHelperExplainsHowToRemoveACard() {
        val screen = AppHost.launch(UnbindCardHelperActivity::class.java).get()
        assertTrue(texts(screen.window.decorView).contains(screen.getString(R.string.lbl_to_remove_a_saved_bank_card_open_the_pay)))
    }

    @Test
    fun couponCenterListsTheUsersCouponsAndHighlightsTheChosenTab() {
        // Gives the account coupon 1 before the screen loads.
        account().coupons[1] = 1
        val screen = AppHost.launch(CouponCenterActivity::class.java).get()
        AppHost.idle(3)
        val pager = screen.findViewById<View>(R.id.coupon_center_content_ViewPager)
        assertTrue(texts(pager).toString(), texts(pager).contains("新人礼券"))
        // The backend's times are seconds: the row shows this coupon's real dates.
        val coupon = backend.users.coupons.first { it.couponId == 1L }
        // Both backend times are seconds ×1000; the start is printed as a date, the end as a
        // date-time, joined by " - ".
        assertTrue(texts(pager).contains(FormatUtils.formatDate(coupon.startTime * 1000) + " - " + FormatUtils.formatDateTime(coupon.endTime * 1000)))
        screen.findViewById<View>(R.id.coupon_center_tab_used_TextView).performClick()
        AppHost.idle(1)
        // 0xFFFF8A00 is a Long literal because it exceeds Int.MAX_VALUE; toInt wraps it to the
        // negative Int that currentTextColor returns for this ARGB colour.
        assertEquals(0xFFFF8A00.toInt(), screen.findViewById<TextView>(R.id.coupon_center_tab_used_TextView).currentTextColor)
        assertFalse(0xFFFF8A00.toInt() == screen.findViewById<TextView>(R.id.coupon_center_tab_active_TextView).currentTextColor)
    }

    @Test
    fun couponCenterTabWithNoCouponsStillSaysSoWhenTheUserComesBackToIt() {
        // The user holds no coupons: they go through the tabs one by one (the usable tab's view is let go) and back to the first.
        val screen = AppHost.launch(CouponCenterActivity::class.java).get()
        AppHost.idle(3)
        // Used, expired, then back to active: leaving the usable tab lets its view go, so
        // returning has to build it again.
        for (tab in listOf(R.id.coupon_center_tab_used_TextView, R.id.coupon_center_tab_expired_TextView, R.id.coupon_center_tab_active_TextView)) {
            screen.findViewById<View>(tab).performClick()
            AppHost.idle(1)
        }
        // The usable tab is the fragment whose coupon_tab_type is 0; single fails if none or
        // several match.
        val usable = screen.supportFragmentManager.fragments.single { it.arguments?.getInt("coupon_tab_type", -1) == 0 }.requireView()
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case;
        // exactly one visible match is required.
        val empty = ArrayList<View>().also { usable.findViewsWithText(it, screen.getString(R.string.no_data), View.FIND_VIEWS_WITH_TEXT) }
        assertTrue("the usable tab shows no \"no data\" message: a blank page", empty.singleOrNull()?.isShown == true)
    }

    private fun couponIntent(coupon: CouponEntity) =
        Intent(app, CouponDetailActivity::class.java).putExtra("CouponEntity", JsonUtils.json.encodeToString(CouponEntity.serializer(), coupon))

    @Test
    fun couponDetailShowsTheCouponAndItsUseButtonOpensTheBook() {
        // Coupon 3 is for product 1003. Long.MAX_VALUE / 2000 stays inside Long even after a
        // seconds-to-millis ×1000: about 4.6e18, half of Long.MAX_VALUE.
        backend.users.coupons += UserData.Coupon(3, "单书券", 1.5f, 0, Long.MAX_VALUE / 2000, listOf(1003L))
        account().coupons[3] = 1
        // The screen gets the coupon as the API returns it, not the backend's own record.
        val coupon = runBlocking { SdkInitializer.requireSdk().api.getCouponList(1, 0) }!!.single { it.couponId == 3L }
        val screen = AppHost.launch(CouponDetailActivity::class.java, couponIntent(coupon)).get()
        assertEquals("单书券", screen.findViewById<TextView>(R.id.item_coupon_name_TextView).text.toString())
        val use = screen.findViewById<TextView>(R.id.item_coupon_use_coupon_Button)
        assertEquals(screen.getString(R.string.use_coupon), use.text.toString())
        use.performClick()
        val opened = nextStarted()!!
        assertEquals(BookDetailActivity::class.java.name, opened.component?.className)
        // Use opens the detail of the coupon's product, passed as ProductId.
        assertEquals(1003L, opened.getLongExtra("ProductId", 0))
    }

    @Test
    fun couponDetailStatesOtherThanUsableShowNoWayToUse() {
        // Status 2 hides the use button and shows the status image; calling the handler directly
        // still starts nothing.
        val used = AppHost.launch(CouponDetailActivity::class.java, couponIntent(CouponEntity().apply { couponId = 5; couponName = "x"; status = 2; productIds = arrayListOf(1003L) })).get()
        assertEquals(View.GONE, used.findViewById<View>(R.id.item_coupon_use_coupon_Button).visibility)
        assertEquals(View.VISIBLE, used.findViewById<View>(R.id.item_coupon_status_ImageView).visibility)
        used.useCouponDetailBt()
        assertNull(nextStarted())
        // Status 0 turns the button into "get coupon".
        val notGot = AppHost.launch(CouponDetailActivity::class.java, couponIntent(CouponEntity().apply { couponId = 6; couponName = "y"; status = 0 })).get()
        assertEquals(notGot.getString(R.string.get_coupon), notGot.findViewById<TextView>(R.id.item_coupon_use_coupon_Button).text.toString())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    fun favoriteListShowsTheBackendsFavoritesAndDeletesTheSelected() {
        account().favorites[1001] = UserData.Entry(1001, 1, 1, 10)
        val screen = AppHost.launch(FavoriteBookListActivity::class.java).get()
        AppHost.idle(2)
        assertTrue(texts(screen.dataRecyclerView).toString(), texts(screen.dataRecyclerView).contains("山间笔记"))
        val originalPrice = screen.dataRecyclerView.getChildAt(0).findViewById<View>(R.id.item_favorite_original_price_TextView)
        // The price's right edge must lie within its parent's width.
        assertTrue(originalPrice.right <= (originalPrice.parent as View).width) // on the screen, not past its edge
        // Delete with nothing selected asks for a book.
        screen.editTextView.performClick()
        assertEquals(View.VISIBLE, screen.allCheckTextView.visibility)
        screen.findViewById<View>(R.id.favorite_delete_Button).performClick()
        assertEquals(screen.getString(R.string.select_book), ShadowToast.getTextOfLatestToast())
        // Select all, delete: gone from the backend and from the list.
        screen.allCheckTextView.performClick()
        screen.findViewById<View>(R.id.favorite_delete_Button).performClick()
        AppHost.idle(3)
        // The backend keeps the favorite but sets its status to 0.
        assertEquals(0, account().favorites[1001L]!!.status)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.favorite_no_data_TextView).visibility)
        assertEquals(View.GONE, screen.allCheckTextView.visibility)
    }

    @Test
    fun purchasedListShowsTheUsersBooks() {
        account().purchases += UserData.Purchase(1003, 9003, 1, 20)
        // The sync that the home screen runs for a signed-in user.
        runBlocking(SdkInitializer.requireSdk().account.currentOwner()) { SdkInitializer.requireSdk().syncClient.syncPurchasedData() }
        val screen = AppHost.launch(PurchasedBookListActivity::class.java).get()
        AppHost.idle(3)
        assertTrue(texts(screen.dataRecyclerView).toString(), texts(screen.dataRecyclerView).contains("古道行旅"))
    }

    @Test
    fun shoppingCartOpensFromTheStoreTabAndSelectAllToggles() {
        val screen = AppHost.launch(ShoppingCartActivity::class.java).get()
        val all = screen.findViewById<GroupImageTextLayout>(R.id.cart_select_all_check_Layout)
        assertEquals(screen.getString(R.string.lbl_select_all), all.text.toString())
        val before = all.selectStatus
        all.performClick()
        // One click flips the select-all state, whatever it was at launch.
        assertEquals(!before, all.selectStatus)
        screen.findViewById<View>(R.id.cart_payment_Button).performClick()
        // Paying from an empty cart leaves the screen open.
        assertFalse(screen.isFinishing)
    }

    /** The cart screen's list holding [publishers] publishers of [books] books each, as the cart asset lists them; book [removed] is no longer sold. */
    private fun cartOf(screen: ShoppingCartActivity, publishers: Int, books: Int = 2, removed: Long = 0L): RecyclerView {
        // Ids are p×10+b, so 2 publishers of 2 books give 11, 12, 21, 22; the default removed 0L
        // matches no id.
        val rows = screen.findViewById<RecyclerView>(R.id.cart_item_RecyclerView)
        val cart = ArrayList<Any?>()
        for (p in 1..publishers) cart += CartPublisherEntity().apply {
            publisherId = p.toLong()
            publisherName = "出版社 $p"
            for (b in 1..books) productList += CartProductEntity(id = p * 10L + b, productId = p * 10L + b, title = "书 $p-$b", publisherId = p.toLong()).apply { if (productId == removed) status = 0 }
        }
        (rows.adapter as CartBookAdapter).setItems(cart)
        // One idle step lets the RecyclerView lay the new rows out.
        AppHost.idle(1)
        return rows
    }

    /**
     * Only laid-out positions have a view holder; for any other position !! throws, hence the
     * scrollToPosition calls before it.
     */
    private fun row(rows: RecyclerView, position: Int) = rows.findViewHolderForAdapterPosition(position)!!.itemView

    /** Each book row of [row]'s publisher, checked or not. */
    private fun booksChecked(row: View): List<Boolean> {
        val books = row.findViewById<RecyclerView>(R.id.cart_publisher_data_RecyclerView)
        // Reads only the nested list's laid-out rows.
        return (0 until books.childCount).map { books.getChildAt(it).findViewById<View>(R.id.book_cart_check_flag_ImageView).isSelected }
    }

    @Test
    fun aPublisherCheckedInTheCartStaysCheckedWhenScrolledAwayAndBack() {
        val screen = AppHost.launch(ShoppingCartActivity::class.java).get()
        // Twelve publishers make the list taller than the screen, so scrolling recycles and
        // rebinds holders.
        val rows = cartOf(screen, 12)
        val box = { position: Int -> row(rows, position).findViewById<View>(R.id.cart_publisher_check_flag_ImageView) }
        rows.scrollToPosition(1)
        AppHost.idle(1)
        // Only the second publisher is checked, so it is the one checked publisher.
        box(1).performClick()
        AppHost.idle(1)
        // Scrolling 200 px at a time to the end and back rebinds every holder, the case where a
        // checked state can be left on a reused row.
        while (rows.canScrollVertically(1)) rows.scrollBy(0, 200) // the user swipes to the end of the cart
        while (rows.canScrollVertically(-1)) rows.scrollBy(0, -200) // and back to its top
        AppHost.idle(1)
        // Publisher 1 must come back unchecked and publisher 2 checked, along with both of its
        // books.
        assertFalse(box(0).isSelected)
        rows.scrollToPosition(1)
        AppHost.idle(1)
        assertTrue(box(1).isSelected)
        assertEquals(listOf(true, true), booksChecked(row(rows, 1)))
    }

    @Test
    fun deletingABookLeavesOnlyTheBookNoLongerSoldMarkedAsSuch() {
        val screen = AppHost.launch(ShoppingCartActivity::class.java).get()
        // removed = 12 marks the second book, "书 1-2", as no longer sold.
        val books = row(cartOf(screen, 1, books = 3, removed = 12L), 0).findViewById<RecyclerView>(R.id.cart_publisher_data_RecyclerView)
        val shown = { (0 until books.childCount).map { books.getChildAt(it) } }
        val marked = { shown().filter { it.findViewById<View>(R.id.book_cart_has_removed_TextView).isShown }.map { it.findViewById<TextView>(R.id.book_cart_name_TextView).text.toString() } }
        assertEquals(listOf("书 1-2"), marked())
        // The first book is deleted: the two below move up.
        shown().single { texts(it).contains("书 1-1") }.findViewById<View>(R.id.book_cart_delete_Button).performClick()
        // The delete asks first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick() // "OK"
        AppHost.idle(2)
        // Sorted, since child order need not follow adapter order.
        assertEquals(listOf("书 1-2", "书 1-3"), shown().map { it.findViewById<TextView>(R.id.book_cart_name_TextView).text.toString() }.sorted())
        // The mark follows the book, not the row position it held before the delete.
        assertEquals(listOf("书 1-2"), marked())
    }

    @Test
    fun unCheckingAPublisherAfterSelectAllLeavesOnlyTheOtherPublishersBooksSelected() {
        val screen = AppHost.launch(ShoppingCartActivity::class.java).get()
        val rows = cartOf(screen, 2)
        val all = screen.findViewById<GroupImageTextLayout>(R.id.cart_select_all_check_Layout)
        // If select-all is already on, one click clears it, so the next click always selects
        // everything.
        if (all.selectStatus) all.performClick()
        all.performClick()
        AppHost.idle(1)
        // selectedItems is read from CartBookAdapter itself, in cart order: 11, 12, 21, 22.
        assertEquals(listOf(11L, 12L, 21L, 22L), CartBookAdapter.selectedItems.map { (it as CartProductEntity).productId })
        // The first publisher's box, checked by select-all, is tapped to drop its books.
        row(rows, 0).findViewById<View>(R.id.cart_publisher_check_flag_ImageView).performClick()
        AppHost.idle(1)
        assertEquals(listOf(false, false), booksChecked(row(rows, 0)))
        // Unchecking publisher 1 drops both of its books and keeps publisher 2's.
        assertEquals(listOf(21L, 22L), CartBookAdapter.selectedItems.map { (it as CartProductEntity).productId })
    }

    @Test
    fun paymentUtilDropsItsRecordWhenItCloses() {
        // The timeKey extra names the entry "k1"; after destroy the whole cache map is null, not
        // merely missing that key.
        PaymentUtilActivity.paymentCache = hashMapOf("k1" to PaymentRecord())
        val intent = Intent(app, PaymentUtilActivity::class.java).putExtra("timeKey", "k1").putExtra("PaymentOption", PaymentOption())
        val controller = AppHost.launch(PaymentUtilActivity::class.java, intent)
        controller.destroy()
        assertNull(PaymentUtilActivity.paymentCache)
    }

    @Test
    fun redeemBookOpensItsComposePage() {
        val screen = AppHost.launch(RedeemBookActivity::class.java).get()
        assertFalse(screen.isFinishing)
        // The page is Compose: content's first child is a ComposeView.
        assertTrue(screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) is ComposeView)
    }

    /** The order screen as OrderPaymentManager.openOrderConfirm opens it with the backend's quote for [productId]. */
    private fun confirmIntent(productId: Long, activityIds: List<Long> = emptyList()): Intent {
        val owner = SdkInitializer.core().account.currentOwner()
        // activityIds is passed as the third list, so a promotion can be quoted.
        val amount = runBlocking { kotlinx.coroutines.withContext(owner) { SdkInitializer.core().api.getPayAmountEntity(listOf(productId), emptyList(), activityIds, 0, false) } }!!
        return Intent(app, OrderConfirmActivity::class.java)
            .putExtra("PaymentAmountEntity", ApiHolder.json.encodeToString(PaymentAmountEntity.serializer(), amount))
            .putExtra("owner", owner.userId).putExtra("checkout_owner_generation", owner.generation)
            .putExtra("checkout_owner_process", OrderConfirmActivity.PROCESS_TOKEN)
    }

    private fun needPay(screen: OrderConfirmActivity) = screen.findViewById<TextView>(R.id.confirm_activity_need_pay_price_TextView).text.toString()

    @Test
    fun orderConfirmOffersTheHeldCouponsAndTheTotalFollowsTheChosenOne() {
        account().coupons[1] = 1
        account().coupons[2] = 1
        val screen = AppHost.launch(OrderConfirmActivity::class.java, confirmIntent(1001L)).get()
        val start = System.currentTimeMillis() + 10_000
        // Waits up to 10 s for the quote to arrive.
        while (System.currentTimeMillis() < start && !screen.hasQuote) AppHost.idle(1)
        // The largest usable coupon (2.00) is taken off the book (4.99, down from 6.99) at first: Total less the coupon is to pay.
        assertEquals(View.VISIBLE, screen.getUseCouponLayout().visibility)
        // Coupon 2 comes off first: 4.99 − 2.00 = 2.99 to pay.
        assertEquals(FormatUtils.formatPrice(4.99f - 2f, "USD"), needPay(screen))
        // The rows say what their amounts are.
        assertTrue(texts(screen.findViewById(R.id.order_confirm_total_amount_Layout)).containsAll(listOf(screen.getString(R.string.lbl_total_amount), FormatUtils.formatPrice(4.99f, "USD"))))
        assertTrue(texts(screen.getUseCouponLayout()).containsAll(listOf(screen.getString(R.string.use_coupon), "-" + FormatUtils.formatPrice(2f, "USD"))))
        assertTrue(texts(screen.findViewById<View>(R.id.order_confirm_need_pay_TextView).parent as View).contains(screen.getString(R.string.lbl_need_to_pay)))
        // The payment rows name their method and hold their check circle.
        assertTrue(texts(screen.getAlipayLayout()).contains(screen.getString(R.string.alipay)) && screen.getAlipayCheckImageView().parent == screen.getAlipayLayout())
        assertTrue(texts(screen.getGooglePayLayout()).contains(screen.getString(R.string.lbl_google_pay)) && screen.getGooglePayCheckImageView().parent == screen.getGooglePayLayout())
        // The picker lists both; choosing the 1.00 coupon quotes again.
        screen.getUseCouponLayout().performClick()
        val picker = ShadowDialog.getLatestDialog() as MultiModeDialog
        val rows = picker.couponItemAdapter.items!!.map { (it as CouponEntity).couponId }
        // Sorted, since the picker's order is not fixed.
        assertEquals(listOf(1L, 2L), rows.sorted())
        // Choosing coupon 1 and confirming asks for a new quote: 4.99 − 1.00 = 3.99 to pay.
        picker.couponItemAdapter.selectedPosition = rows.indexOf(1L)
        picker.okButton.performClick()
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end && needPay(screen) != FormatUtils.formatPrice(4.99f - 1f, "USD")) AppHost.idle(1)
        assertEquals(FormatUtils.formatPrice(4.99f - 1f, "USD"), needPay(screen))
        assertEquals(1L, screen.selectedCoupon?.couponId)
    }

    @Test
    fun paymentGuideOpensTheBooksWebPurchasePage() {
        // Quoted in its promotion (5.99 at 80%), as the book's detail asks.
        val screen = AppHost.launch(OrderConfirmActivity::class.java, confirmIntent(1003L, listOf(1L))).get()
        val start = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < start && !screen.hasQuote) AppHost.idle(1)
        assertTrue(screen.getWechatGuideLayout().isShown)
        screen.getWechatGuideLayout().performClick()
        AppHost.idle(2)
        assertTrue(ShadowDialog.getLatestDialog() is app.store.OrderConfirmPopup && ShadowDialog.getLatestDialog().isShowing)
        // The page at the address the guide shows sells the book at the quoted price.
        val address = composeTexts(ShadowDialog.getLatestDialog().window!!.decorView).single { it.startsWith("http") }
        // The page is fetched for real with java.net.URL.
        assertTrue(java.net.URL(address).readText().contains("4.79 USD"))
        // The link-failure toast must not be the latest one shown.
        assertFalse(ShadowToast.shownToastCount() > 0 && ShadowToast.getTextOfLatestToast() == app.getString(R.string.wechat_pay_guide_link_failure))
    }

    @Test
    fun aFreeBookIsClaimedWithoutAPayment() {
        account().coupons[1] = 1 // the new-user coupon (1.00), held
        // Online as Android reports it (Robolectric's network has no capabilities): the detail page loads and claims only then.
        val manager = app.getSystemService(android.net.ConnectivityManager::class.java)
        val online = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        // Without the internet capability the detail page neither loads nor claims.
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, online)
        // The book's detail page: its "Get for free" opens the order screen with the backend's quote.
        val detail = AppHost.launch(BookDetailActivity::class.java, Intent(app, BookDetailActivity::class.java).putExtra("ProductId", 1004L).putExtra("extra_purchase_source", "store")).get()
        val shown = System.currentTimeMillis() + 10_000
        // Waits until the buy button reads free_get before tapping it.
        while (System.currentTimeMillis() < shown && detail.buyButton.text.toString() != app.getString(R.string.free_get)) AppHost.idle(1)
        detail.buyButton.performClick()
        AppHost.idle(3)
        // Launches the intent the detail page started.
        val screen = AppHost.launch(OrderConfirmActivity::class.java, nextStarted()).get()
        // The methods the backend's config entries offer; the screen picks one itself (card, the first).
        val ready = System.currentTimeMillis() + 10_000
        // Waits for both the quote and the card row's check.
        while (System.currentTimeMillis() < ready && !(screen.hasQuote && screen.getCardCheckImageView().isSelected)) AppHost.idle(1)
        assertEquals(View.VISIBLE, screen.getCreditCardLayout().visibility)
        screen.findViewById<View>(R.id.order_confirm_buy_Button).performClick()
        var started: Intent? = null
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end && started?.component?.className != CartBuySuccessActivity::class.java.name) {
            AppHost.idle(1)
            // The status poll waits on the main thread's clock between its checks.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
            // nextStarted consumes each start, so the last one seen is kept across rounds.
            started = nextStarted() ?: started
        }
        assertEquals(CartBuySuccessActivity::class.java.name, started?.component?.className)
        assertTrue(screen.isFinishing)
        // The order put the book on the shelf: after the app's own sync that follows the payment the purchased list shows it on shelf.
        val list = AppHost.launch(PurchasedBookListActivity::class.java).get().dataRecyclerView
        AppHost.idle(3)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.single { texts(it).contains("星空下的物理") }
        // The book's row carries the trial_in_shelf state.
        assertEquals(app.getString(R.string.trial_in_shelf), row.findViewById<TextView>(R.id.item_book_shelf_state_TextView).text.toString())
        // The claim took nothing off: the coupon centre (as the mine tab opens it) still lists the coupon as usable.
        val center = AppHost.launch(CouponCenterActivity::class.java).get()
        AppHost.idle(3)
        val usable = center.supportFragmentManager.fragments.single { it.arguments?.getInt("coupon_tab_type", -1) == 0 }.requireView()
        // The coupon is still usable, so the claim did not spend it.
        assertTrue(texts(usable).toString(), texts(usable).contains("新人礼券"))
    }

    @Test
    fun redeemingAGoodCodeBringsTheBookToTheShelfAndPurchasesAndAWrongOneShowsTheBackendsMessage() {
        val screen = AppHost.launch(RedeemBookActivity::class.java).get()
        val page = screen.window.decorView
        enter(page, "NO-SUCH-CODE")
        tapText(page, screen.getString(R.string.redeem_confirm_action))
        AppHost.idle(2)
        @Suppress("DEPRECATION")
        assertEquals(listOf("兑换码无效"), texts(ShadowToast.getLatestToast().view))
        // The code has spaces around it and is still accepted.
        enter(page, " READ-1003 ")
        tapText(page, screen.getString(R.string.redeem_confirm_action))
        AppHost.idle(3)
        // The screen shows the added book 400 ms later; confirming it leaves for the shelf.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        val confirm = screen.supportFragmentManager.fragments.single { it is BookConfirmDialog } as BookConfirmDialog
        assertTrue(composeTexts(confirm.requireView()).contains("古道行旅"))
        tapText(confirm.requireView(), screen.getString(R.string.redeem_confirm_action))
        AppHost.idle(3)
        @Suppress("DEPRECATION")
        assertEquals(listOf(app.getString(R.string.redeem_success)), texts(ShadowToast.getLatestToast().view))
        val home = nextStarted()!!
        assertEquals(HomeMainActivity::class.java.name, home.component!!.className)
        // Home opens on the shelf tab, passed as the HomeTab extra.
        assertEquals(HomeTab.SHELF.tab, home.getIntExtra("HomeTab", -1))
        assertTrue(screen.isFinishing)
        // Without a refresh: the purchased list and the shelf show the book.
        val purchased = AppHost.launch(PurchasedBookListActivity::class.java).get()
        AppHost.idle(2)
        assertTrue(texts(purchased.dataRecyclerView).toString(), texts(purchased.dataRecyclerView).contains("古道行旅"))
        // The home screen keeps its fragments indexed by tab number.
        val shelf = AppHost.launch(HomeMainActivity::class.java, home).get().fragments[HomeTab.SHELF.tab] as HomeBookShelfFragment
        AppHost.idle(2)
        assertTrue(shelf.shelfAdapter.dataList.orEmpty().any { it.resource?.resourceName == "古道行旅" })
    }

    /** Types [text] into the Compose text field under [view], as the keyboard does. */
    private fun enter(view: View, text: String) {
        // The first node that accepts SetText is taken as the field; the whole string goes in at
        // once.
        val field = composeNodes(view).first { it.config.contains(SemanticsActions.SetText) }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        AppHost.idle(1)
    }

    /** Taps the Compose element under [view] that shows [text]. */
    private fun tapText(view: View, text: String) {
        // The merged tree is searched, so a button's text and its click action sit on the same
        // node; !! fails if the matching node has no OnClick.
        val node = composeNodes(view, merged = true).first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        AppHost.idle(1)
    }

    /**
     * The unmerged tree is used, so each node gives only its own text.
     */
    private fun composeTexts(view: View) = composeNodes(view).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /** The Compose elements under [view], each alone or merged with what it holds. */
    private fun composeNodes(view: View, merged: Boolean = false): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> generateSequence(listOf(if (merged) view.semanticsOwner.rootSemanticsNode else view.semanticsOwner.unmergedRootSemanticsNode)) { level ->
            level.flatMap { it.children }.ifEmpty { null }
        }.flatten().toList()
        is ViewGroup -> (0 until view.childCount).flatMap { composeNodes(view.getChildAt(it), merged) }
        else -> emptyList()
    }
}
