package entity.store.serializers;

@lx.i_2
public final class TaggedValue {
    /**
     * This companion's serializer() yields OrderPaymentStatusEntitySerializer.INSTANCE.
     */
    public static final ReaderStateCompanion Companion = new ReaderStateCompanion();

    public String text;
    public int count;
}
