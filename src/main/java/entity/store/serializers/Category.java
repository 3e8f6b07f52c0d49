package entity.store.serializers;

import java.util.ArrayList;
import app.util9.ProxyLambda;

@lx.i_2
public final class Category {
    public static final ReleaseCompanion Companion = new ReleaseCompanion();
    /**
     * Slot 1 matches children; name at slot 0 needs no entry.
     */
    public static final vs.h_2[] $childSerializers = {null, mo.c_2.m(vs.j_2.PUBLICATION, new ProxyLambda(21))};
    public String name;
    public ArrayList children;
}
