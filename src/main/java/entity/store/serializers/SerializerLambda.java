package entity.store.serializers;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.StringCompanionObject;
import kotlinx.serialization.builtins.BuiltinSerializersKt;

/**
 * Builds the lazily made list serializers of the serializable classes in this package; index picks
 * which one. Index 6 is Pagination's items, index 13 is Review's tags, a list of strings.
 */
public final class SerializerLambda implements Function0 {
    public final int index;

    public SerializerLambda(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 6:
                // Pagination's items: their element type is not known here, so each item is kept as
                // its JSON element.
                return BuiltinSerializersKt.ListSerializer(kotlinx.serialization.json.JsonElement.Companion.serializer());
            case 13:
                return BuiltinSerializersKt.ListSerializer(BuiltinSerializersKt.serializer(StringCompanionObject.INSTANCE));
            default:
                throw new IllegalArgumentException("No list serializer is known for index " + this.index);
        }
    }
}
