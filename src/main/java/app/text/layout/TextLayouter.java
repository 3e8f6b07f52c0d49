/*
 * Lays out the text held in text as lines for a fixed width. It cuts the text into runs, each
 * either a maximal sequence of word characters or a single other character, and measures each run.
 * It then appends each run to the LayoutContext's current line, starting a new line when a run
 * does not fit. At each paragraph start it collects the paragraph-level spans from the first
 * character. A newline closes the line and marks a paragraph start. Closing punctuation that would
 * begin a line pulls the previous line's last word down with it. text must be assigned before
 * layout is called.
 */
package app.text.layout;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.pelnetec.talnenia.ui.reader.readium.ReaderTouchMeasurer;

import java.util.ArrayList;

import app.css.TextAlign;
import app.richtext.BitmapScaler;
import app.richtext.HangingIndentSpan;
import app.richtext.LayoutHolder;
import app.richtext.SpanMargins;
import app.richtext.TextMeasure;

public final class TextLayouter {
    public final TextPaint paint;
    public SpannableStringBuilder text;
    /**
     * The wrap width handed to each LayoutContext.
     */
    public final float width;

    public TextLayouter(TextPaint textPaint, float f) {
        this.paint = textPaint;
        this.width = f;
    }

    // Characters kept together in one run: digits, Latin letters, apostrophe, hyphen, Hebrew and surrogates
    public static boolean isWordChar(char c) {
        // The upper bounds are exclusive: ':' ends the digits, '{' ends a-z, '[' ends A-Z, 1536
        // ends the Hebrew block and 57344 ends the surrogates, so surrogate pairs stay in one run.
        // The plain ASCII apostrophe is not included, so "don't" splits into "don", "'" and "t".
        return ('0' <= c && c < ':') || ('a' <= c && c < '{') || (('A' <= c && c < '[') || c == 8217 || c == '-' || ('֐' <= c && c < 1536) || ('\ud800' <= c && c < 57344));
    }

    /**
     * f and f4 are passed straight to the LayoutContext; all state for the pass lives in the
     * returned context.
     */
    public final LayoutContext layout(float f, float f4) {
        LayoutContext layoutContext = new LayoutContext(this.paint, this.width, f, f4);
        SpannableStringBuilder spannableStringBuilder = this.text;
        int length = spannableStringBuilder.length();
        int i4;
        for (int i = 0; i < length; i = i4) {
            // A character that is not a word character becomes a run of length one.
            i4 = i + 1;
            if (isWordChar(spannableStringBuilder.charAt(i))) {
                // The scan runs up to the final index, so a word ending at the last character of
                // the text stays one run. For "ab" at the end, "ab" is a single run.
                while (i4 < length && isWordChar(spannableStringBuilder.charAt(i4))) {
                    i4++;
                }
            }
            CharSequence charSequenceSubSequence = spannableStringBuilder.subSequence(i, i4);
            // The span fields are cleared first, so spans from the previous paragraph do not carry
            // over into one that lacks them.
            if (layoutContext.paragraphStart) {
                layoutContext.paragraphStart = false;
                layoutContext.sizeSpan = null;
                layoutContext.bitmapScaler = null;
                layoutContext.spanMargins = null;
                layoutContext.layoutHolder = null;
                layoutContext.styleSpan = null;
                layoutContext.hangingIndent = null;
                // Only spans that cover the paragraph's first character are read.
                Object[] spans = ((Spanned) charSequenceSubSequence).getSpans(0, 1, Object.class);
                if (spans.length > 0) {
                    for (Object obj : spans) {
                        if (obj instanceof SpanMargins) {
                            layoutContext.spanMargins = (SpanMargins) obj;
                        } else if (obj instanceof RelativeSizeSpan) {
                            layoutContext.sizeSpan = (RelativeSizeSpan) obj;
                        } else if (obj instanceof BitmapScaler) {
                            layoutContext.bitmapScaler = (BitmapScaler) obj;
                        } else if (obj instanceof LayoutHolder) {
                            layoutContext.layoutHolder = (LayoutHolder) obj;
                        } else if (obj instanceof StyleSpan) {
                            layoutContext.styleSpan = (StyleSpan) obj;
                        } else if ((obj instanceof HangingIndentSpan) && layoutContext.hangingIndent == null) {
                            layoutContext.hangingIndent = (HangingIndentSpan) obj;
                            int i5 = layoutContext.hangingIndent.lineCount;
                            if (i5 != layoutContext.lastLineCount) {
                                layoutContext.lineCounter = 0;
                                layoutContext.lastLineCount = i5;
                            }
                        }
                    }
                }
            }
            // line is null before the first run and after each newline.
            if (layoutContext.line == null) {
                layoutContext.startLine();
            }
            TextMeasure[] textMeasureArr = (TextMeasure[]) ((Spanned) charSequenceSubSequence).getSpans(0, ((Spanned) charSequenceSubSequence).length(), TextMeasure.class);
            // A TextMeasure span gives the width directly; a negative result, or no such span,
            // falls back to measuring the text.
            float fMeasure = textMeasureArr.length != 0 ? textMeasureArr[0].measure(layoutContext.paint) : -1.0f;
            ReaderTouchMeasurer readerTouchMeasurer = layoutContext.measurer;
            if (fMeasure < 0.0f) {
                RelativeSizeSpan relativeSizeSpan = layoutContext.sizeSpan;
                StyleSpan styleSpan = layoutContext.styleSpan;
                TextPaint textPaint = (TextPaint) readerTouchMeasurer.gestureDetector;
                // With a style span, the style is applied to the paint held in the measurer's
                // gestureDetector field, and the run is measured with that paint.
                if (styleSpan != null) {
                    styleSpan.updateDrawState(textPaint);
                    fMeasure = textPaint.measureText(((Spanned) charSequenceSubSequence).toString());
                } else {
                    fMeasure = readerTouchMeasurer.measureWidth((Spanned) charSequenceSubSequence);
                }
                // The relative size scales whichever width was measured; a 40-wide run with factor
                // 1.5 counts as 60.
                if (relativeSizeSpan != null) {
                    fMeasure = relativeSizeSpan.getSizeChange() * fMeasure;
                }
            }
            // The line width that results if this run is appended; the single-character branch
            // uses it to decide whether to wrap.
            float fFloat = fMeasure + layoutContext.line.currentWidth;
            if (((Spanned) charSequenceSubSequence).length() > 1) {
                // Example: width 100, current 80 and a word of 30 leave -10, so the line is
                // flushed before the word is added.
                if ((layoutContext.width - layoutContext.line.currentWidth) - fMeasure < 0.0f) {
                    layoutContext.flushLine();
                }
                LayoutLine layoutLine = layoutContext.line;
                layoutLine.addRun((Spanned) charSequenceSubSequence, i, fMeasure);
            } else {
                char cCharAt = ((Spanned) charSequenceSubSequence).charAt(0);
                // The newline itself is never added as a run.
                if (cCharAt == '\n') {
                    layoutContext.paragraphStart = true;
                    LayoutLine layoutLine2 = layoutContext.line;
                    float f10 = layoutContext.width;
                    // A center-aligned line is centered as soon as it closes.
                    if (!layoutLine2.isEmpty() && layoutLine2.alignment == TextAlign.center) {
                        layoutLine2.centerWithin(f10);
                    }
                    SpanMargins spanMargins = layoutContext.spanMargins;
                    if (spanMargins != null) {
                        LayoutLine layoutLine3 = layoutContext.line;
                        // The paragraph's margin span is attached to the line, so computeHeight
                        // can add its measure.
                        layoutLine3.trailingSpan = spanMargins;
                    }
                    layoutContext.line = null;
                } else {
                    boolean z = true;
                    // The test is strict, so a character that brings the line to exactly the width
                    // stays on it.
                    if (fFloat > layoutContext.width) {
                        layoutContext.flushLine();
                    }
                    LayoutLine layoutLine4 = layoutContext.line;
                    if (layoutLine4.isEmpty()) {
                        if ("\uff0c\u3002\uff1a\u201d\u2019\u3001\uff1b\uff01\uff09\uff1f\u300b".indexOf(cCharAt) != -1 || ",.:!)?;]>".indexOf(cCharAt) != -1) {
                            // The line is empty and the run would have overflowed the old line, so
                            // this character is what caused the wrap.
                            if (fFloat > layoutContext.width) {
                                // A line must not start with closing punctuation: move the last word of the
                                // previous line, together with the punctuation after it, down to this line
                                LayoutLine previousLine = layoutContext.previousLine;
                                int size = previousLine.size();
                                int i6 = 0;
                                boolean stop;
                                // Walks back from the end of the previous line over its
                                // single-character closing punctuation and stops at the first
                                // other run, counting it too. For a line ending ["word", "."]
                                // followed by "," the count becomes 2. The walk never passes the
                                // line's start.
                                do {
                                    i6++;
                                    CharSequence charSequenceSubSequence2 = ((AvailabilityStatus) previousLine.get(size - i6)).text;
                                    if (charSequenceSubSequence2.length() == 1) {
                                        char cCharAt2 = charSequenceSubSequence2.charAt(0);
                                        stop = "\uff0c\u3002\uff1a\u201d\u2019\u3001\uff1b\uff01\uff09\uff1f\u300b".indexOf(cCharAt2) == -1 && ",.:!)?;]>".indexOf(cCharAt2) == -1;
                                    } else {
                                        stop = true;
                                    }
                                } while (!stop && i6 < size);
                                ArrayList<AvailabilityStatus> arrayList = new ArrayList<>();
                                int i10 = 0;
                                // Each pass removes the run that is last at that moment, takes its
                                // width off the line and keeps stretchableCount in step.
                                while (i10 < i6) {
                                    LayoutLine layoutLine5 = layoutContext.previousLine;
                                    int i11 = (size - 1) - i10;
                                    AvailabilityStatus availabilityStatus = (AvailabilityStatus) layoutLine5.remove(i11);
                                    if (!availabilityStatus.isSpace() && !availabilityStatus.punct) {
                                        layoutLine5.stretchableCount--;
                                    }
                                    float fMeasureWidth = availabilityStatus.width;
                                    layoutLine5.currentWidth -= fMeasureWidth;
                                    for (int i12 = i11 + 1; i12 < layoutLine5.size(); i12++) {
                                        ((AvailabilityStatus) layoutLine5.get(i12)).shift(-fMeasureWidth);
                                    }
                                    // Inserting at the front restores the original order of the
                                    // moved runs.
                                    arrayList.add(0, availabilityStatus);
                                    i10++;
                                }
                                for (AvailabilityStatus availabilityStatus2 : arrayList) {
                                    LayoutLine layoutLine6 = layoutContext.line;
                                    // Added again through addRun, so the offsets are recomputed
                                    // from the new line's start.
                                    layoutLine6.addRun((Spanned) availabilityStatus2.text, availabilityStatus2.start, availabilityStatus2.width);
                                }
                                // The shortened previous line is justified again to fill the
                                // width.
                                layoutContext.previousLine.justify(layoutContext.width);
                                LayoutLine layoutLine7 = layoutContext.line;
                                layoutLine7.addRun((Spanned) charSequenceSubSequence, i, fMeasure);
                                // Skips the regular append below, because the punctuation is
                                // already on the line.
                                continue;
                            }
                        }
                    }
                    if ("\u201c\u2018\uff08\u300a".indexOf(cCharAt) == -1 && "\"'([<".indexOf(cCharAt) == -1) {
                        z = false;
                    }
                    // Records whether this single character is one of the listed opening quotes or
                    // brackets.
                    layoutContext.openingQuote = z;
                    LayoutLine layoutLine8 = layoutContext.line;
                    layoutLine8.addRun((Spanned) charSequenceSubSequence, i, fMeasure);
                }
            }
        }
        spannableStringBuilder.toString();
        // The context holds all the lines produced.
        return layoutContext;
    }
}
