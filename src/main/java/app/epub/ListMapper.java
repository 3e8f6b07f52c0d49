package app.epub;

import java.util.List;

import tuples.Pair2;

/**
 * Turns a whole list into one Pair2.
 */
public interface ListMapper {
    Pair2 map(List list);
}
