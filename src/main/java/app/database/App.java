/*
 * Names the App node under Realm, creating its qualifiedName from the label "App" with
 * Realm.INSTANCE as parent. getName and toString both read from that qualifiedName.
 */
package app.database;

import naming.QualifiedNames;

public final class App implements NamedNode {
    public static final int TYPE_CODE;
    public final QualifiedName qualifiedName = QualifiedNames.create("App", Realm.INSTANCE);

    static {
        // TYPE_CODE is set here rather than inline, so it is not a compile-time constant. Reading
        // it from Realm's static block therefore forces this block to run and build one instance.
        TYPE_CODE = 0;
        new App();
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof App)) {
            return false;
        }
        return true;
    }

    @Override // app.database.NamedNode
    public String getName() {
        return this.qualifiedName.name;
    }

    public int hashCode() {
        return -1215632661;
    }

    public String toString() {
        return this.qualifiedName.toString();
    }
}
