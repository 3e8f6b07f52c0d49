/*
 * Binds a store product detail screen from a product entity, switching layout, text, colors and
 * listeners between a single book (isPlan, an empty sub-product list) and a package. bindDetail
 * derives its flags and a BookDetailSectionState once. It then sets the header, price, linked
 * edition, tip, summary and activity views in turn, and finally hands the same view, book, state
 * and navigator to BookDetailBinder.bindBookDetail. The description is either escaped plain text
 * or HTML that passes through several HtmlUtils patterns, is parsed with Html.fromHtml, and then
 * has its image and link spans replaced by DrawableSpan and LinkSpan objects. The small helpers
 * convert dp to pixels, resolve theme attributes to colors or backgrounds, and map booleans to
 * VISIBLE or GONE.
 */
package app.store

import android.content.res.ColorStateList
import android.os.Build
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.text.style.URLSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.callbacks.ActionFunction
import app.constants.Language
import app.ui.recycler.ActionClickListener
import app.util9.AppUtil
import app.util9.FormatUtils
import app.time.format.FormatLambda
import com.ralterix.lib.widget.group.GroupImageTextLayout
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout
import androidx.core.widget.TextViewCompat
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.reader.readium.ReaderCallback2
import com.pelnetec.talnenia.ui.widgets.ExpandTextView
import com.pelnetec.talnenia.entity.store.AuthorEntity
import com.pelnetec.talnenia.entity.store.ProductDetailEntity as Book
import entity.store.serializers.ChapterUtils
import com.pelnetec.talnenia.entity.store.ActivityEntity
import kotlin.math.roundToInt
import kotlin.math.roundToLong

object BookDetailBinder2 {
    /**
     * Holds the trial and buy button ids, in that order.
     */
    @JvmField
    val purchaseButtonIds: List<Int> = listOf(R.id.book_detail_trial_Button, R.id.book_detail_buy_Button)

    /**
     * Every id looked up below must exist in view, because each lookup is used without a null
     * check and a missing one throws at its first use. When a clickable section is hidden, its
     * listener is set to null.
     */
    @JvmStatic
    fun bindDetail(view: View, book: Book, navigator: ProductActivityNavigator) {
        val genres = book.activitiesList
        val recyclerView = book.purchaseSeparately
        val description = book.description
        val bookList = book.subProductList
        // A product with no sub-products is a single book, and one with at least one sub-product
        // is a package. For three sub-products: isPlan is false, isPackage is true, isPackageBook
        // is 3, and hasAudio depends only on whether the description is non-empty.
        val isPlan = bookList.isEmpty()
        val isPackage = !isPlan
        val isPackageBook = bookList.size
        val hasAudio = isPlan || description.length > 0
        // hasTts holds when the product itself or any of its sub-products has productType 1.
        val hasTts = book.productType == 1 || bookList.any { it.productType == 1 }
        // The section state is built once. It decides the tip and description card below and is
        // passed on to BookDetailBinder at the end.
        val sectionState = BookDetailSectionState(isPackageBook, isPackage, hasAudio, hasTts)
        val headerLayout = view.findViewById<View>(R.id.book_detail_header_Layout)
        // Single books get the plain white background and packages get the bottom-line variant;
        // setThemeBackground applies either one as a resource or as a color.
        setThemeBackground(if (isPlan) R.attr.theme_bg_color_white else R.attr.theme_bg_color_white_bottom_line, headerLayout)
        val infoLayout = view.findViewById<View>(R.id.book_detail_info_card_Layout)
        if (isPlan) {
            // Single books get 20dp side and 16dp top and bottom padding, while packages get 16dp
            // on every side.
            infoLayout.setPadding(dpToPx(20, view), dpToPx(16, view), dpToPx(20, view), dpToPx(16, view))
        } else {
            val padding = dpToPx(16, view)
            infoLayout.setPadding(padding, padding, padding, padding)
        }
        // The cover is fixed at 90x128dp for both layouts; at density 2.0 that is 180x256px.
        val cover = view.findViewById<View>(R.id.book_detail_cover_ImageView)
        val layoutParams = cover.layoutParams
        layoutParams.width = dpToPx(90, view)
        layoutParams.height = dpToPx(128, view)
        cover.layoutParams = layoutParams
        val infoColumnLayout = view.findViewById<View>(R.id.book_detail_info_column_Layout)
        val columnLayoutParams = infoColumnLayout.layoutParams as ViewGroup.MarginLayoutParams
        columnLayoutParams.leftMargin = dpToPx(16, view)
        infoColumnLayout.layoutParams = columnLayoutParams
        // This is a text size in sp: 16sp for packages and 14sp for single books.
        val publicationYearTextView = if (isPackage) 16.0f else 14.0f
        for (id in listOf(R.id.book_detail_price_TextView, R.id.book_detail_price_before_TextView)) {
            val priceView = view.findViewById<TextView>(id)
            priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, publicationYearTextView)
            // Font padding is kept only for packages, so single-book price lines sit tighter.
            priceView.setIncludeFontPadding(isPackage)
        }
        val priceLayout = view.findViewById<FlexboxLayout>(R.id.book_detail_price_Layout)
        // Flex direction 2 is FlexDirection.COLUMN, so the current price and the original price
        // stack vertically.
        priceLayout.setFlexDirection(2)
        val priceLayoutParams = priceLayout.layoutParams as ViewGroup.MarginLayoutParams
        // The price block sits 4dp below the text above it for single books and 8dp for packages.
        priceLayoutParams.topMargin = dpToPx(if (isPlan) 4 else 8, view)
        priceLayout.layoutParams = priceLayoutParams
        val nameTextView = view.findViewById<TextView>(R.id.book_detail_name_TextView)
        // publisher holds the title and isbn holds the original title.
        val publisher = book.title
        val isbn = book.originalTitle
        nameTextView.setText(publisher)
        // Single-book titles are capped at two lines, while package titles may wrap freely.
        nameTextView.setMaxLines(if (isPlan) 2 else Int.MAX_VALUE)
        nameTextView.setTextColor(resolveThemeColor(if (isPlan) R.attr.theme_wd_text_primary else R.attr.theme_text_color_black, nameTextView))
        val originalTitleTextView = view.findViewById<TextView>(R.id.book_detail_original_title_TextView)
        // The original title shows only for single books when it is non-blank. It is trimmed
        // before being formatted into the label, and the text is cleared when the view is hidden.
        val isOriginalTitleVisible = isPlan && !isbn.isBlank()
        originalTitleTextView.setVisibility(visibilityOf(isOriginalTitleVisible))
        originalTitleTextView.setText(
            if (isOriginalTitleVisible) view.getResources().getString(R.string.book_detail_original_title, isbn.trim()) else ""
        )
        val authorTextView = view.findViewById<TextView>(R.id.book_detail_author_TextView)
        val report = book.authorList
        val search = report.iterator()
        val isAvailable = ArrayList<AuthorEntity>()

        // Only authors with a non-blank name are kept. The same list feeds both the text and the
        // click listener.
        while (search.hasNext()) {
            val author = search.next()
            if (!author.name.isBlank()) {
                isAvailable.add(author)
            }
        }
        // The author line shows only for single books with at least one named author. Names are
        // trimmed and joined by one space, so authors " A ", "" and "B" give "A B".
        val isEBook = isPlan && !isAvailable.isEmpty()
        authorTextView.setVisibility(visibilityOf(isEBook))
        authorTextView.setText(isAvailable.joinToString(" ") { it.name.trim() })
        if (isEBook) {
            // The listener receives the same filtered list that was joined into the text.
            authorTextView.setOnClickListener(PickerClickListener(navigator, isAvailable, 1))
        } else {
            authorTextView.setOnClickListener(null)
        }
        val priceTextView = view.findViewById<TextView>(R.id.book_detail_price_TextView)
        val priceOriginTextView = view.findViewById<TextView>(R.id.book_detail_price_before_TextView)
        val price = book.originalPrice
        val language = book.currency
        // When purchaseSeparately is 0, the price line becomes the current-price label followed by
        // the not-supported message in an inline font color. This case takes priority over both
        // the single-book and the package format.
        if (recyclerView == 0) {
            val priceString = view.getResources().getString(R.string.current_price) + "<font color='#FF342A'>" + view.getResources().getString(R.string.not_support_single_book_buy) + "</font>"
            priceTextView.setText(Html.fromHtml(priceString, Html.FROM_HTML_MODE_LEGACY))
        } else if (isPlan) {
            // Single-book price spans work as follows: start is 0 because the builder is new, and
            // the size span covers only the formatted price. The color span runs from the start
            // through any converted price.
            val color = priceTextView.getContext().getColor(R.color.brand_wd)
            val priceString = SpannableStringBuilder()
            val start = priceString.length
            priceString.append(FormatUtils.formatPrice(book.price, language))
            // 1.4285715 is about 20/14, so at 14sp the price renders at about 20sp.
            priceString.setSpan(RelativeSizeSpan(1.4285715f), start, priceString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val convertedPrice = AppUtil.formatConvertedPrice(book.priceCNY)
            if (convertedPrice.length > 0) {
                priceString.append(" ").append(convertedPrice)
            }
            // SPAN_EXCLUSIVE_EXCLUSIVE does not grow over text appended after its end, so the
            // discount added next keeps the view's own text color.
            priceString.setSpan(ForegroundColorSpan(color), start, priceString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // An empty discount string adds nothing, so there are no empty parentheses.
            val diff = FormatUtils.formatDiscount(book.discount, "%.2f")
            if (diff.length > 0) {
                priceString.append("($diff)")
            }
            priceTextView.setText(priceString)
        } else {
            // Packages get HTML from AppUtil.buildPriceHtml. Its last argument is true only when
            // the activity list is neither null nor empty.
            priceTextView.setText(
                AppUtil.buildPriceHtml(language, book.price, book.priceCNY, book.discount, !genres.isNullOrEmpty())
            )
        }
        // Colors and original-price text are set in both branches, whatever the visibility decided
        // below.
        if (isPlan) {
            priceTextView.setTextColor(resolveThemeColor(R.attr.theme_wd_text_tertiary, priceTextView))
            priceOriginTextView.setTextColor(resolveThemeColor(R.attr.theme_wd_text_tertiary, priceOriginTextView))
            // Single books show the original-price label followed by the formatted price. Packages
            // use buildOriginalPriceHtml instead.
            priceOriginTextView.setText(
                view.getResources().getString(R.string.original_price) + FormatUtils.formatPrice(price, language)
            )
        } else {
            priceTextView.setTextColor(resolveThemeColor(R.attr.theme_text_color_black, priceTextView))
            priceOriginTextView.setTextColor(resolveThemeColor(R.attr.theme_text_color_black, priceOriginTextView))
            priceOriginTextView.setText(
                AppUtil.buildOriginalPriceHtml(price, language)
            )
        }
        // The original price is shown only when it is above the current price, compared in cents
        var showOriginalPrice = false
        // A product that cannot be bought separately never shows the original price.
        if (recyclerView != 0) {
            val currentPrice = book.price
            // Prices are compared as rounded cents so that float error does not matter: 9.99f
            // widened to double is about 9.98999977, and times 100 it rounds to 999. NaN and
            // infinite prices fail the abs check and count as 0 cents.
            val currentCents = if (Math.abs(currentPrice) <= Float.MAX_VALUE) (currentPrice.toDouble() * 100).roundToLong() else 0L
            // A current price of 0 cents or less keeps the original price hidden. Otherwise a
            // current price of 9.99 and an original of 12.50 give 1250 > 999, so the original is
            // shown.
            if (currentCents > 0) {
                val originalCents = if (Math.abs(price) <= Float.MAX_VALUE) (price.toDouble() * 100).roundToLong() else 0L
                showOriginalPrice = originalCents > currentCents
            }
        }
        priceOriginTextView.setVisibility(visibilityOf(showOriginalPrice))
        val linkedProductLayout = view.findViewById<View>(R.id.book_detail_linked_product_container_layout)
        // A linked product counts only when its productId is positive. Otherwise the container is
        // hidden and its listener is cleared.
        val parent = book.linkedProduct?.takeIf { it.productId > 0 }
        linkedProductLayout.setVisibility(visibilityOf(parent != null))
        if (parent == null) {
            linkedProductLayout.setOnClickListener(null)
        } else {
            val tv = view.findViewById<TextView>(R.id.book_detail_linked_product_language_TextView)
            // Only an exact match with the simplified-Chinese value picks the simplified label.
            // Any other language value picks the traditional label.
            val isLanguageTextVisible = view.getResources().getString(
                if (parent.language == Language.SimplifiedChinese.value)
                    R.string.simplified_chinese_version
                else
                    R.string.traditional_chinese_version
            )
            val isLanguageTitleVisible = view.getResources().getString(R.string.book_detail_other_edition_label)
            val sb = SpannableStringBuilder(isLanguageTitleVisible)
            // The span starts at the label's length, so only the appended language name is
            // colored. The flag 33 equals Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
            val start = sb.length
            sb.append(isLanguageTextVisible)
            sb.setSpan(
                ForegroundColorSpan(resolveThemeColor(R.attr.theme_wd_text_active, tv)),
                start,
                sb.length,
                33
            )
            tv.setText(sb)
            linkedProductLayout.setOnClickListener(BookActionClickListener(navigator, parent, 1))
        }
        // There is one tip view per layout: mayLikeRecyclerView is the package one. At most one is
        // visible, and neither shows unless showCrossProductTip is set.
        val mayLikeRecyclerView = view.findViewById<View>(R.id.book_detail_tip_TextView)
        val hasTip = sectionState.showCrossProductTip
        mayLikeRecyclerView.setVisibility(visibilityOf(!isPlan && hasTip))
        view.findViewById<View>(R.id.book_detail_book_tip_TextView).setVisibility(
            visibilityOf(isPlan && hasTip)
        )
        // When the description card is shown, packages get the package-description title and
        // single books get the intro title. The gap view shows for every single book, even when
        // the card is hidden, but for packages only with the card.
        val hasSummary = sectionState.showDescriptionCard
        val showPackageDescTitle = !isPlan && hasSummary
        val summaryLayout = view.findViewById<View>(R.id.book_detail_summary_LinearLayout)
        summaryLayout.setVisibility(visibilityOf(hasSummary))
        val gapView = view.findViewById<View>(R.id.book_detail_summary_gap_View)
        gapView.setVisibility(visibilityOf(isPlan || showPackageDescTitle))
        val packageDescTitleView = view.findViewById<View>(R.id.book_detail_package_desc_title_TextView)
        packageDescTitleView.setVisibility(visibilityOf(showPackageDescTitle))
        val introTitleView = view.findViewById<View>(R.id.book_detail_intro_title_TextView)
        introTitleView.setVisibility(visibilityOf(isPlan))
        setThemeBackground(if (isPlan) R.attr.theme_bg_color_white else R.attr.theme_bg_color_white_bottom_line, summaryLayout)
        // Summary padding is 20dp by 16dp for single books and 16dp by 10dp for packages.
        val paddingHorizontal = dpToPx(if (isPlan) 20 else 16, view)
        val paddingVertical = dpToPx(if (isPlan) 16 else 10, view)
        summaryLayout.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
        val descriptionTextView = view.findViewById<ExpandTextView>(R.id.book_detail_summary_TextView)
        if (isPlan) {
            // Single books keep four lines when collapsed and use a fixed 28sp line height, which
            // is 84px at a scaled density of 3.0. Turning off fallback line spacing stops glyphs
            // from fallback fonts from making some lines taller than that.
            descriptionTextView.setCollapsedHeightLines(4)
            TextViewCompat.setLineHeight(descriptionTextView, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28f, view.getResources().getDisplayMetrics()).roundToInt())
            descriptionTextView.setTextColor(resolveThemeColor(R.attr.theme_wd_text_primary, descriptionTextView))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                descriptionTextView.setFallbackLineSpacing(false)
            }
        } else {
            // Packages limit the collapsed text through setMaxCollapsedLines(4), use a 1.2
            // line-spacing multiplier, and let fallback fonts add line spacing.
            descriptionTextView.setCollapsedHeightLines(0)
            descriptionTextView.setLineSpacing(0.0f, 1.2f)
            descriptionTextView.setMaxCollapsedLines(4)
            descriptionTextView.setTextColor(resolveThemeColor(R.attr.theme_text_color_black, descriptionTextView))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                descriptionTextView.setFallbackLineSpacing(true)
            }
        }
        // The summary block is laid out again when the text expands or collapses.
        descriptionTextView.setOnExpandStateChangeListener { _, _ -> summaryLayout.requestLayout() }
        // An empty description shows the no-intro string, and no link handling is set up.
        if (description.length == 0) {
            descriptionTextView.setText(view.getResources().getString(R.string.no_intro))
        } else {
            // The navigator's openLink is captured once and shared by every LinkSpan built below.
            val openLinkAction = navigator::openLink
            // Windows line ends become plain newlines and outer whitespace is dropped, so the tag
            // test and both conversion paths see the same text.
            val normalized = description.replace("\r\n", "\n", false).trim()
            // Text with no match for TAG_PATTERN takes the plain path, and anything with a
            // matching tag goes through the HTML pipeline.
            descriptionTextView.text = if (!HtmlUtils.TAG_PATTERN.containsMatchIn(normalized)) {
                // Plain text: escape markup and keep line breaks
                val spanned = Html.fromHtml(
                    normalized.replace("<", "&lt;", false).replace(">", "&gt;", false).replace("\n", "<br>", false),
                    0
                )
                HtmlUtils.trimTrailingWhitespace(SpannableStringBuilder(spanned))
            } else {
                val sizedLabel = ArrayList<SizedLabel>()
                // Each cleanup pass works on the previous pass's output. Comments, script blocks
                // and DANGEROUS_TAG_PATTERN matches are removed before text-align styles and list
                // tags are rewritten.
                val withoutComments = HtmlUtils.COMMENT_PATTERN.replace(normalized, "")
                val withoutScripts = HtmlUtils.SCRIPT_BLOCK_PATTERN.replace(withoutComments, "")
                val sanitized = HtmlUtils.DANGEROUS_TAG_PATTERN.replace(withoutScripts, "")
                val aligned = HtmlUtils.TEXT_ALIGN_PATTERN.replace(sanitized) { FormatLambda(29)(it) as CharSequence }
                // Both stacks are new for each bind. Every list-tag match within this one replace
                // call shares them, so state left by an earlier tag is still there for later ones.
                val listStack = ArrayDeque<Any>()
                val counterStack = ArrayDeque<Any>()
                val withLists = HtmlUtils.LIST_TAG_PATTERN.replace(aligned) { ReaderCallback2(20, listStack, counterStack)(it) as CharSequence }
                // Image tags are rewritten with sizedLabel passed to the callback; the image
                // placeholders are resolved against that list after parsing.
                val html = HtmlUtils.IMG_PATTERN.replace(withLists) { ActionFunction(1, sizedLabel as ArrayList<Any?>)(it) as CharSequence }
                val spanned = Html.fromHtml(
                    html,
                    if (isPlan) 63 else 0,
                    EmptyImageGetter(),
                    HtmlTagHandler()
                )
                // A mutable copy is needed because image and link spans are removed and replaced
                // below.
                val spannable = SpannableStringBuilder(spanned)
                // Image placeholders "wdimg:<index>" point into the images collected while parsing
                val imageSpans = spannable.getSpans(0, spannable.length, ImageSpan::class.java)
                for (span in imageSpans) {
                    val spanStart = spannable.getSpanStart(span)
                    val spanEnd = spannable.getSpanEnd(span)
                    // Every ImageSpan is removed, even one whose source cannot be resolved. In
                    // that case its object-replacement character stays in the text with no image.
                    spannable.removeSpan(span)
                    val source = span.source
                    if (source != null) {
                        // removePrefix leaves a source without the prefix unchanged, so only a
                        // bare integer would still parse. getOrNull then drops any index outside
                        // sizedLabel.
                        val index = source.removePrefix("wdimg:").toIntOrNull()
                        if (index != null) {
                            val label = sizedLabel.getOrNull(index)
                            if (label != null) {
                                val drawableSize = DrawableSpan(label, descriptionTextView)
                                spannable.setSpan(drawableSize, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                val url = drawableSize.spanData.text
                                if (url.startsWith("http://", false) || url.startsWith("https://", false)) {
                                    val targetView = drawableSize.textView
                                    // The screen width, floored at 1, and four times that width
                                    // are passed to the target. At 1080px wide these are 1080 and
                                    // 4320.
                                    var widthPixels: Int = targetView.getResources().getDisplayMetrics().widthPixels
                                    if (widthPixels < 1) {
                                        widthPixels = 1
                                    }
                                    // Any exception thrown while starting the Glide load is
                                    // discarded, and the span stays in place without a loaded
                                    // image.
                                    runCatching {
                                        Glide.with(targetView).load(url)
                                            .into(ExpandTextImageTarget(widthPixels, drawableSize, widthPixels * 4))
                                    }
                                }
                            }
                        }
                    }
                }
                // Links from <a> tags become LinkSpan objects over the same range, so a tap calls
                // navigator.openLink instead of the default URLSpan handling.
                val urlSpans = spannable.getSpans(0, spannable.length, URLSpan::class.java)
                for (span in urlSpans) {
                    val spanStart = spannable.getSpanStart(span)
                    val spanEnd = spannable.getSpanEnd(span)
                    spannable.removeSpan(span)
                    val url = span.url
                    spannable.setSpan(LinkSpan(url, openLinkAction), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                // The trimmed builder, not the parsed text, is what the view receives.
                HtmlUtils.trimTrailingWhitespace(spannable)
            }
            // LinkMovementMethod is what lets taps on the LinkSpan ranges reach their click
            // handlers.
            descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance())
        }
        val readerFragment = view.findViewById<View>(R.id.book_detail_activity_container_layout)
        var item: ActivityEntity? = null
        // The activity entry is looked up only for packages, so single books always hide it.
        if (!isPlan) {
            item = ChapterUtils.findRootItem(book)
        }
        readerFragment.setVisibility(visibilityOf(item != null))
        if (item == null) {
            readerFragment.setOnClickListener(null)
        } else {
            val audiobookProgressTextView = view.findViewById<TextView>(R.id.book_detail_activity_title_TextView)
            val activityLabel = view.getResources().getString(R.string.format_activity_label)
            audiobookProgressTextView.setText(String.format(activityLabel, item.activityTitle))
            val audiobookHeaderLayout = genres ?: emptyList()
            // Null activities count as empty. Only activities that are not hidden are counted.
            val versionCode = audiobookHeaderLayout.count { it.hidden == 0 }
            // The listener gets the activity item and the number of visible activities counted
            // above.
            readerFragment.setOnClickListener(ActionClickListener(navigator, item, versionCode, 1))
        }
        // The package header and the property list show only for packages.
        view.findViewById<View>(R.id.book_detail_package_header_Layout).setVisibility(visibilityOf(isPackage))
        view.findViewById<View>(R.id.book_detail_property_RecyclerView).setVisibility(visibilityOf(isPackage))
        val packageDescriptionTextView = view.findViewById<TextView>(R.id.book_detail_package_count_TextView)
        val resources = view.getResources()
        // The count comes from the section state, which was built from the sub-product list size.
        packageDescriptionTextView.setText(resources.getString(R.string.package_book_count, sectionState.bookCount))
        // The remaining sections are bound by BookDetailBinder with the same state, after every
        // view above has been set.
        BookDetailBinder.bindBookDetail(view, book, sectionState, navigator)
    }

    @JvmStatic
    fun dpToPx(value: Int, view: View): Int {
        // Multiplies dp by the screen density and rounds to the nearest pixel, so 16dp at density
        // 2.75 gives 44px.
        return (value * view.getResources().getDisplayMetrics().density).roundToInt()
    }

    @JvmStatic
    fun resolveThemeColor(attr: Int, view: View): Int {
        val value = TypedValue()
        // resolveRefs is true, so references are followed. A non-zero resourceId is read as a
        // color resource; otherwise data holds an inline color. If the theme lacks the attribute,
        // the fresh TypedValue keeps data 0, so 0 is returned.
        view.getContext().getTheme().resolveAttribute(attr, value, true)
        if (value.resourceId != 0) {
            return view.getContext().getColor(value.resourceId)
        }
        return value.data
    }

    @JvmStatic
    fun setThemeBackground(attr: Int, view: View) {
        val value = TypedValue()
        // Unlike resolveThemeColor, a missing attribute leaves the background unchanged.
        if (!view.getContext().getTheme().resolveAttribute(attr, value, true)) {
            return
        }
        val resourceId = value.resourceId
        // A resource id is set with setBackgroundResource, while an inline value is set as a plain
        // color.
        if (resourceId != 0) {
            view.setBackgroundResource(resourceId)
            return
        }
        view.setBackgroundColor(value.data)
    }

    @JvmStatic
    fun applyItemState(layout: GroupImageTextLayout, active: Boolean) {
        // Active items use the primary icon and text attributes and inactive ones the secondary
        // attributes, both resolved from the layout's theme.
        layout.getImageView().setImageTintList(
            ColorStateList.valueOf(resolveThemeColor(if (active) R.attr.theme_wd_icon_primary else R.attr.theme_wd_icon_secondary, layout))
        )
        layout.setTextColor(resolveThemeColor(if (active) R.attr.theme_wd_text_primary else R.attr.theme_wd_text_secondary, layout))
    }

    @JvmStatic
    fun visibilityOf(visible: Boolean): Int {
        if (visible) {
            return View.VISIBLE
        }
        return View.GONE
    }
}
