/*
 * One Function2 class that serves two CardLayout calls, chosen by kind. Kind 0 casts target to
 * QrAccountProfile and source to Function2 for profileContent. Any other kind casts them to
 * BarcodeScannerErrorCode and Function0 for supplierContent.
 */
package app.qrlogin;

import app.entity.BarcodeScannerErrorCode;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class SwitchingLambda implements Function2 {
    public final int kind;
    public final Object target;
    public final long fromValue;
    public final long endValue;
    public final long offset;
    public final vs.e_2 source;

    /**
     * The types of target and source must match kind, or invoke throws ClassCastException. The
     * changed argument is not stored.
     */
    public SwitchingLambda(Object target, long fromValue, long endValue, long offset, vs.e_2 source, int changed, int kind) {
        this.kind = kind;
        this.target = target;
        this.fromValue = fromValue;
        this.endValue = endValue;
        this.offset = offset;
        this.source = source;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.kind) {
            case 0:
                ((Number) p2).intValue();
                // Both branches pass g1.i_2.J(1) as flags and only unbox the second argument.
                CardLayout.profileContent((QrAccountProfile) this.target, this.fromValue, this.endValue, this.offset, (Function2) this.source, (g1.o_2) p1, g1.i_2.J(1));
                return Unit.INSTANCE;
            // Every kind other than 0 takes this branch, so 1, 2 and -1 all lead to
            // supplierContent.
            default:
                ((Number) p2).intValue();
                CardLayout.supplierContent((BarcodeScannerErrorCode) this.target, this.fromValue, this.endValue, this.offset, (Function0) this.source, (g1.o_2) p1, g1.i_2.J(1));
                return Unit.INSTANCE;
        }
    }
}
