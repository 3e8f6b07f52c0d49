package app.shelf.entity;

import java.util.List;
import app.support2.ProviderFactory;

@lx.i_2
public final class BookmarkList {
    public static final AppContainer Companion = new AppContainer();
    /**
     * The only slot uses a custom serializer built by ProviderFactory(17).
     */
    public static final vs.h_2[] childSerializers = {mo.c_2.m(vs.j_2.PUBLICATION, new ProviderFactory(17))};
    public List items;

}
