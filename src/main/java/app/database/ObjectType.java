/*
 * Names the node labelled "Object" under Storage. Storage loads it by reading TYPE_CODE, and the
 * static block then constructs one instance with Storage.INSTANCE as parent.
 */
package app.database;

import naming.QualifiedNames;

public final class ObjectType implements NamedNode {
    public static final int TYPE_CODE;
    public final QualifiedName qualifiedName = QualifiedNames.create("Object", Storage.INSTANCE);

    static {
        TYPE_CODE = 0;
        new ObjectType();
    }

    /**
     * All ObjectType instances compare equal, in line with the single fixed hashCode.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ObjectType)) {
            return false;
        }
        return true;
    }

    @Override // app.database.NamedNode
    public String getName() {
        return this.qualifiedName.name;
    }

    public int hashCode() {
        return 1522990073;
    }

    public String toString() {
        return this.qualifiedName.toString();
    }
}
