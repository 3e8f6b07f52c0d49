package app.epub;

import java.util.List;

import kotlin.Pair;

/**
 * Turns a whole list into one Pair.
 */
public interface ListMapper {
    Pair map(List list);
}
