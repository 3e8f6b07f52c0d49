/*
 * Matches a span of text against one literal string. The same object serves as an expectation that
 * can describe itself and as a text processor that records a match in a shared result.
 */
package app.epub;

import android.text.TextUtils;

import matching.Expectation;

import text.ProcessResult;
import text.TextProcessor;

public final class LiteralMatcher implements Expectation, TextProcessor {
    public String literalToMatch;

    public LiteralMatcher(String literalToMatch, boolean flag) {
        this.literalToMatch = literalToMatch;
    }

    @Override
    public String describe() {
        return com.google.android.gms.internal.play_billing.g0_2.q(new StringBuilder("expected '"), this.literalToMatch, '\'');
    }

    @Override
    public boolean process(CharSequence input, int start, int end, ProcessResult outResult) {
        // TextUtils.equals compares character content, so any CharSequence with the same
        // characters matches. A null literal never matches, because subSequence does not return
        // null.
        if (TextUtils.equals(input.subSequence(start, end), this.literalToMatch)) {
            // keep the low two bits and mark the result as matched
            outResult.flags = 4 | (outResult.flags & 3);
            // Returns false on a match and true otherwise; when there is no match, the result
            // flags are left unchanged.
            return false;
        }
        return true;
    }

    @Override
    public Object getResult() {
        return this;
    }

    /**
     * Leaves literalToMatch null, so process never matches until the field is assigned.
     */
    public LiteralMatcher() {
    }
}
