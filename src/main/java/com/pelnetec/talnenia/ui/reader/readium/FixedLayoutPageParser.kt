/*
 * Turns image-only XHTML chapters into fixed-layout page descriptions. parseDocument parses the
 * markup, sets XML output options and rejects a chapter with visible body text. collectPages picks
 * the page elements: explicit .fixed-layout-page nodes first, then the whole body, or else the
 * images that findVisibleImages finds unhidden. buildPageInfo is then called for each page with
 * its index; it takes width and height from attributes, inline image headers, the SVG viewBox or
 * the viewport meta, and throws when no size or image is found. The object holds only immutable
 * values, so calls share no mutable state.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.graphics.BitmapFactory
import app.image2.ImageUtils
import okio.ByteString.Companion.decodeBase64
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.nodes.Entities
import java.util.Locale

object FixedLayoutPageParser {
    /**
     * Elements whose content never renders; an image that is, or sits inside, one of them counts
     * as hidden.
     */
    val skippedTags = setOf("script", "style", "noscript", "template")
    /**
     * Matches a trailing !important, with optional spaces after the bang, ignoring case; used both
     * to detect the flag and to strip it.
     */
    val importantPattern = Regex("!\\s*important\\s*$", RegexOption.IGNORE_CASE)

    /**
     * 收集当前文档中真实存在的页面节点。
     *
     * 优先使用显式 fixed-layout-page；含 svg，或有视口声明但没有
     * wd-fixed-resource-viewport-contain 节点时，回退到 body；
     * 否则若有 img，用 img 的可见性推断图片页。
     */
    fun collectPages(reflowableDoc: Document): List<Element> {
        // 查找所有 .fixed-layout-page 元素
        val pages = reflowableDoc.select(".fixed-layout-page").toList()
        // Explicit page markers win outright, whatever else the document holds.
        if (pages.isNotEmpty()) return pages
        // An SVG document, or one with a viewport declaration, is treated as a single page
        // spanning the whole body.
        if (reflowableDoc.selectFirst("svg") != null) return listOf(reflowableDoc.body())
        if (reflowableDoc.selectFirst("meta[name=viewport]") != null &&
            reflowableDoc.getElementById("wd-fixed-resource-viewport-contain") == null
        ) {
            return listOf(reflowableDoc.body())
        }
        val root = reflowableDoc.body()
        // If every image is hidden this returns an empty list; it does not fall back to body.
        return if (root.selectFirst("img") != null) findVisibleImages(root)
        else listOf(root)
    }

    /** 根据页面节点和文档上下文提取最终页面参数。 */
    fun buildPageInfo(
        reflowableDoc: Document,
        pageEle: Element,
        index: Int
    ): PageInfo {
        val viewport = reflowableDoc.selectFirst("meta[name=viewport]")?.attr("content")
        // A missing viewport meta yields an empty map, entries that don't split into two parts are
        // dropped, and toMap keeps the last value of a repeated key.
        val viewportSettings = (viewport ?: "").split(',', ';').mapNotNull {
            val keyValue = it.split(*charArrayOf(), limit = 2)
            if (keyValue.size == 2) keyValue[0].trim() to keyValue[1].trim() else null
        }.toMap()

        val viewBox = pageEle.selectFirst("svg")?.attr("viewBox")
            ?.trim()
            ?.split(Regex(""))

        // Only an img page can take its size from the image itself: declared width and height
        // first, both required, else the header of an inline data URI.
        val imageSize: Pair<Double, Double>? = if (pageEle.tagName() == "img") {
            val declaredSize = pageEle.attr("width").parseDimension()?.let { width ->
                pageEle.attr("height").parseDimension()?.let { height -> width to height }
            }
            declaredSize ?: run {
                val imgSrc = pageEle.attr("src")
                // Non-data URIs and data URIs without a base64 marker give no size; no file is
                // fetched here.
                if (!imgSrc.startsWith("data:image/", ignoreCase = true)) return@run null
                val imgBase = ";base64,"
                val imgIndex = imgSrc.indexOf(imgBase, ignoreCase = true)
                if (imgIndex < 0) return@run null
                // 最多截取 87384 个 base64 字符（约 64KB 数据）
                val imgContent = imgSrc.substring(
                    imgIndex + imgBase.length,
                    minOf(imgSrc.length, imgIndex + 87392)
                )
                // decodeBase64 returns null for malformed input, which ends the lookup with no
                // size.
                val bytes = imgContent.decodeBase64()?.toByteArray() ?: return@run null
                try {
                    readImageSize(bytes)
                } finally {
                    // The decoded buffer is zeroed whether or not reading the header throws.
                    bytes.fill(0)
                }
            }
        } else null

        // 优先取固定布局宽度属性
        val fixedLayoutWidth = pageEle.attr("data-fixed-layout-width").parseDimension()
            ?: imageSize?.first
            ?: viewBox?.getOrNull(2)?.parseDimension()
            ?: (viewportSettings["width"] ?: "").parseDimension()
        val fixedLayoutHeight = pageEle.attr("data-fixed-layout-height").parseDimension()
            ?: imageSize?.second
            ?: viewBox?.getOrNull(3)?.parseDimension()
            ?: (viewportSettings["height"] ?: "").parseDimension()

        // 不满足条件直接抛异常
        if (fixedLayoutWidth == null || fixedLayoutHeight == null || pageEle.select("img,image").isEmpty())
            throw IllegalArgumentException("")

        // Collects the value nonBlankAttribute reads from the page and every descendant; the set
        // drops duplicates.
        val pageValues = pageEle.allElements.mapNotNull(::nonBlankAttribute).toMutableSet()
        // 第一页额外收集祖先元素上的取值
        if (index == 0) {
            val parentValues = pageEle.parents().mapNotNull(::nonBlankAttribute)
            pageValues.addAll(parentValues)
        }

        return PageInfo(
            index,
            fixedLayoutWidth, fixedLayoutHeight, pageValues,
            reflowableDoc.title()
        )
    }

    /**
     * Rejects zero, negatives, NaN and infinities as well as unparseable text, so "Infinity"
     * parses but still yields null and callers can chain fallbacks with ?:.
     */
    fun String.parseDimension(): Double? = removeSuffix("").toDoubleOrNull()?.takeIf {
        it.isFinite() && it > 0.0 // 数字必须有限且为正
    }

    /** 将 XHTML 文档规范化为可继续处理的页面文档；含正文文本时抛出异常。 */
    fun String.parseDocument(): Document {
        val doc = ImageUtils.parseHtml(this)
        // The output settings stay on the returned document, so later serialisation emits
        // XML-syntax XHTML without reformatting.
        doc.outputSettings()
            .prettyPrint(false)
            .syntax(Document.OutputSettings.Syntax.xml)
            .escapeMode(Entities.EscapeMode.xhtml)
        // The text check runs on a clone, so removing these nodes leaves the returned document
        // intact.
        val body = doc.body().clone()
        // Text in scripts, styles, SVG titles and descriptions, and in hidden or aria-hidden
        // elements does not count as body text.
        body.select("script,style,noscript,template,svg title,svg desc,[hidden],[aria-hidden=true]").remove()
        val text = body.text()
        // 有正文文本就抛出异常
        if (!text.isBlank()) {
            throw IllegalArgumentException("包含正文的章节不能拆成纯图页")
        }
        return doc
    }

    /** 沿图片自身及其祖先链检查可见性，只保留未被隐藏的图片。 */
    fun findVisibleImages(root: Element): ArrayList<Element> {
        val visibleImages = ArrayList<Element>()
        for (img in root.select("img")) {
            var visibility: String? = null
            var hidden = false
            // Walks from the image itself up through each ancestor to the document, whose parent()
            // is null.
            for (element in generateSequence(img) { it.parent() }) {
                val styles: Map<String, String> = if (!element.hasAttr("style")) {
                    emptyMap()
                } else {
                    // A later declaration of the same name overrides an earlier one unless the
                    // earlier one is !important and the later one is not, e.g. "display:none
                    // !important" followed by "display:block" keeps none.
                    val declarations = LinkedHashMap<String, Pair<String, Boolean>>()
                    for (declaration in element.attr("style").split(*charArrayOf())) {
                        val keyValue = declaration.split(*charArrayOf(), limit = 2)
                        if (keyValue.size != 2) continue
                        val name = keyValue[0].trim().lowercase(Locale.ROOT)
                        val rawValue = keyValue[1].trim()
                        val important = importantPattern.containsMatchIn(rawValue)
                        // 普通声明不覆盖已有的 !important 声明
                        if (!important && declarations[name]?.second == true) continue
                        // Names and values are compared in lowercase with the flag removed, so
                        // "DISPLAY: None !Important" counts as display none.
                        val value = importantPattern.replace(rawValue, "").trim().lowercase(Locale.ROOT)
                        declarations[name] = value to important
                    }
                    declarations.mapValues { it.value.first }
                }
                // 取离图片最近的有效 visibility
                if (visibility == null &&
                    styles["visibility"] in setOf("visible", "hidden", "collapse", "initial")
                ) {
                    // Because initial is accepted as well, an image with visibility:initial under
                    // a visibility:hidden ancestor ends the search and stays visible.
                    visibility = styles["visibility"]
                }
                // Any element in the chain that is a skipped tag, carries the hidden attribute or
                // has display none hides the image and ends the walk.
                if (element.tagName() in skippedTags || element.hasAttr("hidden") || styles["display"] == "none") {
                    hidden = true
                    break
                }
            }
            // No visibility found anywhere keeps the image.
            if (!hidden && visibility !in setOf("hidden", "collapse")) {
                visibleImages.add(img)
            }
        }
        return visibleImages
    }

    /** Width and height of an encoded image, read from its header only; null when it can't be decoded. */
    private fun readImageSize(bytes: ByteArray): Pair<Double, Double>? {
        // inJustDecodeBounds fills only the dimensions; no bitmap is allocated, and the decode
        // result is ignored.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        // A failed decode leaves non-positive sizes, which become null so buildPageInfo moves on
        // to its next fallback.
        if (options.outWidth <= 0 || options.outHeight <= 0) return null
        return options.outWidth.toDouble() to options.outHeight.toDouble()
    }

    private fun nonBlankAttribute(element: Element): String? =
        element.attributes().getIgnoreCase("").takeUnless { it.isBlank() }
}
