/*
 * Tree node with a name, an attribute map kept in insertion order and a child list that starts
 * empty and is filled through the public field.
 */
package drm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class DrmNode {
    public final ArrayList children;
    public final LinkedHashMap attributes;
    public final String name;

    public DrmNode(String name, LinkedHashMap attributes) {
        this.name = name;
        this.attributes = attributes;
        this.children = new ArrayList();
    }

    // Returns the only child with the given name; none or several is malformed.
    public final DrmNode findChild(String childName) {
        // Example: with children [a, b, a], looking up a keeps the first a, the second clears the
        // result and stops the scan, so fail(MALFORMED) runs; a name with no match ends the same
        // way.
        Iterator iterator = this.children.iterator();
        DrmNode drmNode = null;
        boolean found = false;
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Object next = iterator.next();
            if (((DrmNode) next).name.equals(childName)) {
                if (found) {
                    drmNode = null;
                    break;
                }
                drmNode = (DrmNode) next;
                found = true;
            }
        }
        if (drmNode != null) {
            return drmNode;
        }
        DrmCrypto.INSTANCE.fail(DrmErrorCode.MALFORMED);
        throw null;
    }
}
