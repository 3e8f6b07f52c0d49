/*
 * A serializable id and name pair; its Companion returns CategoryEntitySerializer.
 */
package entity.store.serializers;

@kotlinx.serialization.Serializable
public final class Publisher {
    public static final ProductSeriesCompanion2 Companion = new ProductSeriesCompanion2();
    public long id;
    public String name;
}
