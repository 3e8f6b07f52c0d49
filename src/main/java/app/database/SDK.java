/*
 * Names the SDK node under Realm as a single INSTANCE with no children. Realm's static block
 * initializes it by reading INSTANCE.
 */
package app.database;

import naming.QualifiedNames;

public final class SDK implements NamedNode {
    public static final SDK INSTANCE = new SDK();
    public final QualifiedName qualifiedName = QualifiedNames.create("SDK", Realm.INSTANCE);

    /**
     * Equality ignores state: every SDK object equals every other, matching the constant hashCode.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SDK)) {
            return false;
        }
        return true;
    }

    @Override // app.database.NamedNode
    public String getName() {
        return this.qualifiedName.name;
    }

    public int hashCode() {
        return 1149669170;
    }

    public String toString() {
        return this.qualifiedName.toString();
    }
}
