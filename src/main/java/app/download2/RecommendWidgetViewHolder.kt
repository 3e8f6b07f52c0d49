/*
 * Binds a recommendation widget container by setting its title, filling a nested product list and
 * configuring a right-hand button. bind picks one of four outcomes, in this order: empty when
 * there is no detail entry, reuse when the same key is bound again with items already shown, a
 * copy from the shared secondary cache, or a fetch. lastRequestedWidgetKey, data and buttonStyle
 * carry state between bind, loadWidgetData and onClick. Fetches and exchange reloads run
 * PageSearchTask in a main-thread coroutine that reads this holder through its public getters; the
 * other button style opens RecommendBookListActivity with the serialized widget.
 */
package app.download2

import app.analytics.ExchangeMode
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.api.ApiHolder
import ui.base.BaseViewHolder
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.bumptech.glide.RequestManager
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.home.NewWidgetDetailEntity
import com.pelnetec.talnenia.entity.home.WidgetContainerCombineEntity
import com.pelnetec.talnenia.ui.read.BookStoreAdapter
import com.pelnetec.talnenia.ui.reader.readium.PageSearchTask
import com.pelnetec.talnenia.ui.store.RecommendBookListActivity
import app.e2e.TestIdUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import app.drm.migration.CallbackAction
import app.analytics.OnceReporter

class RecommendWidgetViewHolder(
    parent: ViewGroup,
    private val cellStyle: Int,
    imageRequests: RequestManager,
) :
    BaseViewHolder(parent, R.layout.micro_widget_recommend_layout), View.OnClickListener {

    /**
     * First detail entry of the bound container; null means the widget has nothing to show, and
     * the button stays disabled.
     */
    private var data: NewWidgetDetailEntity? = null
    private var widgetContainer: WidgetContainerCombineEntity? = null
    private val textCategoryTitle =
        itemView.findViewById<TextView>(R.id.micro_recommend_title_TextView)

    private val textRightButton =
        itemView.findViewById<TextView>(R.id.micro_recommend_view_all_Button)
    val recyclerView =
        itemView.findViewById<CustomRecyclerView>(R.id.micro_recommend_data_RecyclerView)
    private val recyclerViewAdapter = RecommendWidgetAdapter(cellStyle, imageRequests)
    /**
     * Cache set from outside; its secondary map is looked up by container id to fill the list
     * without a fetch.
     */
    var importantPlacementReaderStore: BookStoreAdapter? = null
    /**
     * Holds one of the ExchangeType type strings and is overwritten on every bind that does not
     * return early.
     */
    private var buttonStyle = ExchangeType.VIEW_ALL.type
    /**
     * Container id from the last bind that set it; it drives the reuse and clearing decisions and
     * is the key used for exchange reloads.
     */
    private var lastRequestedWidgetKey: Long? = null

    // The widget's product loader (PageSearchTask) reads the holder under these names.
    val layoutType: Int get() = cellStyle
    val adapter: RecommendWidgetAdapter get() = recyclerViewAdapter
    val categoryId: Long? get() = lastRequestedWidgetKey
    val config: NewWidgetDetailEntity? get() = data
    val productCache: BookStoreAdapter? get() = importantPlacementReaderStore

    /**
     * The adapter is attached once, so later binds only replace its items.
     */
    init {
        this.recyclerView.adapter = recyclerViewAdapter
    }

    override fun bind(item: Any?) {
        val widget = item as WidgetContainerCombineEntity
        this.widgetContainer = widget
        // containerId serves as the container key throughout, and a key at or below zero never
        // matches the cache.
        val widgetKey = widget.containerId

        // Tag the container by its id, falling back to its key.
        when {
            widgetKey > 0L -> TestIdUtils.normalizeBusinessKey("container_$widgetKey")
            !widget.containerKey.isNullOrBlank() -> TestIdUtils.normalizeBusinessKey("container_${widget.containerKey}")
            else -> TestIdUtils.normalizeBusinessKey("container_unknown")
        }

        // cellStyle is fixed for this holder and the adapter starts at 1, so this can be true only
        // on the first bind, and only when cellStyle is not 1; the existing cells are then
        // rebound.
        val styleChanged = recyclerViewAdapter.cellType != cellStyle
        recyclerViewAdapter.cellType = cellStyle
        if (styleChanged) {
            recyclerViewAdapter.notifyDataSetChanged()
        }
        textCategoryTitle.text = widget.containerTitle

        // UI notes:
        // - Reuse path keeps the current adapter items.
        // - Load path clears only if container changed.
        val products = widget.detailEntityList
        data = products?.firstOrNull()
        val previousWidgetKey = lastRequestedWidgetKey
        // A null item list counts as zero items, which rules out the reuse path.
        val currentItemCount = recyclerViewAdapter.items?.size ?: 0
        // toList copies the cached list, so later changes to the adapter's items do not write back
        // into the cache.
        val cachedProducts = importantPlacementReaderStore?.let { bookStore ->
            widgetKey?.takeIf { it > 0L }
                ?.let { key -> bookStore.secondary[key] as List<Any>? }
                ?.let { it.toList() }
        }
        when {
            // Order matters: key 42 bound again with 5 items shown keeps them even if the cache
            // holds others; key 42 with no items and 3 cached shows those 3; with nothing cached
            // it fetches.
            data == null -> BindDecision.EMPTY
            widgetKey != null &&
                previousWidgetKey != null &&
                widgetKey == previousWidgetKey &&
                currentItemCount > 0 -> BindDecision.REUSE_SAME_CONTENT
            !cachedProducts.isNullOrEmpty() -> BindDecision.FROM_CACHE(cachedProducts)
            else -> BindDecision.FETCH
        }.let { decision ->
            when (decision) {
                // Empties the list and disables the button, then returns early so the button setup
                // at the end of bind is skipped.
                BindDecision.EMPTY -> {
                    lastRequestedWidgetKey = widgetKey
                    data = null
                    recyclerViewAdapter.setItems(mutableListOf())
                    buttonStyle = ExchangeType.NONE.type
                    textRightButton.visibility = View.GONE
                    textRightButton.text = ""
                    textRightButton.isEnabled = false
                    textRightButton.setOnClickListener(null)
                    textRightButton.isClickable = false
                    return
                }

                BindDecision.REUSE_SAME_CONTENT -> {
                    // Do nothing: keep existing items
                }

                is BindDecision.FROM_CACHE -> {
                    // Records the key so that a later bind of the same key with items present
                    // takes the reuse path.
                    lastRequestedWidgetKey = widgetKey
                    recyclerViewAdapter.setItems(decision.cachedProducts.toMutableList())
                }

                BindDecision.FETCH -> {
                    // Clear only when switching to a different widget.
                    if (widgetKey != lastRequestedWidgetKey) {
                        recyclerViewAdapter.setItems(mutableListOf())
                    }
                    // This assignment must come after the comparison above; setting it first would
                    // mean the list is never cleared.
                    lastRequestedWidgetKey = widgetKey
                    // data cannot be null here because the empty case has already returned; the
                    // fetch passes INITIAL with refreshData false.
                    data?.also { widgetToRender ->
                        loadWidgetData(
                            widgetToRender,
                            widgetKey,
                            ExchangeMode.INITIAL,
                            false,
                        )
                    }
                }
            }
        }

        // right text button setting
        val rawButtonType = data?.let { w ->
            w.paramsMap[NewWidgetDetailEntity.KEY_displayButtonType]
        }

// Only "0" or "1" are accepted; anything else falls back to "2".
        buttonStyle = rawButtonType?.takeIf { it == "0" || it == "1" }
            ?: "2"

        // Exactly when buttonStyle equals ExchangeType.NONE.type, the button is hidden, disabled,
        // not clickable and has no listener; otherwise this holder handles its clicks.
        textRightButton.visibility =
            if (buttonStyle == ExchangeType.NONE.type) View.GONE else View.VISIBLE

        textRightButton.isEnabled = buttonStyle != ExchangeType.NONE.type
        textRightButton.setOnClickListener(if (textRightButton.isEnabled) this else null)
        textRightButton.isClickable = textRightButton.isEnabled
        // Only the EXCHANGE type shows the change label; every other visible type shows the
        // view-all label.
        textRightButton.setText(
            if (buttonStyle == ExchangeType.EXCHANGE.type) R.string.change else R.string.view_all
        )
    }

    /**
     * Each call starts PageSearchTask as the body of a coroutine on a new MainScope; the task
     * receives this holder along with the key, the mode and the refresh flag.
     */
    fun loadWidgetData(
        widget: NewWidgetDetailEntity,
        widgetKey: Long?,
        exchangeMode: ExchangeMode,
        refreshData: Boolean,
    ) {
        // The same ref goes to both the task and the exception handler, so anything the task
        // stores in it is visible when a failure is handled.
        val itemType = Ref.ObjectRef<OnceReporter?>()

        MainScope()
            .launch(
                @Suppress("UNCHECKED_CAST")
                CoroutineExceptionHandler { _, e -> CallbackAction(itemType as Ref.ObjectRef<Any?>, 4)(e) },
                block = PageSearchTask(
                    widget,
                    itemType,
                    widgetKey,
                    this,
                    exchangeMode,
                    refreshData
                ),
            )
    }

    /**
     * Only the right button does anything, and only while data is non-null.
     */
    override fun onClick(v: View) {
        when (v) {
            textRightButton -> {
                data?.also { data ->
                    when (buttonStyle) {
                        ExchangeType.EXCHANGE.type -> {
                            // Reloads the same container in EXCHANGE mode with refreshData true,
                            // without clearing the current items here.
                            loadWidgetData(data, lastRequestedWidgetKey, ExchangeMode.EXCHANGE, true)
                        }

                        else -> {
                            (v as TextView).apply {
                                val intent = Intent(
                                    context,
                                    RecommendBookListActivity::class.java
                                )
                                // The widget is encoded as JSON through ApiHolder.json, so
                                // NewWidgetDetailEntity must be serializable by that instance.
                                intent.putExtra(
                                    "WidgetDetailEntity",
                                    ApiHolder.json.encodeToString(data)
                                )
                                // Passes the text the title view currently shows, which is the
                                // container title from the last bind.
                                intent.putExtra(
                                    "CategoryName",
                                    textCategoryTitle.text.toString()
                                )
                                context.startActivity(intent)
                            }
                        }
                    }
                }
            }

            else -> {
                // no-op
            }
        }
    }
}
