/*
 * A no-argument function that later passes one stored AccountItem to a stored one-argument
 * callback. The variant number picks the branch in invoke.
 */
package app.account;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SwitchedInvoker implements Function0 {
    public final int variant;
    public final Function1 callback;
    public final AccountItem item;

    /**
     * The order of the constructor arguments differs from the order of the fields: the int comes
     * last but is stored as variant.
     */
    public SwitchedInvoker(Function1 function1, AccountItem accountItem, int i) {
        this.variant = i;
        this.callback = function1;
        this.item = accountItem;
    }

    @Override
    public final Object invoke() {
        // Every variant passes the item to the callback.
        switch (this.variant) {
            case 0:
                // The callback's return value is dropped and Unit is returned, so callers get no
                // result.
                this.callback.invoke(this.item);
                return Unit.INSTANCE;
            default:
                this.callback.invoke(this.item);
                return Unit.INSTANCE;
        }
    }
}
