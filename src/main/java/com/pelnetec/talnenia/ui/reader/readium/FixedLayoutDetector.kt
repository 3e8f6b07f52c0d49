/*
 * Inspects one HTML page of a publication and builds a ReaderPageEvidence saying whether it looks
 * like a fixed-layout page, whether it carries visible text or only images, and, when one can be
 * found, its canvas size. parseFixedLayoutEvidence is the entry point. It strips base64 payloads,
 * then tries size sources in a fixed priority: meta viewport, svg viewBox, root image attributes,
 * absolutely positioned children of a fixed-layout-page element resolved against stylesheets,
 * intrinsic image bytes, and a fallback svg viewBox. Body pages take a shorter path that uses only
 * the viewport and data attributes. The shared ParseContext is polled between stages, and the
 * image reader sets its wasInterrupted flag.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.reader5.CanvasSource
import app.reader5.PageCanvasProfile
import app.reader5.ReaderFixedElementGeometry
import app.reader5.ReaderFixedPageGeometry
import app.reader5.ReaderPageEvidence
import kotlin.math.max

object FixedLayoutDetector {
    /**
     * Returns the first non-empty captured group of the first case-insensitive match in the given
     * tag markup, or null when nothing matches or every group is empty.
     */
    fun extractAttribute(tag: String, name: String): String? {
        return Regex("" + Regex.escape(name) + "", RegexOption.IGNORE_CASE)
            .find(tag)
            ?.groupValues
            ?.drop(1)
            ?.firstOrNull { it.isNotEmpty() }
    }

    /**
     * Returns the content between the first body open and close tags. Without a body element, the
     * whole document comes back with head, script, style, noscript and template blocks replaced by
     * a space.
     */
    fun extractBodyContent(html: String): String {
        val bodyMatch = BODY_REGEX.find(html)
        if (bodyMatch != null) {
            return bodyMatch.groupValues[1]
        }
        return NON_RENDERED_REGEX.replace(html, " ")
    }

    /**
     * Returns null as soon as session reports it is no longer active at any checkpoint, or when
     * normalizeMarkup gives up. Otherwise it always returns evidence, even for pages with nothing
     * detected.
     */
    fun parseFixedLayoutEvidence(
        href: String,
        html: String,
        isBodyPage: Boolean,
        session: ParseContext,
    ): ReaderPageEvidence? {
        // Done first so that every later regex scan skips large embedded data URIs.
        val markup = stripBase64Payloads(html)
        // For body pages the viewport is sought only inside the head element. For other pages a
        // meta tag anywhere in the markup counts.
        val evidenceSource = if (isBodyPage) {
            val headSource = HEAD_REGEX.find(markup)?.groupValues?.get(1).orEmpty()
            headSource.replace(PRIMARY_STRIP_REGEX, " ")
        } else {
            markup
        }
        // The first viewport meta tag whose content yields both a width and a height wins. Content
        // is cut at commas and semicolons, and each piece becomes a lowercased key and a
        // parseNumberValue value. Duplicate keys keep the last value, and a value that fails to
        // parse is stored as null, so it counts as missing.
        val viewportSize = META_TAG_REGEX.findAll(evidenceSource).firstNotNullOfOrNull { match ->
            val tag = match.value
            if (!extractAttribute(tag, "name").equals("viewport", ignoreCase = true)) {
                return@firstNotNullOfOrNull null
            }
            val content = extractAttribute(tag, "content")
            if (content == null || content.isBlank()) {
                return@firstNotNullOfOrNull null
            }
            val payload = content.split(',', ';').mapNotNull { pair ->
                val parts = pair.split(*charArrayOf(), limit = 2)
                if (parts.size != 2) null else parts[0].trim().lowercase() to parseNumberValue(parts[1].trim())
            }.toMap()
            val width = payload["width"]
            val height = payload["height"]
            if (width != null && height != null) width to height else null
        }
        // Checkpoint: a stopped session abandons the page with null rather than partial evidence.
        if (!session.isActive()) {
            return null
        }

        val fullBody = extractBodyContent(markup)
        val body = if (isBodyPage) {
            fullBody
                .replace(PRIMARY_STRIP_REGEX, " ")
                .replace(NON_RENDERED_REGEX, " ")
        } else {
            fullBody
        }
        // Keeps only candidates whose class attribute contains fixed-layout-page as a whole word.
        val fixedLayoutPages = PAGE_CANDIDATE_REGEX.findAll(body)
            .map { it.value }
            .filter(FIXED_LAYOUT_PAGE_REGEX::containsMatchIn)
            .toList()
        if (!session.isActive()) {
            return null
        }

        // Body pages never read stylesheets, svg roots or image bytes. Their canvas comes from the
        // viewport or, failing that, from the first candidate carrying both
        // data-fixed-layout-width and data-fixed-layout-height as positive numbers.
        if (isBodyPage) {
            val dataSize = fixedLayoutPages.firstNotNullOfOrNull { page ->
                val width = parseNumberValue(extractAttribute(page, "data-fixed-layout-width"))
                val height = parseNumberValue(extractAttribute(page, "data-fixed-layout-height"))
                if (width != null && height != null) width to height else null
            }
            val displayCanvas = when {
                viewportSize != null -> createCanvas(href, viewportSize, CanvasSource.META_VIEWPORT)
                dataSize != null -> createCanvas(href, dataSize, CanvasSource.FIXED_LAYOUT_DATA_ATTRIBUTES)
                else -> null
            }
            // Null here means the session stopped during hidden-element removal.
            val text = normalizeMarkup(markup, session) ?: return null
            val hasImageContent = IMAGE_TAG_REGEX.containsMatchIn(body) ||
                SVG_TAG_REGEX.containsMatchIn(body)
            // A viewport or any fixed-layout-page candidate marks the page as fixed-layout even
            // without a canvas.
            val hasFixedLayoutMetadata = viewportSize != null || fixedLayoutPages.isNotEmpty()
            val hasGenericText = text.isNotEmpty() || hasImageContent || hasFixedLayoutMetadata
            // The fifth argument marks an image-only page: images present and no visible text left
            // after normalization. No element geometry is passed on this path.
            return ReaderPageEvidence(
                href,
                hasGenericText,
                hasFixedLayoutMetadata,
                text.isNotEmpty(),
                hasImageContent && text.isEmpty(),
                displayCanvas,
                fixedLayoutBlockCount = fixedLayoutPages.size,
            )
        }

        // Size from the root svg element's viewBox width and height, when positive and finite.
        val svgSize = SVG_ROOT_REGEX.find(markup)?.groupValues?.get(1)?.let { svgTag ->
            parseViewBox(extractAttribute(svgTag, "viewBox"))
        }
        val rootImageTag = ROOT_IMAGE_REGEX.find(body)?.groupValues?.get(1)
        // The image reference falls back from src to href to xlink:href. It is needed only if no
        // other size source applies.
        val rootImageHref = rootImageTag?.let {
            extractAttribute(it, "src") ?: extractAttribute(it, "href")
                ?: extractAttribute(it, "xlink:href")
        }
        // Both the width and height attributes must parse as positive numbers. Otherwise the root
        // image gives no size.
        val rootImageSize = rootImageTag?.let { tag ->
            val width = parseNumberValue(extractAttribute(tag, "width"))
            val height = parseNumberValue(extractAttribute(tag, "height"))
            if (width != null && height != null) width to height else null
        }
        // Requires all three: a fixed-layout-page candidate, some inline style with position
        // absolute, and a scale transform anywhere in the markup.
        val absoluteStyleSheetDetected = fixedLayoutPages.isNotEmpty() &&
            ABSOLUTE_POSITION_REGEX.containsMatchIn(markup) &&
            SCALE_TRANSFORM_REGEX.containsMatchIn(markup)
        val imageMarkupDetected = IMAGE_TAG_REGEX.containsMatchIn(body)
        if (!session.isActive()) {
            return null
        }
        // The costly stylesheet walk runs only when no cheaper size source was found and a
        // fixed-layout-page candidate exists.
        val noIntrinsicSize = viewportSize == null && svgSize == null && rootImageSize == null
        val stylesheetCandidate = if (noIntrinsicSize && fixedLayoutPages.isNotEmpty()) {
            parseFixedPageGeometry(markup, href, session)
        } else {
            null
        }
        // Image bytes are read only as a last structured resort. The path is resolved against this
        // page's href, and the read is capped at MAX_IMAGE_BYTES.
        val imageSize = if (noIntrinsicSize && stylesheetCandidate == null && rootImageHref != null) {
            readImageBytes(resolveHref(href, rootImageHref), session)?.let { ImageSizeParser.parseSize(it) }
        } else {
            null
        }
        if (!session.isActive()) {
            return null
        }
        val normalizedMarkup = normalizeMarkup(markup, session) ?: return null
        // Used only for pages with no size from any earlier source and no visible text. It takes
        // the first svg tag in the body with a valid viewBox, not only a root svg.
        val fallbackSvgSize = if (viewportSize == null && svgSize == null && rootImageSize == null &&
            stylesheetCandidate == null && imageSize == null && normalizedMarkup.isEmpty()
        ) {
            SVG_TAG_REGEX.findAll(body).firstNotNullOfOrNull { match ->
                parseViewBox(extractAttribute(match.value, "viewBox"))
            }
        } else {
            null
        }
        // The order of branches is the size priority. The stylesheet branch builds the profile
        // directly because ParsedCanvas is not a pair.
        val displayCanvas = when {
            viewportSize != null -> createCanvas(href, viewportSize, CanvasSource.META_VIEWPORT)
            svgSize != null -> createCanvas(href, svgSize, CanvasSource.SVG_VIEW_BOX)
            rootImageSize != null -> createCanvas(href, rootImageSize, CanvasSource.ROOT_IMAGE_DIMENSIONS)
            stylesheetCandidate != null -> PageCanvasProfile(
                href,
                stylesheetCandidate.width,
                stylesheetCandidate.height,
                CanvasSource.STYLESHEET_ABSOLUTE_BOUNDS,
            )
            imageSize != null -> createCanvas(href, imageSize, CanvasSource.IMAGE_INTRINSIC_SIZE)
            fallbackSvgSize != null -> createCanvas(href, fallbackSvgSize, CanvasSource.SVG_VIEW_BOX)
            else -> null
        }
        val imageContentDetected = imageMarkupDetected || SVG_TAG_REGEX.containsMatchIn(markup)
        // Block counting runs only for an otherwise blank page: no text, no canvas, no candidates
        // and no svg in the body.
        val blockCount = if (normalizedMarkup.isEmpty() && displayCanvas == null &&
            fixedLayoutPages.isEmpty() && !SVG_TAG_REGEX.containsMatchIn(body)
        ) {
            FixedPageBlocks.collect(vt.q3_2.A(body).m0()).size
        } else {
            0
        }
        // A canvas alone is enough to count as generic content, even when no text or image markup
        // was seen.
        val genericTextDetected = normalizedMarkup.isNotEmpty() || imageContentDetected ||
            absoluteStyleSheetDetected || displayCanvas != null
        val hasFixedLayoutMetadata = displayCanvas != null || absoluteStyleSheetDetected
        // blockCount is non-zero only when fixedLayoutPages is empty, so the last argument is
        // whichever of the two counts applies.
        return ReaderPageEvidence(
            href,
            genericTextDetected,
            hasFixedLayoutMetadata,
            normalizedMarkup.isNotEmpty(),
            imageContentDetected && normalizedMarkup.isEmpty(),
            displayCanvas,
            stylesheetCandidate?.geometry,
            max(fixedLayoutPages.size, blockCount),
        )
    }

    /**
     * Finds the first opening tag whose class list contains fixed-layout-page and collects its
     * direct children. Each child's CSS is resolved and absolute bounds are computed; the page
     * size is the union of those bounds. Returns null when there is no page tag, no children, or
     * no child with usable absolute bounds.
     */
    private fun parseFixedPageGeometry(
        markup: String,
        href: String,
        session: ParseContext,
    ): ParsedCanvas? {
        // Closing tags and tags without a class attribute are skipped. Class tokens are compared
        // case-insensitively.
        val pageTag = ReaderFixedStylesheetCanvasParser.ELEMENT_TAG_REGEX.findAll(markup).firstOrNull { tag ->
            if (ReaderFixedStylesheetCanvasParser.CLOSING_TAG_REGEX.containsMatchIn(tag.value)) {
                return@firstOrNull false
            }
            val classes = ReaderFixedStylesheetCanvasParser.attribute(tag.value, "class")
                ?: return@firstOrNull false
            classes.split(Regex("")).any { it.equals("fixed-layout-page", ignoreCase = true) }
        }
        var candidates: List<FixedElementCandidate> = emptyList()
        if (pageTag != null) {
            val pageTagName = ReaderFixedStylesheetCanvasParser.TAG_NAME_REGEX.find(pageTag.value)
                ?.groupValues?.get(1)
            if (pageTagName != null) {
                val found = ArrayList<FixedElementCandidate>()
                // candidates refers to the same list as found, so children added during the scan
                // are visible after the loop.
                candidates = found
                // Collects the direct children of the page element by tracking the nesting depth
                // until the page element itself is closed.
                var elementStart = -1
                var selectorKey: String? = null
                var depth = 0
                var openTagName: String? = null
                var style: String? = null
                // The scan starts just after the page tag. depth counts open non-self-closing
                // tags, and depth 0 means the next tag is a direct child. For example, in
                // <p><b>x</b></p><img/></div>: p records its start and sets depth to 1, b sets 2,
                // </b> sets 1, </p> returns to 0 and emits p, img emits without changing depth,
                // and </div> ends the scan.
                for (tag in ReaderFixedStylesheetCanvasParser.ELEMENT_TAG_REGEX.findAll(markup, pageTag.range.last + 1)) {
                    val tagName = ReaderFixedStylesheetCanvasParser.TAG_NAME_REGEX.find(tag.value)
                        ?.groupValues?.get(1) ?: continue
                    if (ReaderFixedStylesheetCanvasParser.CLOSING_TAG_REGEX.containsMatchIn(tag.value)) {
                        // A closing tag at depth 0 with the page's tag name ends the page. Other
                        // closing tags at depth 0 are ignored.
                        if (depth == 0 && tagName.equals(pageTagName, ignoreCase = true)) {
                            break
                        }
                        // depth is decremented before the test. A child is emitted only when depth
                        // returns to 0 on a closing tag with the name of the child that opened.
                        if (depth > 0 && --depth == 0 && tagName.equals(openTagName, ignoreCase = true)) {
                            val elementMarkup = markup.substring(elementStart, tag.range.last + 1)
                            val hasImage = ReaderFixedStylesheetCanvasParser.IMAGE_CONTENT_REGEX.containsMatchIn(elementMarkup)
                            found.add(FixedElementCandidate(selectorKey, style, hasImage))
                            openTagName = null
                        }
                    } else {
                        if (depth == 0) {
                            // The selector key is later looked up in each stylesheet's
                            // declarationsBySelector.
                            selectorKey = ReaderFixedStylesheetCanvasParser.attribute(tag.value, "")
                            style = ReaderFixedStylesheetCanvasParser.attribute(tag.value, "style")
                            elementStart = tag.range.first
                            if (ReaderFixedStylesheetCanvasParser.isSelfClosing(tag.value, tagName)) {
                                val hasImage = ReaderFixedStylesheetCanvasParser.IMAGE_CONTENT_REGEX.containsMatchIn(tag.value)
                                found.add(FixedElementCandidate(selectorKey, style, hasImage))
                                openTagName = null
                            } else {
                                openTagName = tagName
                            }
                        }
                        // Self-closing tags never change depth, so they cannot unbalance the child
                        // tracking.
                        if (!ReaderFixedStylesheetCanvasParser.isSelfClosing(tag.value, tagName)) {
                            depth++
                        }
                    }
                }
            }
        }
        if (candidates.isEmpty()) {
            return null
        }
        // Stylesheet links are resolved against the page href and fetched through the session.
        // Links that cannot be resolved or loaded are dropped, and document order is kept for the
        // cascade below.
        val stylesheets = ReaderFixedStylesheetCanvasParser.STYLESHEET_LINK_REGEX.findAll(markup)
            .mapNotNull { link ->
                ReaderFixedStylesheetCanvasParser.attribute(link.value, "href")?.let { resolveHref(href, it) }
            }
            .toList()
            .mapNotNull(session::stylesheet)
        val elements = ArrayList<ReaderFixedElementGeometry>()
        var pageWidth = 0.0
        var pageHeight = 0.0
        for (candidate in candidates) {
            // Insertion-ordered merge: stylesheet rules apply in link order with later sheets
            // overriding, and the inline style is applied last, so it wins.
            val declarations = LinkedHashMap<String, String>()
            val selectorKey = candidate.selectorKey
            if (selectorKey != null) {
                for (rules in stylesheets) {
                    declarations.putAll(rules.declarationsBySelector[selectorKey] ?: emptyMap())
                }
            }
            val style = candidate.style
            if (style != null) {
                declarations.putAll(ReaderFixedStylesheetCanvasParser.parseDeclarations(style))
            }
            // A child without usable absolute bounds is skipped rather than failing the whole
            // page.
            val bounds = parseAbsoluteBlock(declarations) ?: continue
            // The page size is the furthest right and bottom edge of any child. Children at left 0
            // and left 600, both 600 wide, give a width of 1200. Negative offsets never enlarge
            // it.
            pageWidth = max(pageWidth, bounds.left + bounds.width)
            pageHeight = max(pageHeight, bounds.top + bounds.height)
            // A CSS background image counts as image content just like image markup inside the
            // element.
            val hasImage = candidate.hasImage || declarations.containsKey("background-image")
            elements.add(ReaderFixedElementGeometry(bounds.left, bounds.top, bounds.width, bounds.height, hasImage))
        }
        // At least one element and a positive extent in both directions are required.
        if (elements.isNotEmpty() && pageWidth > 0.0 && pageHeight > 0.0) {
            return ParsedCanvas(pageWidth, pageHeight, ReaderFixedPageGeometry(elements))
        }
        return null
    }

    /**
     * Accepts only position absolute with positive width and height and parseable left and top.
     * Transforms are limited to identity rotate or skew, scale, and translate before any scale,
     * and any scale needs a zero transform origin. The result is the offset plus translation, with
     * the size multiplied by the scale.
     */
    private fun parseAbsoluteBlock(
        declarations: Map<String, String>,
    ): AbsoluteBounds? {
        if (!declarations["position"].equals("absolute", ignoreCase = true)) {
            return null
        }
        val width = ReaderFixedStylesheetCanvasParser.parseLength(declarations["width"])
            ?.takeIf { it > 0.0 } ?: return null
        val height = ReaderFixedStylesheetCanvasParser.parseLength(declarations["height"])
            ?.takeIf { it > 0.0 } ?: return null
        val left = ReaderFixedStylesheetCanvasParser.parseLength(declarations["left"]) ?: return null
        val top = ReaderFixedStylesheetCanvasParser.parseLength(declarations["top"]) ?: return null
        // The standard property takes precedence over the -webkit- one when both are set.
        val transformValue = declarations["transform"] ?: declarations["-webkit-transform"]
        var transform = TransformState()
        if (transformValue != null && !transformValue.isBlank() &&
            !transformValue.trim().equals("none", ignoreCase = true)
        ) {
            val functionRegex = ReaderFixedStylesheetCanvasParser.TRANSFORM_FUNCTION_REGEX
            // Only a value made entirely of transform functions is accepted.
            if (!functionRegex.replace(transformValue, " ").isBlank()) {
                return null
            }
            var scaled = false
            // Functions are applied in written order. Group 1 is the function name and group 2 its
            // argument list.
            for (function in functionRegex.findAll(transformValue)) {
                val arguments = function.groupValues[2].trim().split(Regex(""))
                when (function.groupValues[1].lowercase()) {
                    "rotate", "skew" -> {
                        // rotate and skew are tolerated only when every argument matches the
                        // identity-angle pattern, so they never change the bounds.
                        if (arguments.isEmpty() ||
                            !arguments.all { ReaderFixedStylesheetCanvasParser.IDENTITY_ANGLE_REGEX.matches(it.trim()) }
                        ) {
                            return null
                        }
                    }
                    "scale" -> {
                        // One argument means uniform scaling. Scales multiply, so scale(2)
                        // followed by scale(0.5, 3) gives 1.0 horizontally and 6.0 vertically.
                        if (arguments.size !in 1..2) {
                            return null
                        }
                        val scaleX = ReaderFixedStylesheetCanvasParser.parseNumber(arguments[0])
                            ?.takeIf { it > 0.0 } ?: return null
                        val scaleY = if (arguments.size == 2) {
                            ReaderFixedStylesheetCanvasParser.parseNumber(arguments[1])
                                ?.takeIf { it > 0.0 } ?: return null
                        } else {
                            scaleX
                        }
                        transform = transform.copy(
                            scaleX = scaleX * transform.scaleX,
                            scaleY = scaleY * transform.scaleY,
                        )
                        scaled = true
                    }
                    "translate" -> {
                        // A translation after a scale would need the origin to be applied, which is not supported.
                        if (scaled || arguments.size !in 1..2) {
                            return null
                        }
                        // The X offset is required and Y defaults to 0. Successive translations
                        // add up, so offsets of 10 then 5 give 15.
                        val translateX = ReaderFixedStylesheetCanvasParser.parseLength(arguments[0]) ?: return null
                        val translateY = arguments.getOrNull(1)
                            ?.let { ReaderFixedStylesheetCanvasParser.parseLength(it) } ?: 0.0
                        transform = transform.copy(
                            translateX = translateX + transform.translateX,
                            translateY = translateY + transform.translateY,
                        )
                    }
                    else -> return null
                }
            }
        }
        val scaleY = transform.scaleY
        val scaleX = transform.scaleX
        // Exact comparison with 1.0: any product other than exactly 1.0 counts as scaled.
        val hasScale = !(scaleX == 1.0 && scaleY == 1.0)
        val origin = declarations["transform-origin"] ?: declarations["-webkit-transform-origin"]
        // Scaling is accepted only about the top-left corner: both of the first two origin parts
        // must parse to exactly 0, so left and top stay unscaled.
        if (hasScale) {
            if (origin == null) {
                return null
            }
            val originParts = origin.trim().split(Regex(""))
            if (originParts.size < 2) {
                return null
            }
            val originX = ReaderFixedStylesheetCanvasParser.parseLength(originParts[0])
            if (originX == null || originX != 0.0) {
                return null
            }
            val originY = ReaderFixedStylesheetCanvasParser.parseLength(originParts[1])
            if (originY == null || originY != 0.0) {
                return null
            }
        }
        // For left 100, translate 10, width 200 and scale 2, the bounds start at x 110 and are 400
        // wide.
        val x = left + transform.translateX
        val y = top + transform.translateY
        val scaledWidth = width * scaleX
        val scaledHeight = height * scaleY
        // Overflowing or NaN results from extreme values are discarded rather than returned as
        // bounds.
        return if (x.isFinite() && y.isFinite() && scaledWidth.isFinite() && scaledHeight.isFinite()) {
            AbsoluteBounds(x, y, scaledWidth, scaledHeight)
        } else {
            null
        }
    }

    /**
     * A path starting with a slash, or containing a scheme separator, is returned as is, minus a
     * leading slash. Otherwise the path is joined to the base file's directory. Empty and "."
     * segments are dropped, and ".." removes the previous kept segment or is ignored at the top.
     */
    private fun resolveHref(basePath: String, relativePath: String): String {
        if (relativePath.startsWith('/') || relativePath.contains("://")) {
            return relativePath.removePrefix("/")
        }
        val base = basePath.substringBeforeLast('/', "")
        val combined = if (base.isEmpty()) relativePath else "$base/$relativePath"
        val parts = combined.split(*charArrayOf())
        val resolved = ArrayDeque<String>()
        for (part in parts) {
            when (part) {
                "", "." -> Unit
                ".." -> if (resolved.isNotEmpty()) resolved.removeLast()
                else -> resolved.addLast(part)
            }
        }
        return resolved.joinToString("/")
    }

    /**
     * The continuation is checked before the read and handed to the reader so it can stop midway.
     * A successful read still returns its bytes even if the session stopped afterwards, but the
     * interruption is recorded. STOPPED records it too, while UNAVAILABLE just yields null.
     */
    private fun readImageBytes(href: String, session: ParseContext): ByteArray? {
        val continuation = session.shouldContinue
        if (!continuation()) {
            session.wasInterrupted = true
            return null
        }
        val result = session.resourceReader.read(
            session.resourceRoot,
            session.resourceKey,
            href,
            MAX_IMAGE_BYTES,
            continuation,
            false,
        )
        return when (result) {
            is ReadSuccess -> {
                if (!continuation()) {
                    session.wasInterrupted = true
                }
                result.bytes
            }
            STOPPED -> {
                session.wasInterrupted = true
                null
            }
            UNAVAILABLE -> null
        }
    }

    /**
     * Tokens that are not numbers are dropped before counting, so exactly four numeric tokens must
     * remain. Returns the third and fourth numbers, the viewBox width and height, only when both
     * are positive and finite.
     */
    fun parseViewBox(value: String?): Pair<Double, Double>? {
        val parts = value?.trim()
            ?.split(Regex(""))
            ?.mapNotNull(String::toDoubleOrNull)
            .orEmpty()
        if (parts.size != 4 || !parts[2].isFinite() || !parts[3].isFinite() || parts[2] <= 0.0 || parts[3] <= 0.0) {
            return null
        }
        return parts[2] to parts[3]
    }

    /**
     * NUMBER_REGEX must match the whole trimmed value, and its first group is parsed. Zero,
     * negative, infinite or unparseable values all yield null.
     */
    fun parseNumberValue(value: String?): Double? {
        return value?.trim()
            ?.let { NUMBER_REGEX.matchEntire(it)?.groupValues?.get(1) }
            ?.toDoubleOrNull()
            ?.takeIf { it.isFinite() && it > 0 }
    }

    /**
     * Keeps each ";base64," marker but drops the run of base64 alphabet and whitespace characters
     * after it. For example, data:image/png;base64,AAAA becomes data:image/png;base64, with
     * nothing after the comma.
     */
    fun stripBase64Payloads(html: String): String {
        var searchStart = 0
        val result = StringBuilder()
        while (true) {
            val start = html.indexOf(BASE64_MARKER, searchStart)
            if (start < 0) break
            val payloadStart = start + BASE64_MARKER.length
            result.append(html, searchStart, payloadStart)
            var next = payloadStart
            while (next < html.length && html[next].isBase64PayloadChar()) {
                next += 1
            }
            searchStart = next
        }
        // result stays empty only when no marker was found, because each marker appends at least
        // itself; the input is then returned untouched.
        if (result.isEmpty()) {
            return html
        }
        result.append(html, searchStart, html.length)
        return result.toString()
    }

    /**
     * Whitespace is included so that payloads wrapped across lines are removed whole.
     */
    private fun Char.isBase64PayloadChar(): Boolean {
        return this in 'A'..'Z' || this in 'a'..'z' || this in '0'..'9' ||
            this == '+' || this == '/' || this == '=' || this.isWhitespace()
    }

    /**
     * Returns the page's visible text-bearing markup trimmed, an empty string when nothing visible
     * is left, or null if the session stops.
     */
    fun normalizeMarkup(html: String, session: ParseContext): String? {
        var value = extractBodyContent(html)
            .replace(PRIMARY_STRIP_REGEX, " ")
            .replace(NON_RENDERED_REGEX, " ")
        var passes = 0
        // HIDDEN_REGEX removes an element only up to the first closing tag with the same name, so
        // nested hidden elements can need further passes. The loop stops early once a pass changes
        // nothing and is capped at eight passes.
        while (passes < 8) {
            if (!session.isActive()) return null
            val next = value.replace(HIDDEN_REGEX, " ")
            if (next == value) break
            value = next
            passes += 1
        }
        return value
            .replace(SECONDARY_STRIP_REGEX, " ")
            .replace(TERTIARY_STRIP_REGEX, " ")
            .replace(Regex(""), " ")
            .trim()
    }

    fun createCanvas(
        href: String,
        size: Pair<Double, Double>,
        source: CanvasSource,
    ): PageCanvasProfile {
        return PageCanvasProfile(href, size.first, size.second, source)
    }

    private const val BASE64_MARKER = ";base64,"
    /**
     * Byte limit handed to the resource reader when a root image is read for its intrinsic size.
     */
    private const val MAX_IMAGE_BYTES = 65536

    val META_TAG_REGEX = Regex(
        """<meta\b[^>]*>""",
        RegexOption.IGNORE_CASE
    )
    val HEAD_REGEX = Regex(
        """<head\b[^>]*>([\s\S]*?)</head\s*>""",
        RegexOption.IGNORE_CASE
    )
    val SVG_TAG_REGEX = Regex(
        """<svg\b[^>]*>""",
        RegexOption.IGNORE_CASE
    )
    val PAGE_CANDIDATE_REGEX = Regex(
        "",
        RegexOption.IGNORE_CASE
    )
    val IMAGE_TAG_REGEX = Regex(
        """<(?:img|image)\b[^>]*>""",
        RegexOption.IGNORE_CASE
    )
    val BODY_REGEX = Regex(
        """<body\b[^>]*>([\s\S]*?)</body\s*>""",
        RegexOption.IGNORE_CASE
    )
    /**
     * The backreference makes each block end at a closing tag of the same name; the match is lazy,
     * so it ends at the first such tag.
     */
    val NON_RENDERED_REGEX = Regex(
        """<(head|script|style|noscript|template)\b[^>]*>[\s\S]*?</\1\s*>""",
        RegexOption.IGNORE_CASE
    )
    /**
     * Matches an element whose opening tag has a bare hidden attribute, aria-hidden set to true,
     * or an inline style with display none or visibility hidden. The match runs through the first
     * closing tag of the same name.
     */
    val HIDDEN_REGEX = Regex(
        """<([a-zA-Z][\w:-]*)\b(?=[^>]*(?:\shidden(?:\s|=|>)|aria-hidden\s*=\s*(['"]?)true\2|style\s*=\s*(['"])[^'"]*(?:display\s*:\s*none|visibility\s*:\s*hidden)[^'"]*\3))[^>]*>[\s\S]*?</\1\s*>""",
        RegexOption.IGNORE_CASE
    )
    val SECONDARY_STRIP_REGEX = Regex(
        ""
    )
    val PRIMARY_STRIP_REGEX = Regex(
        ""
    )
    val TERTIARY_STRIP_REGEX = Regex(
        "",
        RegexOption.IGNORE_CASE
    )
    val SVG_ROOT_REGEX = Regex(
        "",
        RegexOption.IGNORE_CASE
    )
    val ROOT_IMAGE_REGEX = Regex(
        "",
        RegexOption.IGNORE_CASE
    )
    /**
     * Quote-balanced via the backreference; fixed-layout-page must appear as a whole word within
     * the class value.
     */
    val FIXED_LAYOUT_PAGE_REGEX = Regex(
        """class\s*=\s*(['"])[^'"]*\bfixed-layout-page\b[^'"]*\1""",
        RegexOption.IGNORE_CASE
    )
    /**
     * Only inline style attributes are checked here. Rules in stylesheets do not count toward this
     * flag.
     */
    val ABSOLUTE_POSITION_REGEX = Regex(
        """style\s*=\s*(['"])[^'"]*\bposition\s*:\s*absolute\b[^'"]*\1""",
        RegexOption.IGNORE_CASE
    )
    /**
     * Matches a scale function in either the standard or the -webkit- transform property, in
     * inline styles or style blocks alike.
     */
    val SCALE_TRANSFORM_REGEX = Regex(
        """(?:-webkit-)?transform\s*:\s*[^;'"]*\bscale\s*\(""",
        RegexOption.IGNORE_CASE
    )
    val NUMBER_REGEX = Regex(
        "",
        RegexOption.IGNORE_CASE
    )
}
