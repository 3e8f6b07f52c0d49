/*
 * Describes a span of text by start location and length, with a format, a data string and a tag
 * that starts empty; toString builds a prefix from location, length and format, then passes it
 * with data and a closing brace to TextUtils2.appendTwoStrings.
 */
package app.text3;

import app.text2.TextUtils2;

public final class FormatTextRange {
    public final String format;
    public int location;
    public int length;
    public String data;
    public String tag;

    public FormatTextRange(int location, int length, String format, String _data) {
        this.location = location;
        this.length = length;
        this.format = format;
        this.data = _data;
        this.tag = "";
    }

    @Override
    public final String toString() {
        return TextUtils2.appendTwoStrings(new StringBuilder("FormatTextRange{mLocation=").append(this.location).append(",mLength=").append(this.length).append(",mFormat=").append(this.format).append(",mData="), this.data, "}");
    }
}
