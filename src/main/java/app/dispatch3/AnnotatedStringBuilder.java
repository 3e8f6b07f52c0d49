/*
 * Builds a DownloadListener step by step. Text collects in a StringBuilder, and every annotation
 * range is recorded in spans with offsets measured against the builder's whole text. Ranges opened
 * by pushStyleEntry or pushSpanEntry also sit on styleStack until pop sets their end to the
 * current text length. toAnnotatedString converts all spans with toRecord. Appending another
 * DownloadListener copies its ranges shifted by the text length before the append.
 */
package app.dispatch3;

import app.log.Logger;
import java.util.ArrayList;
import java.util.List;

public final class AnnotatedStringBuilder implements Appendable {
    /**
     * Every recorded range, open or closed, in insertion order; toAnnotatedString keeps this
     * order.
     */
    public final ArrayList<AvailabilityStatus> spans;
    /**
     * Ranges still open. Each one is the same object that spans holds, so setting its end in pop
     * also updates the entry in spans.
     */
    public final ArrayList<AvailabilityStatus> styleStack;
    public final StringBuilder text;

    public AnnotatedStringBuilder() {
        this.text = new StringBuilder(16);
        this.styleStack = new ArrayList<>();
        this.spans = new ArrayList<>();
        new ArrayList<>();
    }

    public AnnotatedStringBuilder(DownloadListener text) {
        this();
        appendAnnotated(text);
    }

    public final void appendText(String text) {
        this.text.append(text);
    }

    public final void appendAnnotated(DownloadListener text) {
        StringBuilder sb = this.text;
        // The length is captured before appending so each copied range can be shifted by it. For
        // example, with 5 characters already present, a range 0..3 becomes 5..8.
        int length = sb.length();
        sb.append(text.text);
        List annotations = text.annotations;
        // A null annotations list means the text carries no ranges, so only the text is copied.
        if (annotations != null) {
            int size = annotations.size();
            for (int i = 0; i < size; i++) {
                AnnotationRange range = (AnnotationRange) annotations.get(i);
                this.spans.add(new AvailabilityStatus(range.style, range.start + length, range.end + length, range.tag));
            }
        }
    }

    public final int pushStyleEntry(AuthErrorCode authErrorCode) {
        // The range starts at the current end of the text; pop fills in its end later.
        AvailabilityStatus mutableRange = new AvailabilityStatus(authErrorCode, this.text.length(), 0, 12);
        this.styleStack.add(mutableRange);
        this.spans.add(mutableRange);
        // Returns the stack index of the new range. Passing that index to pop(int) closes this
        // range and every range pushed after it.
        return this.styleStack.size() - 1;
    }

    public final int pushSpanEntry(InsertParams spanStyle) {
        AvailabilityStatus mutableRange = new AvailabilityStatus(spanStyle, this.text.length(), 0, 12);
        this.styleStack.add(mutableRange);
        this.spans.add(mutableRange);
        return this.styleStack.size() - 1;
    }

    /**
     * Records a range with explicit bounds that never goes on styleStack, so pop leaves it alone;
     * the bounds are not checked against the text length.
     */
    public final void addStyle(InsertParams spanStyle, int i, int i2) {
        AvailabilityStatus mutableRange = new AvailabilityStatus(spanStyle, i, i2, 8);
        this.spans.add(mutableRange);
    }

    public final void pop(int i) {
        // An index at or beyond the stack size is reported. In that case the loop below closes
        // nothing, because size - 1 < i.
        if (i >= this.styleStack.size()) {
            Logger.report(i + " should be less than " + this.styleStack.size());
        }
        // Closes ranges from the top down to index i. For example, with 3 open ranges, pop(1)
        // closes index 2, then index 1, and leaves one range open.
        while (this.styleStack.size() - 1 >= i) {
            pop();
        }
    }

    public final void pop() {
        // An empty stack is reported; the remove below needs at least one open range.
        if (this.styleStack.isEmpty()) {
            Logger.report("Nothing to pop.");
        }
        AvailabilityStatus mutableSpanStyleRange = this.styleStack.remove(this.styleStack.size() - 1);
        // The end is the text length at the moment of the pop, so everything appended between push
        // and pop falls inside the range.
        mutableSpanStyleRange.end = this.text.length();
    }

    @Override // java.lang.Appendable
    public final Appendable append(char c) {
        this.text.append(c);
        return this;
    }

    @Override // java.lang.Appendable
    public final Appendable append(CharSequence charSequence) {
        // A DownloadListener keeps its annotations when appended; any other CharSequence
        // contributes text only.
        if (charSequence instanceof DownloadListener) {
            appendAnnotated((DownloadListener) charSequence);
            return this;
        }
        this.text.append(charSequence);
        return this;
    }

    @Override // java.lang.Appendable
    public final Appendable append(CharSequence charSequence, int i, int i2) {
        if (charSequence instanceof DownloadListener) {
            DownloadListener annotatedString = (DownloadListener) charSequence;
            int length = this.text.length();
            this.text.append(annotatedString.text, i, i2);
            // Keeps only the ranges that meet the window [i, i2), with offsets measured from i;
            // the loop then shifts them by the builder's length before the append.
            List<AnnotationRange> slice = AnnotatedStringUtils.sliceAnnotations(annotatedString, i, i2, null);
            if (slice != null) {
                int size = slice.size();
                for (int i3 = 0; i3 < size; i3++) {
                    AnnotationRange range = slice.get(i3);
                    this.spans.add(new AvailabilityStatus(range.style, range.start + length, range.end + length, range.tag));
                }
            }
            return this;
        }
        this.text.append(charSequence, i, i2);
        return this;
    }

    public final DownloadListener toAnnotatedString() {
        String sb = this.text.toString();
        ArrayList<AvailabilityStatus> list = this.spans;
        ArrayList arrayList = new ArrayList(list.size());
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // Ranges still on styleStack are converted as they stand; each toRecord call receives
            // the final text length.
            arrayList.add(list.get(i).toRecord(this.text.length()));
        }
        return new DownloadListener(sb, arrayList);
    }
}
