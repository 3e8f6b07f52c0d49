package entity.store.serializers;

@lx.i_2
public final class Rating {
    public static final FileCompanion2 Companion = new FileCompanion2();
    public int count;
    public float average;
    public float fiveStar;
    public float fourStar;
    public float threeStar;
}
