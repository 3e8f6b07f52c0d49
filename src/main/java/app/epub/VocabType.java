/*
 * Enumerates five EPUB vocabulary namespaces, each holding its base IRI ending in '#'.
 */
package app.epub;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum VocabType {
    META("http://idpf.org/epub/vocab/package/meta/#"),
    LINK("http://idpf.org/epub/vocab/package/link/#"),
    ITEM("http://idpf.org/epub/vocab/package/item/#"),
    ITEMREF("http://idpf.org/epub/vocab/package/itemref/#"),
    TYPE("http://idpf.org/epub/vocab/structure/#");

    /**
     * Built once from values(), so getEntries returns the same shared, read-only list on every
     * call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static final EnumEntries getEntries() {
        return $ENTRIES;
    }

    private final String iri;

    VocabType(String iri) {
        this.iri = iri;
    }

    public final String getIri() {
        return this.iri;
    }
}
