package com.pelnetec.talnenia.ui.reader.readium;

/** The funcId 1 branch of ValueSupplier.invoke() that nothing in the app builds; moved out unchanged: it needs
 * Compose's internals (scrambled j0.t_2), which exist nowhere. */
final class ValueSupplierPending {
    public final int $value = 0;

    public final Object invoke(int funcId) {
        switch (funcId) {
            case 1:
                return new j0.t_2(this.$value, 0);
        }
        return null;
    }
}
