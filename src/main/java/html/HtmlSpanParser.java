/*
 * Converts an XHTML string into a SpannableStringBuilder with styling spans, and fills the public
 * lists (anchors, footnotes, line breaks, list markers, script spans) as side outputs of the same
 * call. parseHtml resets every shared field and rewrites each "&" to "#38". It then runs two
 * pre-scans over that text: the first gathers the fragment ids that noteref elements point at into
 * noteRefIds, and the second maps aside positions to ids in asideTargets. A final event walk sends
 * tags to handleAside, handleLink, handleFootnoteSup, handleFont, handleList and nextListMarker,
 * which share tagStack, spanStack, the list fields and the footnote flags with it; afterwards each
 * collected footnote becomes a NoteSpan. Parse state lives in instance fields, so calls to
 * parseHtml on one instance must not overlap.
 */
package html;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Xml;

import com.pelnetec.talnenia.ui.reader.readium.ReaderTouchMeasurer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

import p67.fox.Client;

import app.css.ColorProperty;
import app.css.CssStyles;
import app.css.ListStyleProperty;
import app.css.StyleParser;
import app.css.TextDecorationProperty;

import app.css.parse.AppUtilsKt;

import app.image2.ImageUtils;

import app.richtext.BitmapScaler;
import app.richtext.ColorLabelSpan;
import app.richtext.HangingIndentSpan;
import app.richtext.NoteSpan;
import app.richtext.ScaledTextWidth;

import app.text3.FormatTextRange;

import textselect.DefaultStyle;

/**
 * Parses XHTML content into a styled {@link SpannableStringBuilder}.
 * <p>
 * It handles:
 * <ul>
 *   <li><b>Tag styling</b> — delegates to {@link CssStyles} for headings, td/th and other generic tags</li>
 *   <li><b>Inline script spans</b> — {@code <span class="SGREEK">} and {@code <span class="shebrew">}
 *       are recorded in {@code spanRecords}</li>
 *   <li><b>Footnotes</b> — {@code epub:type="noteref"}, footnote/noteref classes and {@code aside} elements
 *       are collected into the {@code footnotes} list and attached as {@link NoteSpan}s</li>
 *   <li><b>Hanging indent</b> — {@code <p>} and {@code <li>} paragraphs receive a {@link HangingIndentSpan}</li>
 *   <li><b>Lists</b> — numbered ({@code <ol>}) and bulleted ({@code <ul>}) lists with styled markers</li>
 *   <li><b>Tables</b> — space-separated cell layout</li>
 *   <li><b>Images</b> — {@code <img>} with base64 data, URLs or local file paths</li>
 *   <li><b>Page numbers</b> — {@code <span class="page">} text becomes an inline page-number marker</li>
 * </ul>
 */
public final class HtmlSpanParser {

    // ── Output collections (populated during parse) ──
    public final ArrayList<FormatTextRange> anchors = new ArrayList<>();
    /**
     * One entry per closed noteref. location is the offset of the single space inserted for it,
     * and length is 1. data starts as the target fragment id and is replaced by the aside text
     * once a match is found; otherwise it keeps the id.
     */
    public final ArrayList<FormatTextRange> footnotes = new ArrayList<>();
    /**
     * Offsets in the output where a '\n' was appended for a <br> outside a collected aside.
     */
    public final ArrayList<Integer> lineBreaks = new ArrayList<>();
    /**
     * Each entry is {start, end} of a list marker string that was appended in front of the first
     * text of an <li>.
     */
    public final ArrayList<int[]> listMarkers = new ArrayList<>();
    /** Inline spans with a SGREEK or shebrew class */
    public final ArrayList<FormatTextRange> spanRecords = new ArrayList<>();

    // ── Parser reusable state ──
    public final Stack<FormatTextRange> spanStack = new Stack<>();

    // Footnote state
    public int footnoteIndex = -1;
    /**
     * True from the start tag to the end tag of a noteref <a> or <sup>. While it is set, text
     * events are dropped and nested links only retarget the enclosing footnote.
     */
    public boolean inFootnote = false;
    /**
     * Set only for an aside whose id matched a footnote or a noteref target. While it is set,
     * every tag other than aside is ignored, including <br>, and text goes into pendingText
     * instead of the output.
     */
    public boolean inAside = false;
    /**
     * Effective id (pre-scanned or own) of the aside currently being collected; null when no aside
     * is being collected.
     */
    public String asideId = null;
    /**
     * Filled from the first pre-scan with every fragment id that some noteref points at.
     */
    public final HashSet<String> noteRefIds = new HashSet<>();
    /**
     * Keyed by the zero-based ordinal of an aside start tag in document order, as counted by the
     * second pre-scan; asideCounter counts the same way during the main walk so the keys line up.
     */
    public final HashMap<Integer, String> asideTargets = new HashMap<>();
    /**
     * Aside text stored by id when the aside closes before any footnote carries that id; a noteref
     * that closes later looks its id up here.
     */
    public final HashMap<String, String> footnoteTargets = new HashMap<>();
    /**
     * Starts at -1 so the first aside start tag makes it 0, matching the pre-scan's first key.
     */
    public int asideCounter = -1;

    // General state
    public boolean pageBreakPending = false;
    /**
     * Accumulates unescaped text while inside a collected aside or a page-number span, and is
     * cleared when either of them ends.
     */
    public String pendingText = "";

    // ── Inline tag state ──
    public final Stack<FormatTextRange> tagStack = new Stack<>();

    // ── List state ──
    public int listLevel = 0;
    /**
     * Number of lists currently open, raised on each <ol>/<ul> start and lowered on its end.
     * listLevel, above it, is instead the number the next item of the innermost list will receive.
     */
    public int listCounter = 0;
    public int listType = 0;  // list marker style for the current nesting level
    /**
     * When a nested list opens, the outer list's listType and then its listLevel are pushed, so
     * its end pops them in reverse order: level first, then type.
     */
    public final Stack<Integer> listStack = new Stack<>();

    // ── CSS style provider (delegated from CssStyles singleton) ──
    public final CssStyles styleProvider;
    // ── Paint metrics for hanging indent / text measurement ──
    public final ReaderTouchMeasurer paintMetrics;
    /**
     * Twice the width reported by paintMetrics.getCjkWidth(), truncated to int. It is the
     * first-line indent of paragraphs and the unit for list margins.
     */
    public final int indentWidth;

    /**
     * The shared CssStyles.instance is created lazily under a lock on CssStyles.class, so
     * constructors running at the same time all end up with one instance.
     */
    public HtmlSpanParser(TextPaint textPaint) {
        synchronized (CssStyles.class) {
            if (CssStyles.instance == null) {
                CssStyles.instance = new CssStyles();
            }
            styleProvider = CssStyles.instance;
        }
        paintMetrics = new ReaderTouchMeasurer(textPaint);
        // Example: a reported width of 17.6 gives 35.2, which the cast truncates to 35.
        indentWidth = (int) (2 * paintMetrics.getCjkWidth());
    }

    // ═══════════════════════════════════════════════════════════════════
    // Utility helpers
    // ═══════════════════════════════════════════════════════════════════

    /**
     * Get the epub:type value of the current element, falling back to an
     * attribute named "epub:type" or "type".
     */
    public static String getEpubType(XmlPullParser parser) {
        // Namespace processing is switched off in every parser this class creates, so "epub:type"
        // arrives as a literal attribute name and can be found by a lookup with a null namespace.
        String val = parser.getAttributeValue(null, "epub:type");
        if (val != null) return val;
        // The fallback loop also accepts an attribute named plain "type" and returns the first
        // attribute whose raw name matches either spelling.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            if ("epub:type".equals(name) || "type".equals(name)) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    /** Insert an inline image into the text buffer. */
    public static void insertImage(XmlPullParser parser, SpannableStringBuilder sp) {
        // Without a src attribute nothing is appended at all.
        String src = parser.getAttributeValue(null, "src");
        if (src == null) return;

        // A "base64," marker counts only after index 0, and the data then starts 7 characters
        // later, just past the marker. Otherwise a path is cut to begin at "images/", so
        // "../images/a.png" becomes "images/a.png"; with neither marker the whole src is used.
        int imageStart = 0;
        int markerIndex = src.indexOf("base64,");
        if (markerIndex > 0) {
            imageStart = markerIndex + 7;
        } else {
            markerIndex = src.indexOf("images/");
            if (markerIndex >= 0) {
                imageStart = markerIndex;
            }
        }

        // Three characters are appended (newline, space, newline), and the BitmapScaler is later
        // spanned over the first two of them, from pos to pos + 2.
        int pos = sp.length();
        sp.append("\n \n");

        Bitmap bitmap = null;
        String imgSrc = src.substring(imageStart);
        BitmapScaler scaler = new BitmapScaler();

        // Under 512 characters and without base64 data the source is treated as a path or URL,
        // otherwise as base64 data.
        if (imgSrc.length() < 512 && src.indexOf("base64,") <= 0) {
            // File path or URL
            if (imgSrc.startsWith("http") || new File(imgSrc).exists()) {
                // The bitmap is loaded only for an "http" prefix or a path that exists as a File.
                // Otherwise bitmap stays null, and the scaler is still attached with that null
                // bitmap.
                bitmap = ImageUtils.loadBitmapSync(imgSrc, Client.currentProxy());
            }
        } else {
            // Base64 data
            byte[] data = Base64.decode(imgSrc, Base64.DEFAULT);
            // RGB_565 stores two bytes per pixel and no alpha channel.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            try {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (Exception | OutOfMemoryError e) {
                // The retry decodes with inSampleSize 2, which halves width and height, for
                // example 2000x1000 to 1000x500, a quarter of the pixels. This second decode is
                // outside the try.
                options.inSampleSize = 2;
                options.inPurgeable = true;
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            }
        }
        // The scaler spans only the newline and the space, so the final newline of the three lies
        // outside it.
        scaler.bitmap = bitmap;
        sp.setSpan(scaler, pos, pos + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Decodes a percent-encoded string to UTF-8.
     * E.g. "%E1%BC%BF%CE%99%CE%A3" → "ἿΙΣ"
     */
    public static String decodePercent(String str) throws CharacterCodingException {
        // Each run of consecutive %XX escapes is gathered into one byte array and decoded as a
        // whole. This lets a multi-byte UTF-8 character spread over several escapes come out as
        // one character; characters outside escapes are copied unchanged.
        StringBuilder result = new StringBuilder();
        int i = 0;
        while (i < str.length()) {
            char c = str.charAt(i);
            if (c == '%') {
                // Collect consecutive percent-encoded bytes and decode as UTF-8
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                while (i < str.length() && str.charAt(i) == '%') {
                    // A '%' needs two characters after it: in "%4" (length 2) at i = 0, 0 + 2 >= 2
                    // throws.
                    if (i + 2 >= str.length()) throw new IllegalArgumentException("Incomplete percent encoding");
                    int hi = Character.digit(str.charAt(i + 1), 16);
                    int lo = Character.digit(str.charAt(i + 2), 16);
                    if (hi < 0 || lo < 0) throw new IllegalArgumentException("Invalid percent encoding");
                    // Two hex digits make one byte, for example "%CE" gives 12 * 16 + 14 = 206.
                    bytes.write((hi << 4) + lo);
                    i += 3;
                }
                // REPORT makes malformed UTF-8, such as a lone "%CE", throw
                // CharacterCodingException instead of being replaced with a substitute character.
                CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT);
                result.append(decoder.decode(ByteBuffer.wrap(bytes.toByteArray())));
            } else {
                result.append(c);
                i++;
            }
        }
        return result.toString();
    }

    /**
     * Checks if a space-separated attribute value contains a specific token.
     */
    public static boolean hasToken(String attrValue, String token) {
        // Null or empty gives false. The match is exact and case-sensitive against
        // whitespace-separated parts, so "noteref x" contains "noteref" but "noterefs" and
        // "NoteRef" do not.
        if (attrValue == null || attrValue.isEmpty()) return false;
        for (String part : attrValue.split("\\s+")) {
            if (part.equals(token)) return true;
        }
        return false;
    }

    /**
     * Determines if an element is a noteref reference.
     * Checks epub:type and class for "noteref", class "footnote" on {@code <a>}/{@code <sup>},
     * and role "doc-noteref".
     */
    public static boolean isNoteRef(String tag, XmlPullParser parser) {
        // Any one of the four tests is enough; only the "footnote" class test depends on the tag
        // name.
        String classAttr = parser.getAttributeValue(null, "class");
        String epubType = getEpubType(parser);
        String role = parser.getAttributeValue(null, "role");
        return hasToken(epubType, "noteref") ||
                hasToken(classAttr, "noteref") ||
                ((tag.equals("a") || tag.equals("sup")) && hasToken(classAttr, "footnote")) ||
                hasToken(role, "doc-noteref");
    }

    /**
     * Extracts the percent-decoded fragment ID from an href value.
     * E.g. "chapter01.xhtml#note1" → "note1"
     */
    public static String extractFragmentId(String href) {
        // Returns null when there is no '#' or when '#' is the last character. Only the text after
        // the first '#' is used, so "a#b#c" yields "b#c".
        if (href == null) return null;
        int idx = href.indexOf('#');
        if (idx < 0 || idx + 1 >= href.length()) return null;
        String fragment = href.substring(idx + 1);
        // Example: "ch.xhtml#note%201" yields "note 1". If decoding throws on a bad escape or
        // invalid UTF-8, the raw fragment is returned instead.
        try {
            fragment = decodePercent(fragment);
        } catch (Exception ignored) {}
        return fragment;
    }

    /** Decode common HTML entities in a text string. */
    public static String unescapeHtml(String text) {
        // Every "&" in the input was rewritten to "#38" before parsing, so entities arrive as
        // "#38gt;" and the like. "&" must be restored first or the named replacements below never
        // match. "&amp;" is replaced last, so "&amp;lt;" ends as the text "&lt;" rather than "<".
        text = text.replace("#38", "&");
        text = text.replace("&gt;", ">");
        text = text.replace("&lt;", "<");
        text = text.replace("&quot;", "\"");
        text = text.replace("&nbsp;", "\u00A0");
        text = text.replace("&apos;", "'");
        text = text.replace("&amp;", "&");

        // Fast path when no numeric reference is present. Leading spaces are stripped only when
        // there are two or more: " x" stays as it is, but "   x" becomes "x".
        int start = text.indexOf("&#");
        if (start < 0) {
            int length = text.length();
            int leadingSpaces = 0;
            while (leadingSpaces < length && text.charAt(leadingSpaces) == ' ') {
                leadingSpaces++;
            }
            if (leadingSpaces > 1) {
                return text.substring(leadingSpaces);
            }
            return text;
        }

        // Each "&#...;" is replaced by its character, and the text between references is copied
        // over through previousEnd.
        StringBuilder result = new StringBuilder();
        int previousEnd = 0;
        while (start >= 0) {
            int end = text.indexOf(';', start);
            // A "&#" with no later ';' stops the loop; whatever follows previousEnd is appended
            // after the loop.
            if (end < 0) break;
            result.append(text, previousEnd, start);
            String codeStr = text.substring(start + 2, end);
            // 32 is the fallback when parsing fails: "&#;" has an empty code, charAt(0) throws,
            // and the reference becomes a space.
            int codePoint = 32;
            try {
                // Only a lowercase 'x' marks hex, so "&#x41;" gives 'A' while "&#X41;" fails to
                // parse and gives a space.
                if (codeStr.charAt(0) == 'x') {
                    codePoint = Integer.parseInt(codeStr.substring(1), 16);
                } else {
                    codePoint = Integer.parseInt(codeStr);
                }
            } catch (Exception ignored) {}
            // A number above the Unicode range keeps only its low 16 bits through the char cast,
            // for example 0x110041 becomes 0x0041.
            if (Character.isValidCodePoint(codePoint)) {
                result.appendCodePoint(codePoint);
            } else {
                result.append((char) codePoint);
            }
            previousEnd = end + 1;
            // The search resumes at the ';' just consumed.
            start = text.indexOf("&#", end);
        }
        // result is non-empty only if at least one reference was replaced; otherwise text is left
        // as it was.
        if (result.length() > 0) {
            if (previousEnd < text.length()) {
                result.append(text, previousEnd, text.length());
            }
            text = result.toString();
        }

        // Same leading-space rule as the fast path, applied after the references are replaced.
        int length = text.length();
        int leadingSpaces = 0;
        while (leadingSpaces < length && text.charAt(leadingSpaces) == ' ') {
            leadingSpaces++;
        }
        if (leadingSpaces > 1) {
            return text.substring(leadingSpaces);
        }
        return text;
    }

    // ═══════════════════════════════════════════════════════════════════
    // Aside/footnote matching
    // ═══════════════════════════════════════════════════════════════════

    /**
     * Handle {@code <aside>} elements.
     * Collects aside text and matches it to a footnote from a noteref.
     */
    public final void handleAside(int type, String asideId) {
        if (type == XmlPullParser.START_TAG) {
            // Incremented for every aside start tag the main walk reaches, so it serves as the key
            // into asideTargets.
            asideCounter++;
            // Check if we have a pre-scanned target for this aside
            String preScannedId = asideTargets.get(asideCounter);
            // An id taken from a neighbouring empty noteref anchor by the second pre-scan takes
            // precedence over the aside's own id attribute.
            String effectiveId = preScannedId != null ? preScannedId : asideId;

            if (effectiveId != null) {
                // Try to match with an existing footnote from a preceding noteref
                for (int i = 0; i < footnotes.size(); i++) {
                    if (footnotes.get(i).data.equals(effectiveId)) {
                        footnoteIndex = i;
                        break;
                    }
                }
                // Without a matching footnote the text is still collected if some noteref targets this id
                if (footnoteIndex >= 0 || noteRefIds.contains(effectiveId)) {
                    inAside = true;
                    this.asideId = effectiveId;
                }
            }
        } else if (type == XmlPullParser.END_TAG && inAside) {
            if (footnoteIndex >= 0) {
                // The matched footnote's data changes from the fragment id to the collected note
                // text.
                footnotes.get(footnoteIndex).data = pendingText;
            } else if (this.asideId != null) {
                // No noteref anchor matched yet — store text for later matching
                footnoteTargets.put(this.asideId, pendingText);
            }
            // Reset so the next aside starts with empty text and no match.
            pendingText = "";
            footnoteIndex = -1;
            inAside = false;
            this.asideId = null;
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    // Inline element handlers
    // ═══════════════════════════════════════════════════════════════════

    /** Handle {@code <font color="...">} elements for inline color spans. */
    public final void handleFont(int type, SpannableStringBuilder sp, String color) {
        // An entry is pushed even without a color, storing "" as its data, so the end tag always
        // has an entry to look at.
        if (type == XmlPullParser.START_TAG) {
            if (color != null) {
                tagStack.push(new FormatTextRange(sp.length(), 0, "font", color));
            } else {
                tagStack.push(new FormatTextRange(sp.length(), 0, "font", ""));
            }
        } else {
            // The end tag only acts when the top entry is a font entry; otherwise the stack and
            // the output are left unchanged.
            FormatTextRange range = tagStack.peek();
            if (range.format.equals("font")) {
                int color3 = AppUtilsKt.parseColorSafe(range.data);
                // The color covers everything appended between the start tag and the end tag.
                sp.setSpan(new ForegroundColorSpan(color3), range.location, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tagStack.pop();
            }
        }
    }

    /** Handle {@code <a>} link elements (footnotes, anchors, colored links). */
    public final void handleLink(int type, XmlPullParser parser, SpannableStringBuilder sp) {
        if (type == XmlPullParser.START_TAG) {
            String href = parser.getAttributeValue(null, "href");
            // This branch runs for links nested inside a noteref.
            if (inFootnote) {
                // Link nested in a noteref: its fragment becomes the target of the enclosing footnote-sup
                if (href != null) {
                    String fragId = extractFragmentId(href);
                    if (fragId != null) {
                        // The search runs from the top of the stack and stops at the nearest
                        // "footnote-sup" entry. An enclosing "footnote" entry from a noteref <a>
                        // is not retargeted.
                        for (int i = tagStack.size() - 1; i >= 0; i--) {
                            FormatTextRange r = tagStack.get(i);
                            if (r.format.equals("footnote-sup")) {
                                r.data = fragId;
                                break;
                            }
                        }
                    }
                }
                // Pushed so the matching end tag has an entry to pop
                tagStack.push(new FormatTextRange(sp.length(), 0, "footnote-child-link", ""));
                return;
            }
            if (href != null) {
                // Check if this is a footnote/noteref link
                String classAttr = parser.getAttributeValue(null, "class");
                String epubType = getEpubType(parser);
                String role = parser.getAttributeValue(null, "role");
                // A noteref needs a non-empty href plus one of the four markers: class footnote,
                // class noteref, epub:type noteref or role doc-noteref.
                boolean isFootnote = !href.isEmpty() && (
                        hasToken(classAttr, "footnote") ||
                        hasToken(classAttr, "noteref") ||
                        hasToken(epubType, "noteref") ||
                        hasToken(role, "doc-noteref"));

                if (isFootnote) {
                    String id = extractFragmentId(href);
                    // The entry records the current length with length 1, and a single space is
                    // then appended. That space is the one character the NoteSpan later covers,
                    // while the noteref's own text is dropped through inFootnote.
                    tagStack.push(new FormatTextRange(sp.length(), 1, "footnote", id != null ? id : ""));
                    sp.append(' ');
                    inFootnote = true;
                } else if (classAttr != null && !href.isEmpty()) {
                    // Named link with non-footnote class
                    if (classAttr.equals("anchor")) {
                        String id = parser.getAttributeValue(null, "id");
                        if (id != null) {
                            int pos = sp.length() - 1;
                            FormatTextRange range = new FormatTextRange(pos, 0, "a", id);
                            anchors.add(range);
                        }
                    }
                } else {
                    // Plain link without class or with empty href
                    tagStack.push(new FormatTextRange(sp.length(), 1, "a", href));
                }
            }
        } else {
            // The end tag looks at the top entry and handles only the three formats it may have
            // pushed.
            FormatTextRange range = tagStack.peek();
            if (range.format.equals("footnote-child-link")) {
                // Child link inside noteref — just pop
                tagStack.pop();
            } else if (range.format.equals("a")) {
                // Generic link — apply color and close
                if (sp.length() > range.location) {
                    int spanEnd = sp.length();
                    // Link color from the "a" style rule, else the default
                    int linkColor = DefaultStyle.linkColor;
                    StyleParser colorRule = styleProvider.styleRules.get("a");
                    if (colorRule != null) {
                        Iterator it = colorRule.properties.iterator();
                        while (it.hasNext()) {
                            Object property = it.next();
                            if (property instanceof ColorProperty) {
                                linkColor = ((ColorProperty) property).color;
                                break;
                            }
                        }
                    }
                    // SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge is not covered.
                    sp.setSpan(new ColorLabelSpan(range.data, linkColor), range.location, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Optional decoration span from the "a" style rule
                    Object anchorSpan = null;
                    // The same "a" rule is searched again, this time for its first
                    // TextDecorationProperty, whose createSpan result is laid over the same range.
                    StyleParser decorationRule = styleProvider.styleRules.get("a");
                    if (decorationRule != null) {
                        Iterator it = decorationRule.properties.iterator();
                        while (it.hasNext()) {
                            Object property = it.next();
                            if (property instanceof TextDecorationProperty) {
                                anchorSpan = ((TextDecorationProperty) property).createSpan();
                                break;
                            }
                        }
                    }
                    if (anchorSpan != null) {
                        sp.setSpan(anchorSpan, range.location, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                tagStack.pop();
            } else if (range.format.equals("footnote")) {
                // Resolve footnote content from aside pre-scan
                String resolved = footnoteTargets.get(range.data);
                if (resolved != null) {
                    range.data = resolved;
                }
                footnotes.add(range);
                tagStack.pop();
                // Closing the noteref ends text suppression for the text that follows it.
                inFootnote = false;
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    // List handling
    // ═══════════════════════════════════════════════════════════════════

    /**
     * Handle {@code <ol>} and {@code <ul>} list elements.
     * @param ordered true for {@code <ol>}, false for {@code <ul>}
     */
    public final void handleList(int type, boolean ordered, SpannableStringBuilder sp) {
        // On a nested start tag, the outer list's type and level are saved before the new list
        // resets listLevel to 1.
        if (type == XmlPullParser.START_TAG) {
            if (listLevel != 0) {
                listStack.push(listType);
                listStack.push(listLevel);
            }
            listLevel = 1;
            // The newline separates the list from whatever text came before it.
            sp.append('\n');
            if (ordered) {
                // Marker style from the nearest defined rule for this depth or a shallower one
                int styleIdx = listCounter % 7;
                int labelType = 0;
                while (true) {
                    StyleParser rule = styleProvider.styleRules.get(CssStyles.olMarkers[styleIdx]);
                    if (rule != null) {
                        Iterator it = rule.properties.iterator();
                        while (it.hasNext()) {
                            Object property = it.next();
                            if (property instanceof ListStyleProperty) {
                                labelType = ((ListStyleProperty) property).styleType;
                                break;
                            }
                        }
                        // The search stops at the first rule found, even if that rule has no
                        // ListStyleProperty, and labelType then stays 0.
                        break;
                    }
                    styleIdx--;
                    if (styleIdx < 0) break;
                }
                listType = labelType;
            } else {
                // Unordered lists always use marker type 0.
                listType = 0;
            }
            listCounter++;
        } else {
            // Closing the outermost list only zeroes listLevel and leaves listType unchanged.
            if (listStack.isEmpty()) {
                listLevel = 0;
            } else {
                // Pops the level first and then the type, the reverse of the push order in the
                // start branch.
                listLevel = listStack.peek();
                listStack.pop();
                listType = listStack.peek();
                listStack.pop();
            }
            listCounter--;
        }
    }

    /** Generate the list marker text for the current list item. */
    public final String nextListMarker() {
        // Returns the marker for the current listLevel and then increments it. After an <ol>
        // start, listLevel is 1, so the first item of type 1 gets "1." and leaves listLevel at 2.
        int type = listType;
        int count = listLevel;
        listLevel = count + 1;
        int depth = listCounter;

        String str = "";
        switch (type) {
            case 0:
                // Type 0 picks one of two characters for toLetterNumber, depending on whether the
                // list is nested inside another list (depth > 1).
                if (depth > 1) {
                    str = CssStyles.toLetterNumber((char) 9643, count, 0);
                } else {
                    str = CssStyles.toLetterNumber((char) 9642, count, 0);
                }
                break;
            case 1:
                str = count + ".";
                break;
            case 2:
                // The number is zero-padded to two digits, so 7 becomes "07." while 123 stays
                // "123.".
                str = String.format("%02d.", count);
                break;
            case 3:
                // Types 3 and 4 differ only in the boolean passed to CssStyles.toRoman.
                str = CssStyles.toRoman(count, false);
                break;
            case 4:
                str = CssStyles.toRoman(count, true);
                break;
            case 5:
                str = CssStyles.toLetterNumber((char) 945, count, 10);
                break;
            case 6:
            // Types 6 and 8 produce the same markers, as do types 7 and 9 below.
            case 8:
                str = CssStyles.toLetterNumber('a', count, 26);
                break;
            case 7:
            case 9:
                str = CssStyles.toLetterNumber('A', count, 26);
                break;
            default:
                // Any type outside 0 to 9 falls back to this fixed marker.
                str = "●";
                break;
        }
        return str;
    }

    // ═══════════════════════════════════════════════════════════════════
    // Footnote <sup> handling
    // ═══════════════════════════════════════════════════════════════════

    /** Handle noteref {@code <sup>} superscript footnote markers. */
    public final void handleFootnoteSup(int type, XmlPullParser parser, SpannableStringBuilder sp) {
        if (type == XmlPullParser.START_TAG) {
            // The href is read from the <sup> itself and is often absent. The data then stays ""
            // until a nested <a> fills it in through handleLink.
            String href = parser.getAttributeValue(null, "href");
            String fragId = extractFragmentId(href);
            tagStack.push(new FormatTextRange(sp.length(), 1, "footnote-sup", fragId != null ? fragId : ""));
            // As with noteref links, one space holds the footnote's place and the sup's own text
            // is suppressed.
            sp.append(' ');
            inFootnote = true;
        } else {
            // Popped without a check, because parseHtml sends a </sup> here only when the top of
            // tagStack is a "footnote-sup" entry.
            FormatTextRange range = tagStack.pop();
            // Resolve footnote content from aside pre-scan
            String resolved = footnoteTargets.get(range.data);
            if (resolved != null) {
                range.data = resolved;
            }
            footnotes.add(range);
            inFootnote = false;
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    // Main parse method
    // ═══════════════════════════════════════════════════════════════════

    /**
     * Parse an XHTML content string into a styled {@link SpannableStringBuilder}.
     *
     * @param xhtml          the raw XHTML content
     * @param hangingIndent  whether to apply hanging indent on {@code <p>} elements
     * @param showPageBreaks whether to render inline page-number markers
     * @return the parsed span
     */
    public final SpannableStringBuilder parseHtml(String xhtml, boolean hangingIndent, boolean showPageBreaks) {
        // Every output list and every piece of state is reset, so one instance can parse many
        // documents in turn.
        anchors.clear();
        footnotes.clear();
        lineBreaks.clear();
        listMarkers.clear();
        spanRecords.clear();
        spanStack.clear();
        tagStack.clear();
        footnoteIndex = -1;
        inFootnote = false;
        inAside = false;
        asideId = null;
        noteRefIds.clear();
        asideTargets.clear();
        footnoteTargets.clear();
        asideCounter = -1;
        pageBreakPending = false;
        pendingText = "";
        listLevel = 0;
        listCounter = 0;
        listType = 0;
        listStack.clear();

        // Escape bare "&" so the XML parser doesn't choke on non-entity ampersands
        xhtml = xhtml.replace("&", "#38");

        // ── PRE-SCAN for noteref IDs ──
        HashSet<String> refIds = new HashSet<>();
        {
            // First pre-scan: for each outermost noteref element it records the fragment of its
            // own href or, if that yields nothing, of its first nested <a>. depth counts the
            // elements open inside the noteref.
            XmlPullParser refParser = Xml.newPullParser();
            try {
                refParser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
                refParser.setInput(new ByteArrayInputStream(xhtml.getBytes()), null);
                int type = refParser.getEventType();
                int depth = 0;
                String cur = null;
                while (type != XmlPullParser.END_DOCUMENT) {
                    if (type == XmlPullParser.START_TAG) {
                        String tag = refParser.getName();
                        if (depth > 0) {
                            depth++;
                            // A nested link is consulted only while cur is still null, that is,
                            // when the noteref's own href gave no fragment.
                            if (tag.equals("a") && cur == null) {
                                cur = extractFragmentId(refParser.getAttributeValue(null, "href"));
                            }
                        } else if (isNoteRef(tag, refParser)) {
                            String href = refParser.getAttributeValue(null, "href");
                            cur = extractFragmentId(href);
                            depth = 1;
                        }
                    } else if (type == XmlPullParser.END_TAG && depth > 0) {
                        depth--;
                        if (depth == 0) {
                            // The id is recorded when the noteref element itself closes. A parse
                            // error ends the scan and keeps the ids gathered so far.
                            if (cur != null) refIds.add(cur);
                            cur = null;
                        }
                    }
                    type = refParser.next();
                }
            } catch (Exception ignored) {}
        }
        noteRefIds.addAll(refIds);

        // ── PRE-SCAN: an empty anchor targeted by a noteref lends its id to an <aside> opening
        //    beside it or beside one of its nearest ancestors ──
        HashMap<Integer, String> localAsideTargets = new HashMap<>();
        {
            // Second pre-scan. Example: in html > body > p > a#n1 (empty), a#n1 sits at depth 3.
            // When it closes, entry (3, 3) is added; </p> moves it to depth 2 with 2 left. An
            // <aside> opening at depth 2 then gets "n1" as its key in asideTargets.
            XmlPullParser annParser = Xml.newPullParser();
            // Names of the currently open tags
            Stack<String> parentStack = new Stack<>();
            // Anchors whose id is a noteref target. location holds the anchor's depth, and length
            // turns to 1 once visible text appears inside it.
            Stack<FormatTextRange> pendingNoteLinks = new Stack<>();

            // Pending anchor ids: depth at which an aside may open, end tags left, id
            java.util.ArrayList<Integer> activeParents = new java.util.ArrayList<>();
            java.util.ArrayList<Integer> activeRemaining = new java.util.ArrayList<>();
            java.util.ArrayList<String> activeIds = new java.util.ArrayList<>();

            try {
                annParser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
                annParser.setInput(new ByteArrayInputStream(xhtml.getBytes()), null);
                int aType = annParser.getEventType();
                int asideIndex = -1;
                while (aType != XmlPullParser.END_DOCUMENT) {
                    if (aType == XmlPullParser.START_TAG) {
                        int depth = parentStack.size();
                        String tag = annParser.getName();
                        String id = annParser.getAttributeValue(null, "id");
                        if (tag.equals("aside")) {
                            asideIndex++;
                        }

                        // A tag opening at a pending depth consumes the entry; an aside there takes its id
                        for (int i = activeParents.size() - 1; i >= 0; i--) {
                            if (activeParents.get(i) == depth) {
                                if (tag.equals("aside")) {
                                    localAsideTargets.put(asideIndex, activeIds.get(i));
                                }
                                activeParents.remove(i);
                                activeRemaining.remove(i);
                                activeIds.remove(i);
                            }
                        }

                        parentStack.push(tag);

                        // The anchor's own depth is stored in location so that its end tag can be
                        // matched against it.
                        if (tag.equals("a") && id != null && noteRefIds.contains(id)) {
                            FormatTextRange range = new FormatTextRange(depth, 0, "a", id);
                            pendingNoteLinks.push(range);
                        }
                    } else if (aType == XmlPullParser.TEXT) {
                        String raw = annParser.getText();
                        String decoded = unescapeHtml(raw);
                        // Visible text marks all open target anchors as non-empty
                        for (int off = 0; off < decoded.length(); ) {
                            int cp = decoded.codePointAt(off);
                            if (!Character.isWhitespace(cp) && !Character.isSpaceChar(cp) && cp != 0xFEFF) {
                                for (FormatTextRange r : pendingNoteLinks) {
                                    r.length = 1;
                                }
                                break;
                            }
                            off += Character.charCount(cp);
                        }
                    } else if (aType == XmlPullParser.END_TAG && !parentStack.isEmpty()) {
                        // endDepth is the depth of the closing element's children and myDepth the
                        // depth of the closing element itself.
                        int endDepth = parentStack.size();
                        int myDepth = endDepth - 1;

                        // Closing the parent of a pending depth moves the entry one level up
                        for (int i = activeParents.size() - 1; i >= 0; i--) {
                            if (activeParents.get(i) == endDepth) {
                                int rem = activeRemaining.get(i) - 1;
                                if (rem == 0) {
                                    activeParents.remove(i);
                                    activeRemaining.remove(i);
                                    activeIds.remove(i);
                                } else {
                                    activeParents.set(i, myDepth);
                                    activeRemaining.set(i, rem);
                                }
                            }
                        }

                        String tag = parentStack.pop();
                        // Matches only when this </a> closes the pending anchor on top of the
                        // stack, identified by its depth.
                        if (tag.equals("a") && !pendingNoteLinks.isEmpty() && pendingNoteLinks.peek().location == myDepth) {
                            // An empty target anchor closed: its siblings may be the aside
                            FormatTextRange range = pendingNoteLinks.pop();
                            // Only an anchor that contained no visible text leaves an entry
                            // behind.
                            if (range.length == 0) {
                                activeParents.add(myDepth);
                                activeRemaining.add(3);
                                activeIds.add(range.data);
                            }
                        }
                    }
                    aType = annParser.next();
                }
            } catch (Exception ignored) {}
        }
        // A parse error in the second pre-scan keeps the pairs found before it.
        asideTargets.putAll(localAsideTargets);

        // ── Main parsing ──
        SpannableStringBuilder sp = new SpannableStringBuilder("");
        XmlPullParser parser = Xml.newPullParser();
        boolean isHead = false;
        // True when the output ends at a line start (or is empty), so block tags add '\n' only
        // when it is needed.
        boolean headWritten = true;
        // True between a <p> start and its first text. An empty paragraph leaves it true, so its
        // end tag appends no newline.
        boolean inParagraph = false;
        String listMarker = "";
        // Set by <p> when hangingIndent is on, and consumed by the next non-empty text, whose
        // first character receives the span.
        boolean needHangingIndent = false;
        // Passed as the third HangingIndentSpan argument and incremented after each span, for
        // paragraphs and list items alike.
        int hangingCount = 0;
        // -1 outside a table and 0 inside one; tableColStart is 0 inside a row and -1 otherwise,
        // so cells are styled only within a row of a table.
        int tableRowStart = -1;
        int tableColStart = -1;

        try {
            ByteArrayInputStream in = new ByteArrayInputStream(xhtml.getBytes());
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
            parser.setInput(in, null);
            int event = parser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG || event == XmlPullParser.END_TAG || event == XmlPullParser.TEXT) {
                    // TEXT events have a null name, hence the null check before comparing.
                    String tag = parser.getName();

                    // Skip everything inside <head>
                    if (tag != null && tag.equals("head")) {
                        if (event == XmlPullParser.START_TAG) {
                            isHead = true;
                        } else if (event == XmlPullParser.END_TAG) {
                            isHead = false;
                            event = parser.next();
                            continue;
                        }
                    }

                    if (isHead) {
                        event = parser.next();
                        continue;
                    }

                    // A nested tag inside any span clears that span's script class
                    if (event == XmlPullParser.START_TAG && !spanStack.isEmpty()) {
                        for (FormatTextRange r : spanStack) {
                            if (!r.data.isEmpty()) r.data = "";
                        }
                    }

                    String filePath = "";
                    String tag2 = parser.getName();
                    int indentW = indentWidth;

                    if (event != XmlPullParser.TEXT) {
                        if (tag2.equals("br")) {
                            // A <br> inside a collected aside adds nothing to the output.
                            if (event == XmlPullParser.START_TAG && !inAside) {
                                lineBreaks.add(sp.length());
                                sp.append('\n');
                                headWritten = true;
                            }
                        } else if (tag2.equals("aside")) {
                            String asideIdAttr = parser.getAttributeValue(null, "id");
                            handleAside(event, asideIdAttr);
                        } else if (inAside) {
                            // Inside aside element — tags are skipped, text is collected
                        } else if (tag2.equals("p")) {
                            if (event == XmlPullParser.START_TAG) {
                                if (!headWritten) { sp.append('\n'); headWritten = true; }
                                if (hangingIndent) needHangingIndent = true;
                                inParagraph = true;
                            } else {
                                // Text since the <p> start cleared inParagraph, so only a
                                // paragraph that produced text ends with a newline.
                                if (!inParagraph) sp.append('\n');
                                headWritten = true;
                            }
                        } else if (tag2.equals("a")) {
                            handleLink(event, parser, sp);
                        } else if (tag2.equals("sup") && (event == XmlPullParser.START_TAG
                                ? isNoteRef("sup", parser)
                                : (!tagStack.isEmpty() && tagStack.peek().format.equals("footnote-sup")))) {
                            handleFootnoteSup(event, parser, sp);
                        } else if (tag2.equals("div")) {
                            if (event == XmlPullParser.START_TAG) {
                                // A div with an id records an anchor at the current output length.
                                String asideIdAttr = parser.getAttributeValue(null, "id");
                                if (asideIdAttr != null) {
                                    FormatTextRange range = new FormatTextRange(sp.length(), 0, "a", asideIdAttr);
                                    anchors.add(range);
                                }
                            }
                        } else if (tag2.equals("font")) {
                            handleFont(event, sp, parser.getAttributeValue(null, "color"));
                        } else if (tag2.equals("hr")) {
                            if (event == XmlPullParser.START_TAG) {
                                // The space and the newline are both covered by the hr style.
                                sp.append(" \n");
                                int end = sp.length();
                styleProvider.applyStyle(sp, tag2, null, end - 2, end);
                                headWritten = true;
                            }
                        } else if (tag2.equals("img")) {
                            if (event == XmlPullParser.START_TAG) {
                                insertImage(parser, sp);
                                headWritten = true;
                            }
                        } else if (tag2.equals("ol")) {
                            handleList(event, true, sp);
                            headWritten = true;
                        } else if (tag2.equals("ul")) {
                            handleList(event, false, sp);
                            headWritten = true;
                        } else if (tag2.equals("li")) {
                            if (event == XmlPullParser.START_TAG) {
                                // The marker is computed here but appended only in front of the
                                // item's first text, so an item without text shows no marker.
                                tagStack.push(new FormatTextRange(sp.length(), 0, "li", ""));
                                listMarker = nextListMarker();
                            } else {
                                // If the top entry is not an li entry, nothing is popped; the
                                // pending marker is cleared in either case.
                                FormatTextRange r = tagStack.peek();
                                if (r.format.equals("li")) {
                                    // First line indented by half an indent per list level,
                                    // following lines additionally by the bullet width
                                    int marginFirst = listCounter * indentWidth / 2;
                                    float bulletWidth = paintMetrics.measureWidth("▪");
                                    int marginRest = marginFirst + (int) bulletWidth;
                                    sp.setSpan(
                                            new HangingIndentSpan(marginFirst, marginRest, hangingCount),
                                            r.location, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    // The newline is appended after the span is set, so it lies
                                    // outside the span.
                                    sp.append('\n');
                                    tagStack.pop();
                                    hangingCount++;
                                    headWritten = true;
                                }
                                listMarker = "";
                            }
                        } else if (tag2.equals("table")) {
                            if (event == XmlPullParser.START_TAG) {
                                // Table structure is kept only as flags and spacing; rows and
                                // cells add no spans of their own.
                                tableRowStart = 0;
                            } else {
                                sp.append('\n');
                                headWritten = true;
                                tableRowStart = -1;
                            }
                        } else if (tag2.equals("tr")) {
                            if (tableRowStart >= 0) {
                                if (event == XmlPullParser.START_TAG) {
                                    if (!headWritten) sp.append('\n');
                                    // Each row starts on a fresh line with eight spaces, and
                                    // headWritten false lets the next row add its own newline.
                                    sp.append("        ");
                                    headWritten = false;
                                    tableColStart = 0;
                                } else {
                                    tableColStart = -1;
                                }
                            }
                        } else if (tag2.equals("td") || tag2.equals("th")) {
                            if (tableRowStart >= 0 && tableColStart >= 0) {
                                if (event == XmlPullParser.START_TAG) {
                                    String filePath2 = parser.getAttributeValue(null, "class");
                                    int start = sp.length();
                                    tagStack.push(new FormatTextRange(start, 0, tag2, filePath2));
                                } else {
                                    FormatTextRange r = tagStack.peek();
                                    tagStack.pop();
                    // Style is applied to the cell's text using its class, and a single space then
                    // separates it from the next cell.
                    styleProvider.applyStyle(sp, tag2, r.data, r.location, sp.length());
                                    sp.append(' ');
                                    headWritten = false;
                                }
                            }
                        } else if (tag2.equals("span")) {
                            if (event == XmlPullParser.START_TAG) {
                                // The first class token that equals SGREEK or shebrew, ignoring
                                // case, decides the script class; the stored value uses the
                                // canonical spelling.
                                String spanClass = parser.getAttributeValue(null, "class");
                                String forceLatin = "";
                                if (spanClass != null && !spanClass.isEmpty()) {
                                    for (String cls : spanClass.split("\\s+")) {
                                        if (cls.equalsIgnoreCase("SGREEK")) {
                                            forceLatin = "SGREEK";
                                            break;
                                        } else if (cls.equalsIgnoreCase("shebrew")) {
                                            forceLatin = "shebrew";
                                            break;
                                        }
                                    }
                                }
                                // Every span is pushed, with "" as data when it has no script
                                // class, so each end tag pops its own entry.
                                spanStack.push(new FormatTextRange(sp.length(), 0, "span", forceLatin));
                                // Only a class attribute exactly equal to "page" starts a
                                // page-number marker.
                                if (spanClass != null && spanClass.equals("page")) {
                                    pageBreakPending = true;
                                }
                            } else {
                                if (!spanStack.isEmpty()) {
                                    FormatTextRange popped = spanStack.pop();
                                    // Recorded only if the span kept its script class and covered
                                    // some output text; length is then set to the covered extent.
                                    if (!popped.data.isEmpty() && sp.length() > popped.location) {
                                        popped.length = sp.length() - popped.location;
                                        spanRecords.add(popped);
                                    }
                                }
                                if (pageBreakPending) {
                                    // The page span's text went into pendingText instead of the
                                    // output. With showPageBreaks one space carrying that text
                                    // through ScaledTextWidth is appended; without it the text is
                                    // discarded.
                                    if (showPageBreaks) {
                                        int pos = sp.length();
                                        sp.append(" ");
                                        // Use pendingText (populated by TEXT until now)
                                        sp.setSpan(new ScaledTextWidth(pendingText), pos, pos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                    pendingText = "";
                                    pageBreakPending = false;
                                }
                            }
                        } else {
                            if (event == XmlPullParser.START_TAG) {
                                filePath = parser.getAttributeValue(null, "class");
                                int start = sp.length();
                                tagStack.push(new FormatTextRange(start, 0, tag2, filePath));
                            } else {
                                FormatTextRange r = tagStack.peek();
                                tagStack.pop();
                     // The top entry is popped whatever tag ends, and styled with that entry's
                     // class.
                     styleProvider.applyStyle(sp, tag2, r.data, r.location, sp.length());
                            }
                            // Headings h0–h6 start and end on their own line
                            if (tag2.length() == 2 && tag2.charAt(0) == 'h' && tag2.charAt(1) >= '0' && tag2.charAt(1) <= '6') {
                                if (event == XmlPullParser.START_TAG) {
                                    if (!headWritten) {
                                        sp.append("\n");
                                        headWritten = true;
                                    }
                                } else {
                                    sp.append("\n");
                                    headWritten = true;
                                }
                            }
                        }
                    } else {
                        // TEXT event — append text content
                        if (inFootnote) {
                            // Text inside a noteref is not shown
                        } else if (parser.isWhitespace()) {
                            // Skip whitespace-only text
                        } else {
                            // Raw newlines are removed rather than turned into spaces, so "a\nb"
                            // becomes "ab".
                            String processedText = parser.getText().replaceAll("\n", "");
                            String unescapedText = unescapeHtml(processedText);

                            // Each span with a script class appends the text, with only "#38"
                            // restored and two or more leading spaces stripped, to its tag field.
                            for (FormatTextRange r : spanStack) {
                                if (!r.data.isEmpty()) {
                                    // Script-span text keeps other entities as written; "#38gt;"
                                    // becomes "&gt;", not ">".
                                    String textPart = processedText.replace("#38", "&");
                                    int leadingSpaces = 0;
                                    while (leadingSpaces < textPart.length() && textPart.charAt(leadingSpaces) == ' ') leadingSpaces++;
                                    if (leadingSpaces > 1) {
                                        textPart = textPart.substring(leadingSpaces);
                                    }
                                    r.tag += textPart;
                                }
                            }

                            // Text inside a collected aside or a page span goes to pendingText and
                            // never enters the output directly.
                            if (inAside || pageBreakPending) {
                                pendingText += unescapedText;
                            } else {
                                int startPos = sp.length();
                                // The pending list marker goes in front of the item's first text.
                                // Script spans that began exactly at the marker's start are moved
                                // past it so they do not include the marker.
                                if (!listMarker.isEmpty()) {
                                    int markerEnd = sp.length();
                                    sp.append(listMarker);
                                    listMarkers.add(new int[]{markerEnd, sp.length()});
                                    for (FormatTextRange r : spanStack) {
                                        if (!r.data.isEmpty() && r.location == markerEnd) r.location = sp.length();
                                    }
                                    listMarker = "";
                                }
                                sp.append(unescapedText);
                                // The span covers only the first character of the paragraph's
                                // first non-empty text, with indentW as its first argument and 0
                                // as its second.
                                if (needHangingIndent && !unescapedText.isEmpty()) {
                                    sp.setSpan(new HangingIndentSpan(indentW, 0, hangingCount),
                                            startPos, startPos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    needHangingIndent = false;
                                    hangingCount++;
                                }
                            }
                            // Any appended text means the output no longer ends at a line start,
                            // and the current paragraph is no longer empty.
                            inParagraph = false;
                            headWritten = false;
                        }
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // A failure during the walk returns the text built so far, without NoteSpans and
            // without the trailing newlines.
            e.printStackTrace();
            return sp;
        }

        // Collect footnotes
        for (FormatTextRange r : footnotes) {
            // Each footnote's placeholder space receives a NoteSpan carrying the note text, or the
            // fragment id when no aside text was found.
            sp.setSpan(new NoteSpan(r.data), r.location, r.location + r.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Two newlines end every fully parsed result.
        sp.append("\n\n");

        return sp;
    }
}
