/*
 * Serializable pair of text and count; its Companion returns
 * OrderPaymentStatusEntitySerializer.INSTANCE as the serializer.
 */
package entity.store.serializers;

@kotlinx.serialization.Serializable
public final class TaggedValue {
    public static final ReaderStateCompanion Companion = new ReaderStateCompanion();

    public String text;
    public int count;
}
