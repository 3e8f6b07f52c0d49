package entity.store.serializers;

@lx.i_2
public final class Progress {
    public static final ReaderCompanion Companion = new ReaderCompanion();
    public long position;
    public long duration;
    public String bookId;
    public String deviceId;
    public int percent;
}
