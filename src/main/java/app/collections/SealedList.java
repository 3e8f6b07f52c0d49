package app.collections;

import java.util.Collection;
import java.util.List;

/**
 * 只读的可迭代可查询的集合。
 */
public interface SealedList extends List, Collection, contract.IteratorSupport {
    // no custom members
}
