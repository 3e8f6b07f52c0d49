/*
 * Pairs a class with its metadata; equality, hashing and the class-file path all come from the
 * class alone, so entries differing only in metadata compare equal.
 */
package app.reflect

import app.reflect.meta.ClassMetadata

class ClassEntry(val type: Class<*>, val source: ClassMetadata) {

    fun classFilePath(): String {
        // For example, a.b.C gives "a/b/C.class".
        return type.name.replace('.', '/') + ".class"
    }

    override fun equals(other: Any?): Boolean = other is ClassEntry && type == other.type

    override fun hashCode(): Int = type.hashCode()

    override fun toString(): String {
        return ClassEntry::class.java.name + ": " + type
    }
}
