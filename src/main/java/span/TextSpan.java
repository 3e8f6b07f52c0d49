package span;

import android.text.style.ClickableSpan;
import android.view.View;

import kotlin.jvm.functions.Function1;

/**
 * A clickable stretch of text: a click hands the clicked view to the action. The text keeps its
 * colour and underline from the other spans on it (see app.util9.SpannableTextBuilder).
 */
public final class TextSpan extends ClickableSpan {
    private final Function1<Object, ?> onClick;

    @SuppressWarnings("unchecked")
    public TextSpan(Function1<?, ?> onClick) {
        this.onClick = (Function1<Object, ?>) onClick;
    }

    @Override
    public void onClick(View widget) {
        onClick.invoke(widget);
    }
}
