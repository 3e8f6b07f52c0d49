package entity.store.serializers;

import java.util.ArrayList;
import java.util.List;

@lx.i_2
public final class Product {
    public static final BookCompanion Companion = new BookCompanion();
    /**
     * 26 slots in field order; entries only at contributors, subjects, chapters, files (10–13) and
     * tags (21).
     */
    public static final vs.h_2[] $childSerializers;
    public String id;
    public String title;
    public String subtitle;
    public String author;
    public String isbn;
    public String publisher;
    public String category;
    public String format;
    public String language;
    public int pages;
    public List contributors;
    public List subjects;
    public ArrayList chapters;
    public List files;
    public long date;
    public float rating;
    public float weight;
    public int version;
    public int width;
    public int height;
    public int depth;
    public ArrayList tags;
    public boolean available;
    public String link;
    public boolean preview;
    /**
     * Boxed, so extra starts null while preview starts false.
     */
    public Boolean extra;

    static {
        vs.j_2 mode = vs.j_2.PUBLICATION;
        // List and ArrayList fields both get entries; moving a field means moving its slot.
        $childSerializers = new vs.h_2[]{null, null, null, null, null, null, null, null, null, null, mo.c_2.m(mode, new SerializerLambda(7)),
                mo.c_2.m(mode, new SerializerLambda(8)), mo.c_2.m(mode, new SerializerLambda(9)), mo.c_2.m(mode, new SerializerLambda(10)), null, null, null,
                null, null, null, null, mo.c_2.m(mode, new SerializerLambda(11)), null, null, null, null};
    }
}
