/*
 * Holds one laid-out line as an ordered list of positioned runs, each with its x offset, width,
 * source index and its space and punctuation flags. addRun places each new run at the running
 * width and counts the runs that can stretch. justify first reverses Hebrew stretches into
 * right-to-left order, then applies the alignment by shifting runs. computeHeight derives the
 * line's height from a base height, the spacing factor, an optional margin span or a lone image.
 * Runs should all be added before justify is called, and reader must be set when the alignment is
 * neither left nor center, because justify reads its space width.
 */
package app.text.layout;

import android.text.Spanned;
import android.text.TextPaint;

import com.pelnetec.talnenia.ui.reader.readium.ReaderTouchMeasurer;

import java.util.Iterator;
import java.util.LinkedList;

import app.css.TextAlign;
import app.richtext.BitmapScaler;
import app.richtext.SpanMargins;

/**
 * Runs are stored left to right in visual order; reverseRange replaces elements in place, so
 * callers holding a run object may see it swapped for a copy.
 */
public final class LayoutLine extends LinkedList<AvailabilityStatus> {
    public TextAlign alignment;
    public boolean cjkJustify;
    /**
     * The x position where the next run starts; addRun advances it, and justify widens it by the
     * slack it spreads.
     */
    public float currentWidth;
    public boolean includeLeading;
    public boolean includeTrailing;
    public boolean isJustified;
    public float lineHeight;
    public float lineSpacing;
    public float top;
    public BitmapScaler imageSpan;
    public TextPaint paint;
    public ReaderTouchMeasurer reader;
    /**
     * Number of runs that are neither a space nor punctuation; justify spreads the slack over the
     * gaps between them.
     */
    public int stretchableCount;
    public SpanMargins trailingSpan;

    /**
     * Only single-character runs can be flagged as space or punctuation, so a word run always
     * counts as stretchable.
     */
    public final void addRun(Spanned charSequence, int i, float f) {
        boolean isSpace;
        boolean isPunct;
        if (charSequence.length() == 1) {
            char cCharAt = charSequence.charAt(0);
            isPunct = "\uff08\uff0c\u3002\uff1a\u3001\uff1b\uff01\uff09\uff1f".indexOf(cCharAt) != -1
                    || ",.:!;]\"'[".indexOf(cCharAt) != -1;
            isSpace = cCharAt == ' ';
        } else {
            isPunct = false;
            isSpace = false;
        }
        // The run's offset is the current width, so runs sit end to end: widths 10 then 12 give
        // offsets 0 and 10 and leave currentWidth at 22.
        AvailabilityStatus availabilityStatus = new AvailabilityStatus(this.currentWidth, this.top, i, charSequence, f, this.paint, isPunct, isSpace);
        add(availabilityStatus);
        if (!availabilityStatus.isSpace() && !isPunct) {
            this.stretchableCount++;
        }
        // A line containing CJK text is justified
        if (!this.cjkJustify && charSequence.length() == 1 && charSequence.charAt(0) >= '\u4e00') {
            this.alignment = TextAlign.justify;
            this.cjkJustify = true;
        }
        // Advanced last, after the run is built from the old width.
        this.currentWidth += f;
    }

    /**
     * Stores the result in lineHeight as well as returning it; f is the base height. For f 20 and
     * lineSpacing 1.5 with no margin span the height is 30; a line of only spaces gets 15.
     */
    public final float computeHeight(float f) {
        float fMeasureWidth = 0.0f;
        if (isSingleImage()) {
            float height = this.imageSpan.bitmap.getHeight();
            // An image no taller than f falls through to the normal formula with a zero margin.
            if (height > f) {
                this.lineHeight = height;
                return height;
            }
        } else if (this.trailingSpan != null) {
            // isAllSpacing is also true for an empty line, so a line ended by a bare newline takes
            // only the span's measure as its height.
            if (isAllSpacing()) {
                this.lineHeight = this.trailingSpan.measureWidth(f, this.includeLeading, this.includeTrailing);
                return this.lineHeight;
            }
            fMeasureWidth = this.trailingSpan.measureWidth(f, this.includeLeading, this.includeTrailing);
        }
        // A factor of 1 or less is ignored, so the height is then just f plus the margin.
        if (this.lineSpacing > 1.0f) {
            this.lineHeight = (this.lineSpacing * f) + fMeasureWidth;
        } else {
            this.lineHeight = fMeasureWidth + f;
        }
        if (isAllSpacing()) {
            this.lineHeight /= 2.0f;
        }
        return this.lineHeight;
    }

    /**
     * Returns true for an empty line, because the loop never runs.
     */
    public final boolean isAllSpacing() {
        Iterator<AvailabilityStatus> it = iterator();
        while (it.hasNext()) {
            if (!it.next().isSpace()) {
                return false;
            }
        }
        return true;
    }

    public final boolean isSingleImage() {
        return size() == 1 && this.imageSpan != null && this.imageSpan.bitmap != null;
    }

    /**
     * f is the width to fill. The Hebrew reordering runs on every call, before the alignment
     * check, so even left-aligned lines are reordered.
     */
    public final void justify(float f) {
        if (size() == 0) {
            return;
        }
        // Runs of Hebrew text, with the spaces inside them, are laid out right to left
        Iterator<AvailabilityStatus> it = iterator();
        int i = 0;
        // i4 and i5 mark the first and last index of the open Hebrew stretch, or -1 when none is
        // open; i6 is the current index.
        int i4 = -1;
        int i5 = -1;
        int i6 = 0;
        while (it.hasNext()) {
            AvailabilityStatus availabilityStatus = it.next();
            CharSequence charSequence = availabilityStatus.text;
            // A space joins a stretch only if one is already open, so trailing spaces go with the
            // Hebrew. For runs [A, x, space, y, B], where x and y are Hebrew, indices 1 to 3
            // become [y, space, x].
            if ((charSequence.length() >= 1 && charSequence.charAt(0) >= 1424 && charSequence.charAt(0) <= 1535) || (i4 >= 0 && availabilityStatus.isSpace())) {
                if (i4 < 0) {
                    i4 = i6;
                }
                i5 = i6;
            } else if (i4 >= 0) {
                reverseRange(i4, i5);
                i4 = -1;
                i5 = -1;
            }
            i6++;
        }
        // Closes a stretch that reaches the end of the line.
        if (i4 >= 0) {
            reverseRange(i4, i5);
        }
        TextAlign textAlign = this.alignment;
        if (textAlign == TextAlign.left) {
            return;
        }
        if (textAlign == TextAlign.center) {
            centerWithin(f);
            return;
        }
        float f4;
        float f5;
        // The flag makes the edge-space handling happen once, so calling justify again does not
        // push the outer spaces further out.
        if (!this.isJustified) {
            this.isJustified = true;
            float spaceWidth = this.reader.spaceWidth;
            // A leading space is moved left by one space width, out of the text area. f5 records
            // this, so the first word can be pulled left over it, and f4 adds it to the slack.
            if (size() > 0 && getFirst().isSpace()) {
                getFirst().shift(-spaceWidth);
                f4 = spaceWidth + 0.0f;
                f5 = spaceWidth;
            } else {
                f4 = 0.0f;
                f5 = 0.0f;
            }
            if (size() > 0 && getLast().isSpace()) {
                getLast().shift(spaceWidth);
                f4 += spaceWidth;
            }
        } else {
            f4 = 0.0f;
            f5 = 0.0f;
        }
        // At least two stretchable runs are needed, since the slack goes into the gaps between
        // them.
        if (this.stretchableCount > 1) {
            float f8 = (f - this.currentWidth) + f4;
            if (f8 <= 0.0f) {
                return;
            }
            // Example: f 100, currentWidth 90, no edge spaces and three stretchable runs give 10
            // of slack and 5 per gap, so the stretchable runs shift by 0, 5 and 10.
            float f10 = f8 / (this.stretchableCount - 1);
            float f11 = 0.0f;
            for (AvailabilityStatus availabilityStatus2 : this) {
                // A space or punctuation run takes the shift of the stretchable run before it and
                // stays attached to it.
                if (availabilityStatus2.isSpace() || availabilityStatus2.punct) {
                    if (f11 != 0.0f) {
                        availabilityStatus2.shift(f11);
                    }
                } else {
                    // The first stretchable run gets no gap; it only undoes the leading space, by
                    // -f5.
                    if (i == 0) {
                        f11 = -f5;
                        i = 1;
                    } else {
                        f11 += f10;
                    }
                    availabilityStatus2.shift(f11);
                }
            }
            // Keeps currentWidth equal to the visible right edge after stretching.
            this.currentWidth += f8 - f5;
        }
    }

    public final void centerWithin(float f) {
        if (this.currentWidth < f) {
            float f4 = (f - this.currentWidth) / 2.0f;
            Iterator<AvailabilityStatus> it = iterator();
            while (it.hasNext()) {
                it.next().shift(f4);
            }
        }
    }

    // Reverses the runs from index i to i4, laying them out again from the first run's offset
    public final void reverseRange(int i, int i4) {
        // A range of one run, or an inverted range, is left as it is.
        int i5 = (i4 - i) + 1;
        if (i5 > 1) {
            LinkedList<AvailabilityStatus> linkedList = new LinkedList<>();
            float offset = get(i).offset;
            for (int i6 = i4; i6 >= i; i6--) {
                AvailabilityStatus source = get(i6);
                // New objects are built rather than the originals being changed; offsets are
                // packed from the first run's offset. Runs at 10 (width 4) and 14 (width 6) become
                // width 6 at 10 and width 4 at 16.
                AvailabilityStatus availabilityStatus = new AvailabilityStatus(source.offset, source.top, source.start, source.text, source.width, source.paint, source.punct, source.space);
                availabilityStatus.offset = offset;
                offset += source.width;
                linkedList.add(availabilityStatus);
            }
            for (int i10 = 0; i10 < i5; i10++) {
                set(i + i10, linkedList.get(i10));
            }
        }
    }
}
