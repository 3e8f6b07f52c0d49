package app.json

import com.google.android.gms.internal.play_billing.a_2

/** Members of JsonParser that nothing in the app calls; moved out unchanged: they need Play Billing's internals. */
private class JsonParserPending(val kind: Int) {
    var text: String? = null;
    var position = 0;

    /**
     * The copy is always kind 3, so its toString uses the response-code format whatever this
     * instance's kind is.
     */
    fun copy(): JsonParser {
        var copyParser = JsonParser(3);
        copyParser.position = position;
        copyParser.text = text;

        return copyParser;
    }

    override fun toString(): String {
        if (this.kind == 3) {
            var code = a_2.zza(position).toString();
            return "Response Code: " + code + ", Debug Message: " + this.text;
        }
        return super.toString();
    }
}
