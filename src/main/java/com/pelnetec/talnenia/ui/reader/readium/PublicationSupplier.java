/*
 * Function0 whose kind picks one value from the publication source: 0 collects page ids through
 * ReaderSupport, 1 calls p on the object at pub.c.d.c, and any other kind returns a list size.
 */
package com.pelnetec.talnenia.ui.reader.readium;

import kotlin.jvm.functions.Function0;

public final class PublicationSupplier implements Function0 {
    public final int kind;
    public final oz.o_2 pub;

    public PublicationSupplier(oz.o_2 pub, int k) {
        this.kind = k;
        this.pub = pub;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return ReaderSupport.collectPageIds(this.pub);
            case 1:
                return ((g1.j1_2) this.pub.c.d.c).p();
            default:
                // The int size is autoboxed to an Integer; the cast throws ClassCastException if
                // pub.a.c holds another type.
                return ((oz.k_2) this.pub.a.c).a.size();
        }
    }
}
