/*
 * A serializable series with an id, a name and an item list. $childSerializers has null slots for
 * id and name and a lazy serializer for items.
 */
package entity.store.serializers;

import java.util.ArrayList;
import app.util9.ProxyLambda;

@kotlinx.serialization.Serializable
public final class ProductSeries {
    public static final YSerializerHolder Companion = new YSerializerHolder();
    public static final kotlin.Lazy[] $childSerializers = {null, null, kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION, new ProxyLambda(10))};
    public long id;
    public String name;
    public ArrayList items;
}
