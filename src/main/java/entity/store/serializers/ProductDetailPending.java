package entity.store.serializers;

/** Members of ProductDetail that nothing in the app calls; moved out unchanged: they need Y1SerializerHolder, which exists nowhere. */
final class ProductDetailPending {
    public static final Y1SerializerHolder Companion = new Y1SerializerHolder();
}
