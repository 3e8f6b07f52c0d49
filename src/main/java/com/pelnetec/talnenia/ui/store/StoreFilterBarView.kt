/*
 * Provides a bar with three sort options and a language picker for a store book list. Clicking a
 * sort option toggles it through onSortClicked and updateSortSelection. These keep the highlighted
 * view and currentSortMode in step, and notify the registered EventSink only when the choice
 * changes. Picking a language in the popup calls setLanguage, which updates the label,
 * currentLanguage and the popup's highlighted row without notifying the listener.
 */
package com.pelnetec.talnenia.ui.store

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ralterix.lib.widget.group.GroupImageTextLayout
import com.pelnetec.talnenia.R
import app.store.EventSink
import app.store.LanguageEntity
import app.store.LanguagePopupWindow
import app.listener.SelectionListener
import app.constants.SortOrder

class StoreFilterBarView(context: Context, attrs: AttributeSet?) : ConstraintLayout(
    context,
    attrs,
    0
), View.OnClickListener {

    private val defaultSortTextView: TextView
    private val soldSortTextView: TextView
    private val priceSortTextView: TextView
    private val languageLayout: GroupImageTextLayout
    private val languagePopupWindowLazy = lazy { LanguagePopupWindow(context) }

    /**
     * Although the popup is declared lazily, it is built during construction, because init reads
     * this property to install its selection listener.
     */
    private val languagePopupWindow get() = languagePopupWindowLazy.value
    var currentSortMode: SortOrder? = null
        private set
    var currentLanguage: String = ""
        private set
    private var filterListener: EventSink? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_store_filter_bar_layout, this, true)
        defaultSortTextView = findViewById(R.id.book_list_sort_default_TextView)
        soldSortTextView = findViewById(R.id.book_list_sort_sold_TextView)
        priceSortTextView = findViewById(R.id.book_list_sort_price_TextView)
        languageLayout = findViewById(R.id.book_list_language_layout)

        defaultSortTextView.setOnClickListener(this)
        soldSortTextView.setOnClickListener(this)
        priceSortTextView.setOnClickListener(this)
        languageLayout.setOnClickListener(this)
        val popupWindow = languagePopupWindow
        val onLanguageSelected: (LanguageEntity) -> Unit = { language ->
            setLanguage(language.name, language.language)
            languagePopupWindow.dismiss()
        }
        // The popup and its list adapter share the same selection callback
        popupWindow.listener = SelectionListener { _, item, _ -> onLanguageSelected(item as LanguageEntity) }
        popupWindow.adapter.couponType = popupWindow.listener
    }

    val selectedLanguage: String get() = currentLanguage
    /**
     * Null while no sort option is selected.
     */
    val orderFieldValue: String? get() = currentSortMode?.value
    fun setOnFilterChangedListener(listener: EventSink?) {
        filterListener = listener
    }

    /**
     * A code not found among the popup's languages highlights the first row, while currentLanguage
     * still keeps the given code.
     */
    fun setLanguage(name: String, code: String) {
        languageLayout.setText(name)
        currentLanguage = code
        val index = languagePopupWindow.languages
            .indexOfFirst { it.language == code }
            .takeIf { it >= 0 } ?: 0
        languagePopupWindow.adapter.selectedPosition = index
        languagePopupWindow.adapter.notifyDataSetChanged()
    }

    /**
     * Applies the highlight and the current mode without notifying the listener, since trigger is
     * false.
     */
    fun setSortSelection(selection: SortOrder?) {
        updateSortSelection(selection, false)
    }

    override fun onClick(view: View?) {
        when (view) {
            defaultSortTextView -> onSortClicked(SortOrder.CreateTime_DESC)
            soldSortTextView -> onSortClicked(SortOrder.SaleCount_DESC)
            priceSortTextView -> onSortClicked(SortOrder.Price_ASC)
            languageLayout -> {
                languagePopupWindow.showAsDropDown(languageLayout)
            }
        }
    }

    fun updateSortSelection(sortOrder: SortOrder?, trigger: Boolean) {
        defaultSortTextView.isSelected = sortOrder == SortOrder.CreateTime_DESC
        soldSortTextView.isSelected = sortOrder == SortOrder.SaleCount_DESC
        priceSortTextView.isSelected = sortOrder == SortOrder.Price_ASC
        // The change test must read currentSortMode before it is overwritten. Passing null clears
        // all three highlights.
        val changed = currentSortMode != sortOrder
        currentSortMode = sortOrder
        // The listener may receive null when the active option is cleared.
        if (trigger && changed) filterListener?.notifyEvent(sortOrder)
    }

    fun onSortClicked(clicked: SortOrder) {
        // Clicking the active option clears it. For example, with SaleCount_DESC active, tapping
        // the sold view sets null and notifies null, while tapping the price view switches to
        // Price_ASC.
        val isSelected = currentSortMode == clicked
        updateSortSelection(if (isSelected) null else clicked, true)
    }
}
