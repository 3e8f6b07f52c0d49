/*
 * Mutable holder for one Integer that may be null.
 */
package app.compose;

/**
 * 保存一个可为空的整型值。
 */
public final class CursorState {
    public Integer value;
}
