/*
 * Supplies a writer and a parsed form, plus the FormatField it stands for.
 */
package format;

public interface ParsingStructure {
    ix.a_2 getWriter();

    jx.n_2 getParsed();

    FormatField getField();
}
