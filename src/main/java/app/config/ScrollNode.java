/*
 * BookViewHolder that carries a single PointerInputChange, given at construction and never
 * replaced.
 */
package app.config;

import androidx.compose.ui.input.pointer.PointerInputChange;

public final class ScrollNode extends BookViewHolder {

    public final PointerInputChange wrapper;

    public ScrollNode(PointerInputChange upEvent) {
        this.wrapper = upEvent;
    }
}
