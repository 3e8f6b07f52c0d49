package app.scan;

/**
 * States of the capture state machine.
 */
public enum DecodeState {

    /**
     * The camera is active and the app is running the preview (normal state).
     */
    PREVIEW,

    /**
     * A decode has succeeded.
     */
    SUCCESS,

    /**
     * The capture is complete.
     */
    DONE
    
}
