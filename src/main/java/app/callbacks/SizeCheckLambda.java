package app.callbacks;

import kotlin.jvm.functions.Function0;

/**
 * Both kind branches compute the same test, so the result never depends on kind; any kind other
 * than 0 takes the default branch.
 */
public final class SizeCheckLambda implements Function0 {
    public final int kind;
    public final ErrorSource source;

    public SizeCheckLambda(ErrorSource errorSource, int kind) {
        this.kind = kind;
        this.source = errorSource;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        ErrorSource errorSource = this.source;
        // True when the packed position, sign bits masked off, is not the unspecified NaN pair
        switch (this.kind) {
            case 0:
                return Boolean.valueOf((errorSource.getPosition() & 9223372034707292159L) != 9205357640488583168L);
            default:
                return Boolean.valueOf((errorSource.getPosition() & 9223372034707292159L) != 9205357640488583168L);
        }
    }
}
