/*
 * Builds styled text one piece at a time. Each appended piece gets the click, underline-removal
 * and color spans that a caller sets on a fresh HighlightStyle.
 */
package app.util9;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import kotlin.jvm.functions.Function1;

import span.TextSpan;

public final class SpannableTextBuilder {
   public final SpannableStringBuilder text;
   public int textLength;

   public SpannableTextBuilder() {
      this.text = new SpannableStringBuilder();
   }

   public final void appendStyled(Function1 style, String text) {
      // textLength mirrors the builder's length and stays correct only if all text is added
      // through this method. Spans cover the range [start, end) of the new piece. For example,
      // appending "ab" and then "cde" gives the second piece spans from 2 to 5.
      int start = this.textLength;
      this.text.append(text);
      this.textLength += text.length();
      HighlightStyle s = new HighlightStyle();
      // Underline defaults to on. A null style keeps that default, and a style that turns it off
      // causes a NoUnderlineSpan to be added below.
      s.underlineText = true;
      if (style != null) {
         style.invoke(s);
      }

      TextSpan color = s.clickSpan;
      if (color != null) {
         this.text.setSpan(color, start, this.textLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      if (!s.underlineText) {
         this.text.setSpan(new NoUnderlineSpan(), start, this.textLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      }

      ForegroundColorSpan colorSpan = s.colorSpan;
      if (colorSpan != null) {
         this.text.setSpan(colorSpan, start, this.textLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
   }
}
