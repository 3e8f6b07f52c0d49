/*
 * Immutable value that tells the book detail screen how to lay out its sections: the book count,
 * whether the product is a package, and whether to show the description card and the cross-product
 * tip. equals compares these four fields. hashCode and toString also include a fixed
 * collapsed-line count of 4, and because that count is constant, equal objects still hash alike.
 */
package app.store;

public final class BookDetailSectionState {
    public final int bookCount;
    public final boolean isPackage;
    public final boolean showCrossProductTip;
    public final boolean showDescriptionCard;
    public BookDetailSectionState(int bookCount, boolean isPackage, boolean showDescriptionCard, boolean showCrossProductTip) {
        this.isPackage = isPackage;
        this.bookCount = bookCount;
        this.showDescriptionCard = showDescriptionCard;
        this.showCrossProductTip = showCrossProductTip;
    }
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof BookDetailSectionState) {
            BookDetailSectionState other = (BookDetailSectionState) obj;
            // All four stored fields must match. The constant 4 is the same for every instance, so
            // it needs no comparison.
            if (this.isPackage == other.isPackage && this.bookCount == other.bookCount && this.showDescriptionCard == other.showDescriptionCard && this.showCrossProductTip == other.showCrossProductTip) {
                return true;
            }
        }
        return false;
    }
    public final int hashCode() {
        // The hash is built in the order isPackage, bookCount, showDescriptionCard,
        // showCrossProductTip, multiplying by 31 at each step, and then 4 is added. With
        // everything false and bookCount 0 the steps are 1237*31 = 38347, then 38347*31 = 1188757,
        // then (1188757+1237)*31 = 36889814, then (36889814+1237)*31 = 1143622581, and finally
        // 1143622581+4 = 1143622585.
        int i = Boolean.hashCode(this.isPackage) * 31;
        int hashCode = (Integer.hashCode(this.bookCount) + i) * 31;
        hashCode = (Boolean.hashCode(this.showDescriptionCard) + hashCode) * 31;
        hashCode = (Boolean.hashCode(this.showCrossProductTip) + hashCode) * 31;
        // descriptionCollapsedLines is always 4
        return Integer.hashCode(4) + hashCode;
    }
    public final String toString() {
        return "BookDetailSectionState(isPackage=" + this.isPackage + ", bookCount=" + this.bookCount + ", showDescriptionCard=" + this.showDescriptionCard + ", showCrossProductTip=" + this.showCrossProductTip + ", descriptionCollapsedLines=4)";
    }
}
