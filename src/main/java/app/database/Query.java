/*
 * Names the Query node under Storage. Storage's static block reads TYPE_CODE, whose static block
 * then builds one instance named with Storage.INSTANCE as parent.
 */
package app.database;

import naming.QualifiedNames;

public final class Query implements NamedNode {
    public static final int TYPE_CODE;
    public final QualifiedName qualifiedName = QualifiedNames.create("Query", Storage.INSTANCE);

    static {
        TYPE_CODE = 0;
        new Query();
    }

    /**
     * Any Query equals any other Query, consistent with the fixed hashCode.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Query)) {
            return false;
        }
        return true;
    }

    @Override // app.database.NamedNode
    public String getName() {
        return this.qualifiedName.name;
    }

    public int hashCode() {
        return -54248604;
    }

    public String toString() {
        return this.qualifiedName.toString();
    }
}
