package app.shelf.entity;

import java.util.List;
import app.support2.ProviderFactory;

@lx.i_2
public final class ShelfSyncResponse {
    public static final PlaceholderSpan Companion = new PlaceholderSpan();
    /**
     * Both slots use custom serializers, built by ProviderFactory(20) and ProviderFactory(21).
     */
    public static final vs.h_2[] childSerializers = {mo.c_2.m(vs.j_2.PUBLICATION, new ProviderFactory(20)), mo.c_2.m(vs.j_2.PUBLICATION, new ProviderFactory(21))};
    public List items;
    public List categories;

}
