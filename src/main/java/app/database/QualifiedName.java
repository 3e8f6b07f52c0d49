/*
 * Holds a label and an optional parent node, and prints the full dotted path by calling each
 * parent's toString in turn.
 */
package app.database;

public final class QualifiedName implements NamedNode {
    public final String name;
    public final NamedNode parent;

    public QualifiedName(String str, NamedNode namedNode) {
        this.name = str;
        this.parent = namedNode;
    }

    @Override // app.database.NamedNode
    public String getName() {
        return this.name;
    }

    public String toString() {
        String str = this.name;
        NamedNode namedNode = this.parent;
        if (namedNode == null) {
            return str;
        }
        // For a parent that prints "Realm.Sync" and a name of "Client", this returns
        // "Realm.Sync.Client". A null parent ends the chain with the bare name.
        return namedNode + "." + str;
    }
}
