package entity.store.serializers;

import java.util.ArrayList;

@lx.i_2
public final class Pagination {
    public static final RatingCompanion Companion = new RatingCompanion();
    public static final vs.h_2[] $childSerializers = {null, null, null, mo.c_2.m(vs.j_2.PUBLICATION, new SerializerLambda(6))};
    public int total;
    public int page;
    public int pageSize;
    public ArrayList items;

    /**
     * Both start at 1; the seen constructor below leaves them at 0.
     */
    public Pagination() {
        page = 1;
        pageSize = 1;
    }

    public Pagination(int seen) {
    }
}
