/*
 * Subtype of ParsingElement that adds no methods of its own.
 */
package format;

public interface ParsingNode extends ParsingElement {
}
