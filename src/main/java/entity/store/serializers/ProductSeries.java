package entity.store.serializers;

import java.util.ArrayList;
import app.util9.ProxyLambda;

@lx.i_2
public final class ProductSeries {
    public static final YSerializerHolder Companion = new YSerializerHolder();
    /**
     * Slot i matches the i-th field; only items has an entry.
     */
    public static final vs.h_2[] $childSerializers = {null, null, mo.c_2.m(vs.j_2.PUBLICATION, new ProxyLambda(10))};
    public long id;
    public String name;
    public ArrayList items;
}
