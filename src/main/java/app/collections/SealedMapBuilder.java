/*
 * Mutable map contract whose build produces a SealedMap; also Closeable2.
 */
package app.collections;

import java.util.Map;

/**
 * 可变映射构建器契约，用于构建可读映射。
 */
public interface SealedMapBuilder extends Map, contract.Closeable2 {
    
    SealedMap build();
}
