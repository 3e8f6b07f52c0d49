/*
 * Wraps a JavaElement as an ElementSource, adding only a toString that prefixes the wrapper's
 * class name.
 */
package app.reflect

import app.reflect.java.JavaElement
import app.reflect.source.ElementSource

class JavaElementHolder(val javaElement: JavaElement) : ElementSource {
    override fun toString(): String {
        return JavaElementHolder::class.java.name + ": " + javaElement
    }
}
