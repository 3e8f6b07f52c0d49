/*
 * A text view that accessibility services treat as a button, while it draws and lays out as an
 * ordinary AppCompat text view.
 */
package app.countrycode;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public final class ButtonTextView extends AppCompatTextView {
    
    public ButtonTextView(@org.jetbrains.annotations.NotNull()
    Context context, @org.jetbrains.annotations.Nullable()
    AttributeSet attrs) {
        // Passing attrs through lets XML layout attributes style the view.
        super(context, attrs);
    }
    
    // Reported to accessibility services as a button.
    @java.lang.Override()
    public java.lang.CharSequence getAccessibilityClassName() {
        return "android.widget.Button";
    }
}
