/*
 * Immutable value holding a chapter list and whether earlier and later chapters exist, compared
 * and hashed by all three fields.
 */
package app.navigation;

import com.google.android.gms.internal.play_billing.g0_2;

import java.util.List;

import ui.layout.HashUtils;

public final class HomeChapterUiContext {
    public final boolean hasNextChapter;
    public final boolean hasPreviousChapter;
    /**
     * Declared as Object though the constructor only accepts a List; equals and hashCode call
     * methods on it, so it must not be null.
     */
    public final Object chapterItems;

    public HomeChapterUiContext(List chapterItems, boolean hasPreviousChapter, boolean hasNextChapter) {
        this.hasPreviousChapter = hasPreviousChapter;
        this.hasNextChapter = hasNextChapter;
        this.chapterItems = chapterItems;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HomeChapterUiContext)) {
            return false;
        }
        HomeChapterUiContext homeChapterUiContext = (HomeChapterUiContext) obj;
        return this.hasPreviousChapter == homeChapterUiContext.hasPreviousChapter && this.hasNextChapter == homeChapterUiContext.hasNextChapter && this.chapterItems.equals(homeChapterUiContext.chapterItems);
    }

    @Override
    public final int hashCode() {
        // Hash starts from hasPreviousChapter times 31, folds in hasNextChapter through HashUtils,
        // then adds the items' hash, covering the same fields equals compares.
        return this.chapterItems.hashCode() + HashUtils.combineHashBoolean(Boolean.hashCode(this.hasPreviousChapter) * 31, 31, this.hasNextChapter);
    }

    @Override
    public final String toString() {
        StringBuilder t = g0_2.t("HomeChapterUiContext(hasPreviousChapter=", this.hasPreviousChapter, ", hasNextChapter=", this.hasNextChapter, ", chapterItems=");
        t.append(this.chapterItems);
        t.append(")");
        return t.toString();
    }
}
