/*
 * A serializable contributor with a name. The no-arg constructor sets it to an empty string, while
 * the int constructor leaves it null.
 */
package entity.store.serializers;

@kotlinx.serialization.Serializable
public final class Contributor {
    public static final ContributorCompanion Companion = new ContributorCompanion();
    public String name;

    public Contributor() {
        this.name = "";
    }

    public Contributor(int seen) {
    }
}
