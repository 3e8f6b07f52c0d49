/*
 * Zero-argument getter over a QuoteShareStyleContext that returns either its themeId or its
 * backgroundId, chosen by the class id given at construction.
 */
package app.quote;

import kotlin.jvm.functions.Function0;

public final class StateFieldGetter implements Function0 {
    public final int $r8$classId;
    public final QuoteShareStyleContext $state;

    public StateFieldGetter(QuoteShareStyleContext quoteShareStyleContext, int classId) {
        this.$r8$classId = classId;
        this.$state = quoteShareStyleContext;
    }

    @Override
    public final Object invoke() {
        int i = this.$r8$classId;
        QuoteShareStyleContext quoteShareStyleContext = this.$state;
        // Ids 0, 2 and 4 read themeId; 1, 3, 5 and any other value, such as 7 or -1, fall to
        // backgroundId. The field is read at each call, not captured at construction.
        switch (i) {
            case 0:
                return quoteShareStyleContext.themeId;
            case 1:
                return quoteShareStyleContext.backgroundId;
            case 2:
                return quoteShareStyleContext.themeId;
            case 3:
                return quoteShareStyleContext.backgroundId;
            case 4:
                return quoteShareStyleContext.themeId;
            default:
                return quoteShareStyleContext.backgroundId;
        }
    }
}
