/*
 * A serializable code and name pair; its Companion returns AttributeValueEntitySerializer.
 */
package entity.store.serializers;

@kotlinx.serialization.Serializable
public final class Language {
    public static final SubjectCompanion Companion = new SubjectCompanion();
    public String code;
    public String name;
}
