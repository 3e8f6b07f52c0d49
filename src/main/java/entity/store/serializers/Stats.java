package entity.store.serializers;

@lx.i_2
public final class Stats {
    public static final ProgressCompanion Companion = new ProgressCompanion();
    public long total;
    public int count;
}
