/*
 * Maps CouponState ordinals to fixed case numbers (APPLIED 1, FAILED 2, LOADING 3, AVAILABLE 4),
 * whatever the declaration order is.
 */
package app.booknote;

public abstract class CouponStateSwitchMap {

    public static final int[] $SwitchMap$app$booknote$CouponState;

    static {
        int[] iArr = new int[CouponState.values().length];
        // If a constant is absent at run time, its slot stays 0, a number that no case uses.
        try {
            iArr[CouponState.APPLIED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            iArr[CouponState.FAILED.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            iArr[CouponState.LOADING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            iArr[CouponState.AVAILABLE.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$app$booknote$CouponState = iArr;
    }
}
