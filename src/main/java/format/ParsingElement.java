/*
 * Contract for parts that supply both a writer and a parsed form.
 */
package format;

public interface ParsingElement {
    ix.a_2 getWriter();

    jx.n_2 getParsed();
}
