package app.config;

import app.pointer.UpEvent;

/**
 * Node carrying the up event it was created with.
 */
public final class ScrollNode extends BookViewHolder {

    public final UpEvent wrapper;

    public ScrollNode(UpEvent upEvent) {
        this.wrapper = upEvent;
    }
}
