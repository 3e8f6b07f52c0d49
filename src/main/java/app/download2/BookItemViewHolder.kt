/*
 * Binds one row of a book list in one of three forms, chosen by itemType at construction: a store
 * product (0), a compact product detail (1), or a purchased resource with a download/read button
 * (2). The constructor looks up the views and, for type 1, resizes the cover and restyles the text
 * once. bind then casts the item and sends it to the matching bind method, which sets the title,
 * prices, cover, test ids and click target. For type 2, updateActionButton sets readButton from a
 * stored download status, and updateDownloadState repaints the same button from live progress
 * events. Two launchWithLifecycle helpers run suspend work on the IO dispatcher inside an
 * activity's lifecycleScope.
 */
package app.download2

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.text.Html
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity as p0_2
import androidx.lifecycle.lifecycleScope
import app.constants.DownloadState
import app.store.DownloadOption as DownloadProgress
import app.resource.ResourceDownloadInfo as DownloadOption
import app.constants.UploadStatus as ProductStatus
import android.content.Intent
import com.pelnetec.talnenia.ui.store.BookDetailActivity
import app.tts4.ErrorReporter2
import app.compat.AndroidUtils
import utils.AppUtils
import app.util9.AppUtil
import app.util9.CoverUtils
import app.e2e.TestIdUtils
import app.e2e.UiConstants
import app.download2.BookItemViewHolder as BookViewHolder
import app.entity.BookInfo
import com.pelnetec.talnenia.entity.store.ProductDetailEntity
import com.pelnetec.talnenia.entity.store.ProductEntity
import ui.base.BaseViewHolder
import com.ralterix.lib.widget.view.AdaptiveImageView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.R.id as ResourceIds
import com.pelnetec.talnenia.tools.download.DownloadManager
import com.pelnetec.talnenia.ui.widgets.ProgressButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import kotlin.math.roundToInt

/**
 * 书籍列表 ViewHolder
 *
 * - type=0：ProductEntity
 * - type=1：ProductDetailEntity（紧凑布局）
 * - type=2：BookInfo（带下载/阅读按钮）
 */
class BookItemViewHolder(
    parent: ViewGroup,
    private val itemType: Int,
    private val actionHandler: DownloadManager? = null,
    /** true = 组合列表包书（显示套书本数），false = 普通列表（显示作者名） */
    private val isPackageList: Boolean = false,
    private val clickHandler: ((DownloadOption) -> Unit)? = null
) : BaseViewHolder(parent, R.layout.item_micro_store_book_list_layout) {

    // ====== Views ======

    private val coverImage: AdaptiveImageView = itemView.findViewById(ResourceIds.item_book_info_cover_ImageView)
    private val purchaseFlag: ImageView = itemView.findViewById(ResourceIds.item_book_info_purchase_flag_ImageView)
    private val nameText: TextView = itemView.findViewById(ResourceIds.item_book_info_name_TextView)
    val authorText: TextView = itemView.findViewById(ResourceIds.item_book_info_author_TextView)
    private val originalPriceText: TextView = itemView.findViewById(ResourceIds.item_book_info_original_price_TextView)
    private val discountPriceText: TextView = itemView.findViewById(ResourceIds.item_book_info_discount_price_TextView)

    private val actionContainer: LinearLayout = itemView.findViewById(ResourceIds.item_book_action_container_Layout)
    val secondaryActionContainer: LinearLayout = itemView.findViewById(ResourceIds.item_book_secondary_action_Layout)
    val shelfStateImage: ImageView = itemView.findViewById(ResourceIds.item_book_shelf_state_ImageView)
    val shelfStateText: TextView = itemView.findViewById(ResourceIds.item_book_shelf_state_TextView)
    val shelfLoadingBar: ProgressBar = itemView.findViewById(ResourceIds.item_book_shelf_loading_ProgressBar)
    private val readButton: ProgressButton = itemView.findViewById(ResourceIds.item_book_read_Button)

    /** 保存 XML 默认作者文字颜色，用于套书本数文字覆盖后恢复 */
    private val defaultTextColors: ColorStateList = authorText.textColors

    // ====== 初始化 ======

    init {
        // Property initializers and init blocks run in declaration order. So defaultTextColors
        // already holds the XML author color before the type 1 branch below replaces it.
        when (itemType) {
            2 -> {
                // 禁用 ProgressButton 的 stateListAnimator 与阴影
                readButton.stateListAnimator = null
                readButton.elevation = 0f
                readButton.translationZ = 0f
            }
            1 -> {
                // type=1：紧凑布局
                val density = itemView.resources.displayMetrics.density

                itemView.setPadding(
                    itemView.paddingLeft,
                    dpToPx(density, 12),
                    itemView.paddingRight,
                    dpToPx(density, 12)
                )

                // 封面区域尺寸：80dp × 107dp
                val coverRelativeLayout = itemView.findViewById<View>(ResourceIds.item_book_info_cover_RelativeLayout)
                val containerParams = coverRelativeLayout.layoutParams

                // With density 2.75, 80dp becomes 220px and 107dp becomes 294.25, which rounds to
                // 294px.
                containerParams.width = dpToPx(density, 80)
                containerParams.height = dpToPx(density, 107)
                // Assigning layoutParams back makes the view lay out again with the changed sizes;
                // changing the fields alone does not.
                coverRelativeLayout.layoutParams = containerParams

                // 封面图片：78dp × 105dp
                val imageParams = coverImage.layoutParams
                imageParams.width = dpToPx(density, 78)
                imageParams.height = dpToPx(density, 105)
                coverImage.layoutParams = imageParams

                // 标题加大加粗（最多 2 行）
                val nameParams = nameText.layoutParams as ViewGroup.MarginLayoutParams
                nameParams.leftMargin = dpToPx(density, 12)
                nameText.layoutParams = nameParams
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                nameText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL))
                nameText.maxLines = 2

                // 作者/出版社使用 TertiaryText 颜色
                authorText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                // The author color is set once per holder here, and bindSlide never resets it. So
                // every type 1 row keeps the tertiary color.
                authorText.setTextColor(resolveThemeColor(R.attr.theme_wd_text_tertiary))

                originalPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                discountPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            }
        }
    }

    /**
     * 将整形 dp 值转换为 px。
     */
    private fun dpToPx(density: Float, dpValue: Int): Int {
        // Rounds to the nearest pixel, with halves rounded up: 12dp at density 2.625 gives 31.5,
        // which becomes 32.
        return (dpValue * density).roundToInt()
    }

    /**
     * 根据当前主题 attribute 解析实际颜色值。
     */
    fun resolveThemeColor(themeAttrId: Int): Int {
        val tv = TypedValue()
        itemView.context.theme.resolveAttribute(themeAttrId, tv, true)
        // The third argument follows attribute references down to the final value. The raw data
        // field is returned as the color int.
        return tv.data
    }

    // ====== 数据绑定 ======

    override fun bind(item: Any?) {
        // The cast must match itemType; a null item or the wrong class throws. Any itemType other
        // than 0, 1 or 2 leaves the row unchanged.
        when (itemType) {
            0 -> bindMicroStore(item as ProductEntity)
            1 -> bindSlide(item as ProductDetailEntity)
            2 -> bindBook(item as BookInfo)
        }
    }

    // ====== type=0 商品列表 ======

    private fun bindMicroStore(item: ProductEntity) {
        // Holders are recycled, so each bind sets visibility again and undoes whatever an earlier
        // binding left.
        originalPriceText.visibility = View.VISIBLE

        logProductView(item.productId.toString())

        // 列表非空时用第一项覆盖对应字段
        val covers = item.activitiesList
        // This overwrites fields on the item itself, so later binds of the same object see the
        // replaced price, priceCNY and discount. A null first activity throws.
        if (!covers.isNullOrEmpty()) {
            item.price = covers[0]!!.amount
            item.priceCNY = covers[0]!!.amountCNY
            item.discount = covers[0]!!.discount
        }

        readButton.visibility = View.GONE

        CoverUtils.loadDefaultCover(coverImage, item.cover)

        val title = item.title
        // Highlight markup becomes a font color: "A <em>cat</em>" turns into "A <font color =
        // #FF8A00>cat</font>" before HTML parsing.
        nameText.text = Html.fromHtml(if (title != null) title.replace("<em>", "<font color = #FF8A00>").replace("</em>", "</font>") else null)

        val count = item.count
        // The book count appears only when all three hold: a package list, productType 2, and a
        // positive count. Every other case shows the joined author names.
        if (isPackageList && item.productType == 2 && count > 0) {
            // 組合商品列表使用時顯示本數數字
            authorText.text = itemView.context.getString(R.string.package_book_count, count)
            authorText.setTextColor(resolveThemeColor(R.attr.theme_wd_text_tertiary))
        } else {
            authorText.text = Html.fromHtml(AndroidUtils.joinNamesWithSpace(item.authorList))
            // The recycled view may still carry the tertiary color from a package-count row, so
            // the saved XML colors are put back.
            authorText.setTextColor(defaultTextColors)
        }

        AppUtils.updateVisibility(item.price, item.originalPrice, discountPriceText)

        val weight = item.purchased
        // Only a purchased value of 0 hides the flag; any other value shows it.
        if (weight == 0) {
            purchaseFlag.visibility = View.GONE
        } else {
            purchaseFlag.visibility = View.VISIBLE
        }

        // The price is built from item.price, priceCNY and discount, which may just have been
        // replaced by the first activity. The last argument is true only when activities exist.
        val price = AppUtil.buildPriceHtml(item.currency, item.price, item.priceCNY, item.discount, !item.activitiesList.isNullOrEmpty())

        // The built current price goes into originalPriceText, and the original price HTML goes
        // into discountPriceText.
        originalPriceText.text = price
        discountPriceText.text = AppUtil.buildOriginalPriceHtml(item.originalPrice, item.currency)

        // Each bind replaces the row listener, so the click opens BookDetailActivity with the
        // productId of the latest bound item under the "ProductId" extra.
        itemView.setOnClickListener { view -> view.context.startActivity(Intent(view.context, BookDetailActivity::class.java).putExtra("ProductId", item.productId)) }

    }

    // ====== type=1 商品详情 ======

    private fun bindSlide(item: ProductDetailEntity) {
        // language holds the currency and rating holds the original price. Both feed the price
        // calls below.
        val language = item.currency
        val rating = item.originalPrice

        logProductView(item.productId.toString())

        val covers = item.activitiesList
        if (!covers.isNullOrEmpty()) {
            // As in type 0, the first activity's values overwrite the item's own price fields.
            item.price = covers[0]!!.amount
            item.priceCNY = covers[0]!!.amountCNY
            item.discount = covers[0]!!.discount
        }

        readButton.visibility = View.VISIBLE

        authorText.text = Html.fromHtml(AndroidUtils.joinNamesWithSpace(item.authorList))

        CoverUtils.loadDefaultCover(coverImage, item.cover)

        nameText.text = item.title

        originalPriceText.visibility = View.VISIBLE

        AppUtils.updateVisibility(item.price, rating, discountPriceText)

        // Unlike type 0, this always passes false as the last argument, even when the activities
        // just replaced the price.
        val price = AppUtil.buildPriceHtml(language, item.price, item.priceCNY, item.discount, false)

        originalPriceText.text = price
        discountPriceText.text = AppUtil.buildOriginalPriceHtml(rating, language)

        // The flag is hidden only when purchased equals ProductStatus.UNDONE.value.
        if (item.purchased == ProductStatus.UNDONE.value) {
            purchaseFlag.visibility = View.GONE
        } else {
            purchaseFlag.visibility = View.VISIBLE
        }

        itemView.setOnClickListener { itemView.context.startActivity(Intent(itemView.context, BookDetailActivity::class.java).putExtra("ProductId", item.productId)) }

        readButton.visibility = View.GONE
    }

    private fun logProductView(id: String) {
        // Converts "product_<id>" (for example "product_42") into a test id. The same id is
        // applied to the cover, the name and the button.
        val testId = TestIdUtils.toTestId("product_$id")
        with(UiConstants) {
            coverImage.applyTestId(itemView, testId)
            nameText.applyTestId(itemView, testId)
            readButton.applyTestId(itemView, testId)
        }
    }

    // ====== type=2 已购资源 ======

    private fun bindBook(item: BookInfo) {
        // INVISIBLE hides discountPriceText but keeps its space in the layout, while GONE removes
        // originalPriceText from the layout.
        originalPriceText.visibility = View.GONE
        discountPriceText.visibility = View.INVISIBLE
        actionContainer.visibility = View.VISIBLE
        secondaryActionContainer.visibility = View.VISIBLE

        // readerStyle must not be null; the !! here and further down throw if it is.
        val testId = TestIdUtils.toTestId("resource_${item.readerStyle!!.resourceId}")
        with(UiConstants) {
            coverImage.applyTestId(itemView, testId)
            nameText.applyTestId(itemView, testId)
            readButton.applyTestId(itemView, testId)
        }

        // 標題
        val name = item.isbn
        // The item's isbn field is used as the title, with the same highlight rewrite as in type
        // 0.
        nameText.text = Html.fromHtml(if (name != null) name.replace("<em>", "<font color = #FF8A00>").replace("</em>", "</font>") else null)

        // 作者
        authorText.text = Html.fromHtml(AndroidUtils.joinNamesWithSpace(item.chapterList))

        // 封面
        CoverUtils.loadDefaultCover(coverImage, item.publishDate!!)

        // 顯示與狀態
        updateActionButton(item.readerStyle!!)

        readButton.setOnClickListener {
            // readerStyle is read again when the button is clicked. Nothing happens if no
            // clickHandler was given.
            clickHandler?.invoke(item.readerStyle!!)
        }
    }

    /**
     * 根據下載狀態更新讀書按鈕的外觀。
     *
     * - WAIT                → 顯示「下載」
     * - COMPLETE            → 本地文件存在時顯示「閱讀」，否則顯示「下載」
     * - DOWNLOADING / PAUSE → 顯示下載進度
     * - UPDATE              → 顯示「更新」
     * - 其他                → 顯示「下載」
     */
    fun updateActionButton(resourceDownloadInfo: DownloadOption) {
        actionContainer.visibility = View.VISIBLE
        val iBookInfo = readButton

        readButton.visibility = View.VISIBLE

        // Each branch sets needShowProgress and currentType together; currentType 2 is used only
        // when a readable file is present.
        when (resourceDownloadInfo.downloadStatus) {
            DownloadState.COMPLETE -> {
                iBookInfo.setTextColor(Color.WHITE)
                iBookInfo.needShowProgress = false

                // A COMPLETE status alone does not show "read". The local file must also exist, or
                // the button falls back to download.
                if (File(resourceDownloadInfo.getLocalFilePath()).exists()) {
                    iBookInfo.currentType = 2
                    iBookInfo.setText(R.string.read)
                } else {
                    iBookInfo.setText(R.string.download)
                    iBookInfo.currentType = 1
                }
                iBookInfo.invalidate()
            }
            DownloadState.WAIT -> {
                iBookInfo.needShowProgress = false
                iBookInfo.setTextColor(Color.WHITE)
                iBookInfo.setText(R.string.download)
                iBookInfo.currentType = 1
                iBookInfo.invalidate()
            }
            DownloadState.DOWNLOADING, DownloadState.PAUSE -> {
                iBookInfo.setTextColor(Color.WHITE)
                // Progress comes from the current length of the fallback file. For example, 300
                // bytes of a 1200-byte fileSize gives 25.
                val file = File(resourceDownloadInfo.getFallbackFilePath())
                val downloadSize = if (file.exists()) file.length() else 0L
                iBookInfo.needShowProgress = true
                val totalSize = resourceDownloadInfo.fileSize
                // If downloadInfo is missing or fileSize is 0, progress is shown as 0, which also
                // avoids dividing by zero.
                if (resourceDownloadInfo.downloadInfo != null && totalSize != 0L) {
                    iBookInfo.setButtonProgress(downloadSize * 100.0f / totalSize)
                } else {
                    iBookInfo.setButtonProgress(0.0f)
                }
                iBookInfo.setCurrentShowType(1)
                iBookInfo.postInvalidate()
            }
            DownloadState.UPDATE -> {
                iBookInfo.setTextColor(Color.WHITE)
                iBookInfo.setText(R.string.update)
                iBookInfo.needShowProgress = false
                iBookInfo.currentType = 1
            }
            else -> {
                iBookInfo.setText(R.string.download)
                iBookInfo.needShowProgress = false
                iBookInfo.currentType = 1
                iBookInfo.invalidate()
            }
        }
    }


    /**
     * 根據下載進度更新按鈕狀態。
     */
    fun updateDownloadState(downloadInfo: DownloadProgress) {
        val iBookInfo = readButton

        // Driven by live progress events, while updateActionButton starts from a stored status.
        // Both write to the same readButton.
        when (downloadInfo.downloadStatus) {
            DownloadState.WAIT -> {
                iBookInfo.currentType = 1
                iBookInfo.setTextColor(Color.WHITE)
                iBookInfo.setText(R.string.wait_download)
            }

            DownloadState.BEGIN -> {
                iBookInfo.needShowProgress = true
                iBookInfo.currentType = 1
                iBookInfo.setTextColor(Color.WHITE)
            }

            DownloadState.DOWNLOADING -> {
                iBookInfo.setTextColor(Color.WHITE)

                // A negative downloadSize counts as 0, and the percentage is capped at 99. For
                // example, 512 of 1024 gives 50, and 1024 of 1024 shows 99. A totalSize of 0 or
                // less gives null.
                val speed = if (downloadInfo.totalSize <= 0L) {
                    null
                } else {
                    val p = if (downloadInfo.downloadSize < 0L) 0L else downloadInfo.downloadSize
                    val percentage = (p.toDouble() / downloadInfo.totalSize * 100.0)
                    if (percentage > 99.0) 99.0 else percentage
                }
                // needShowProgress is true only when a percentage was computed. Otherwise the
                // button shows the downloading text without a bar.
                val b = (speed != null?: false)
                iBookInfo.needShowProgress = b
                iBookInfo.currentType = 1
                if (speed == null) {
                    iBookInfo.setText(R.string.downloading)
                } else {
                    iBookInfo.setButtonProgress(speed.toFloat())
                }
            }

            DownloadState.COMPLETE -> {
                iBookInfo.needShowProgress = false
                iBookInfo.setTextColor(Color.WHITE)
                // Unlike updateActionButton, this sets "read" without checking that the local file
                // exists.
                iBookInfo.currentType = 2
                iBookInfo.setText(R.string.read)
            }

            DownloadState.PAUSE -> {
                iBookInfo.setTextColor(Color.WHITE)
                iBookInfo.needShowProgress = true
                iBookInfo.currentType = 1
                // The paused label is prepended to the text the button currently shows, unless that
                // text already begins with it.
                val pausedLabel = "${AndroidUtils.getAppString(R.string.paused)}"
                val currentText = "${iBookInfo.getText()}"
                iBookInfo.setText(if (currentText.startsWith(pausedLabel)) currentText else "$pausedLabel$currentText")
            }

            else -> {
                iBookInfo.needShowProgress = false
                iBookInfo.setText(R.string.download)
                iBookInfo.setTextColor(Color.WHITE)
                iBookInfo.currentType = 1
            }
        }
        // A single invalidate after every branch redraws the button whatever state it is in.
        iBookInfo.invalidate()
    }

    /**
     * Runs [block] on the IO dispatcher in [activity]'s lifecycleScope. The callers call [onDone]
     * with true before launching; it is called with false when the block ends, whether it returned or
     * threw. [messageRes] is shown as a toast only when the block yields true.
     */
    fun launchWithLifecycle(activity: p0_2, messageRes: Int, onDone: (Boolean) -> Any?, block: suspend () -> Boolean) {
        activity.lifecycleScope.launch(ErrorReporter2.errorCollector) {
            // If block throws, the finally still runs onDone(false), the exception goes on to
            // errorCollector, and the toast is skipped.
            val ok = try {
                kotlinx.coroutines.withContext(Dispatchers.IO) { block() }
            } finally {
                onDone(false)
            }
            // After withContext returns, the code is back on the lifecycleScope's main dispatcher,
            // so the toast is shown from the main thread.
            if (ok) {
                ui.toast.ToastUtils.showShortToast(messageRes)
            }
        }
    }

    companion object {

        /**
         * 在 lifecycleScope 中以 IO 调度器执行任务
         */
        fun p0_2.launchWithLifecycle(
            extra: Int,
            viewHolder: BookViewHolder,
            block: suspend () -> Unit
        ) {
            // The whole block runs on IO with errorCollector added to the context. It is cancelled
            // when the activity's lifecycle is destroyed.
            lifecycleScope.launch(Dispatchers.IO + ErrorReporter2.errorCollector) {
                block()
            }
        }
    }
}
