package entity.store.serializers;

import java.util.ArrayList;
import app.util9.ProxyLambda;

@lx.i_2
public final class Chapter {
    public static final SeriesCompanion2 Companion = new SeriesCompanion2();
    /**
     * Only slot 7, matching children, has an entry; slots follow field order.
     */
    public static final vs.h_2[] $childSerializers = {null, null, null, null, null, null, null,
            mo.c_2.m(vs.j_2.PUBLICATION, new ProxyLambda(20))};
    public long id;
    public String title;
    public String slug;
    public String url;
    public long start;
    public long end;
    public int index;
    public ArrayList children;
}
