/*
 * Returns a serializer singleton typed for Subject, which holds this as its Companion.
 */
package entity.store.serializers;

public final class Tag {
    public final kotlinx.serialization.KSerializer<Subject> serializer() {
        return AlipayResultInfoSerializer.INSTANCE;
    }
}
