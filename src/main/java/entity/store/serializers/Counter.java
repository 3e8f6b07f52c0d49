package entity.store.serializers;

@lx.i_2
public final class Counter {
    public static final ChapterCompanion Companion = new ChapterCompanion();
    public int value;
}
