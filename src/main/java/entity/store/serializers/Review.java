package entity.store.serializers;

import java.util.ArrayList;

@lx.i_2
public final class Review {
    public static final ContributorRoleCompanion Companion = new ContributorRoleCompanion();
    public static final vs.h_2[] $childSerializers = {null, null, null, mo.c_2.m(vs.j_2.PUBLICATION, new SerializerLambda(13)), null, null};
    public long rating;
    public String text;
    public String author;
    public int createdYear;
    public int createdMonth;
    public ArrayList tags;

    /**
     * Only text and author are set; the seen constructor below leaves both null.
     */
    public Review() {
        text = "";
        author = "";
    }

    public Review(int seen) {
    }
}
