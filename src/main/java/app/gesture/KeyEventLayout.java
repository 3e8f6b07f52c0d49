/*
 * Wraps a ConstraintLayout in a focusable FrameLayout so that hardware key presses arrive here.
 * CharUtils.toKeyEvent turns each Android KeyEvent into a KeyEvent2 tagged Down or Up, which is
 * then passed to the listener. The listener's answer is ignored, and the key still goes on to
 * FrameLayout's default handling.
 */
package app.gesture;

import android.os.Build;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util7.CharUtils;

public final class KeyEventLayout extends FrameLayout {
    public final KeyListener listener;

    public KeyEventLayout(ConstraintLayout layout, KeyListener listener) {
        super(layout.getContext());
        this.listener = listener;

        addView(layout);
        setFocusable(true);
        // The default focus highlight call exists only from Android O on, so older versions keep
        // their highlight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) setDefaultFocusHighlightEnabled(false);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent ev) {
        if (ev != null) {
            KeyEvent2 keyEvent = CharUtils.toKeyEvent(KeyAction.Down, ev);
            // Dispatch is skipped when the conversion yields null or no listener is set.
            if (keyEvent != null && this.listener != null) this.listener.handleKey(keyEvent);
        }
        return super.onKeyDown(keyCode, ev);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent ev) {
        if (ev != null) {
            KeyEvent2 keyEvent = CharUtils.toKeyEvent(KeyAction.Up, ev);
            if (keyEvent != null && this.listener != null) this.listener.handleKey(keyEvent);
        }
        return super.onKeyUp(keyCode, ev);
    }
}
