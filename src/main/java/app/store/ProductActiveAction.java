/*
 * Function0 bound to a ProductActiveActivity. Index 0 returns the activity's getCanQuote() value.
 * Any other index toggles select-all and then refreshes the whole adapter.
 */
package app.store;

import app.tts4.TtsConfig;
import com.pelnetec.talnenia.ui.store.ProductActiveActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ProductActiveAction implements Function0 {
    public final int index;
    public final ProductActiveActivity activity;
    public ProductActiveAction(ProductActiveActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }
    @Override
    public final Object invoke() {
        switch (this.index) {
            case 0:
                int mode = ProductActiveActivity.$stable;
                TtsConfig config = TtsConfig.INSTANCE;
                // Unlike the other branch, this one returns a value instead of Unit.
                return this.activity.getCanQuote();
            default:
                ProductActiveActivity activity = this.activity;
                ProductActiveActivity.toggleSelectAll(activity);
                // The whole adapter is refreshed after the toggle, so every row rebinds against
                // the new selection state.
                activity.getActivityAdapter().notifyDataSetChanged();
                return Unit.INSTANCE;
        }
    }
}
