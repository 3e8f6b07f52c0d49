package entity.store.serializers;

import java.util.ArrayList;
import app.util9.ProxyLambda;

@lx.i_2
public final class Series {
    public static final ContributorCompanion2 Companion = new ContributorCompanion2();
    /**
     * Slot 15 matches items, the last of 16 fields; the rest are null.
     */
    public static final vs.h_2[] $childSerializers = {null, null, null, null, null, null, null, null, null, null, null, null, null,
            null, null, mo.c_2.m(vs.j_2.PUBLICATION, new ProxyLambda(11))};
    public long id;
    /**
     * Boxed fields default to null, unlike id, which defaults to 0.
     */
    public Long position;
    public String name;
    public String slug;
    public String url;
    public String description;
    public Double latitude;
    public Double longitude;
    public Double altitude;
    public Double speed;
    public Double bearing;
    public Integer accuracy;
    public Integer count;
    public Long createdAt;
    public Long updatedAt;
    public ArrayList items;
}
