/*
 * Supplies one string resource, looked up through a CategorySectionViewHolder's item view context
 * on each call rather than cached: variant 0 returns format_text_count_book, and any other variant
 * returns label_all.
 */
package app.shelf;

import kotlin.jvm.functions.Function0;

public final class ItemTextSupplier implements Function0 {
    public final int variant;
    public final CategorySectionViewHolder holder;

    public ItemTextSupplier(CategorySectionViewHolder categorySectionViewHolder, int variant) {
        this.variant = variant;
        this.holder = categorySectionViewHolder;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return this.holder.itemView.getContext().getString(com.pelnetec.talnenia.R.string.format_text_count_book);
            default:
                return this.holder.itemView.getContext().getString(com.pelnetec.talnenia.R.string.label_all);
        }
    }
}
