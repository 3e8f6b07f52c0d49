/*
 * Gives one of two values derived from a ShelfItemViewHolder's context: variant 0 the
 * trial_read_button string, and any other variant an Integer pixel size, so callers must cast by
 * variant.
 */
package app.shelf;

import kotlin.jvm.functions.Function0;

public final class TrialButtonSupplier implements Function0 {
    public final int variant;
    public final ShelfItemViewHolder holder;

    public TrialButtonSupplier(ShelfItemViewHolder shelfItemViewHolder, int variant) {
        this.variant = variant;
        this.holder = shelfItemViewHolder;
    }

    @Override
    public final Object invoke() {
        // For a non-zero variant, a density of 1.0 gives 0, which is raised to 1; a density of 3.0
        // gives 1, and 4.0 gives 2.
        if (this.variant != 0) {
            // Half a density-independent pixel, at least one pixel.
            return Integer.valueOf(Math.max((int) (0.5f * this.holder.itemView.getContext().getResources().getDisplayMetrics().density), 1));
        }
        return this.holder.itemView.getContext().getString(com.pelnetec.talnenia.R.string.trial_read_button);
    }
}
