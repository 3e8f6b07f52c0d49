package app.util9;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import kotlin.jvm.functions.Function1;

import span.TextSpan;

/**
 * Appends text piece by piece and keeps textLength in step with it, so each new piece can be
 * styled over its own range from start to textLength.
 */
public final class SpannableTextBuilder {
   public final SpannableStringBuilder text;
   public int textLength;

   public SpannableTextBuilder() {
      this.text = new SpannableStringBuilder();
   }

   public final void appendStyled(Function1 style, String text) {
      int start = this.textLength;
      this.text.append(text);
      this.textLength += text.length();
      HighlightStyle s = new HighlightStyle();
      // Underline is on by default. The style callback may turn it off, which adds a
      // NoUnderlineSpan.
      s.underlineText = true;
      if (style != null) {
         style.invoke(s);
      }

      TextSpan color = s.clickSpan;
      if (color != null) {
         // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE. Flag 17, used below, is SPAN_INCLUSIVE_EXCLUSIVE.
         this.text.setSpan(color, start, this.textLength, 33);
      }

      if (!s.underlineText) {
         this.text.setSpan(new NoUnderlineSpan(), start, this.textLength, 17);
      }

      ForegroundColorSpan colorSpan = s.colorSpan;
      if (colorSpan != null) {
         this.text.setSpan(colorSpan, start, this.textLength, 33);
      }
   }
}
