/*
 * A serializable subject with an id, a label and a nested Contributor; its Companion is a Tag.
 */
package entity.store.serializers;

@kotlinx.serialization.Serializable
public final class Subject {
    public static final Tag Companion = new Tag();
    public long id;
    public String label;
    public Contributor contributor;
}
