/*
 * Base class holding one immutable boolean, code, set at construction.
 */
package app.event;

public class Flag {

    public final boolean code;

    public Flag(boolean code) {
        this.code = code;
    }
}
