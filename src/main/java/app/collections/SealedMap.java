package app.collections;

import java.util.Map;

/**
 * 只读的键值集合。
 */
public interface SealedMap extends Map, contract.IteratorSupport {
}
