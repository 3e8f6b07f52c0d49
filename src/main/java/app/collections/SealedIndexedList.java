package app.collections;

import java.util.Collection;
import java.util.List;

/**
 * 列表契约，组合 MutableMarker 与 ReadableSource 标记接口。
 */
public interface SealedIndexedList extends List, Collection, contract.MutableMarker, contract.ReadableSource {
}
