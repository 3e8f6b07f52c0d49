/*
 * Value record of facts about a local text-to-speech engine: its package, version, Chinese support
 * and voices. Equals, hashCode and toString all cover all four fields.
 */
package app.tts3;

import java.util.ArrayList;

import ui.layout.HashUtils;
import app.parcel.TextBuilder;

public final class LocalTtsEngineFacts {
    public final String enginePackage;
    public final long engineVersion;
    public final boolean supportsChinese;
    public final ArrayList voices;

    /**
     * The voices list is stored as passed, not copied, so later edits to that list change the
     * results of equals and hashCode.
     */
    public LocalTtsEngineFacts(String enginePackage, long engineVersion, boolean supportsChinese, ArrayList voices) {
        this.enginePackage = enginePackage;
        this.engineVersion = engineVersion;
        this.supportsChinese = supportsChinese;
        this.voices = voices;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LocalTtsEngineFacts)) {
            return false;
        }
        LocalTtsEngineFacts localTtsEngineFacts = (LocalTtsEngineFacts) obj;
        // enginePackage and voices must be non-null, since both are dereferenced here. Voices
        // compare as lists, element by element in order.
        return this.enginePackage.equals(localTtsEngineFacts.enginePackage) && this.engineVersion == localTtsEngineFacts.engineVersion && this.supportsChinese == localTtsEngineFacts.supportsChinese && this.voices.equals(localTtsEngineFacts.voices);
    }

    public final int hashCode() {
        // Starts from the package hash times 31, then folds in the version and the Chinese flag
        // through HashUtils, passing 31 each time. The voices hash is added last.
        return this.voices.hashCode() + HashUtils.combineBoolean(HashUtils.combineLong(this.enginePackage.hashCode() * 31, 31, this.engineVersion), 31, this.supportsChinese);
    }

    public final String toString() {
        String packageName = this.enginePackage;
        long version = this.engineVersion;
        boolean chinese = this.supportsChinese;
        ArrayList voiceList = this.voices;
        StringBuilder builder = TextBuilder.newBuilder("LocalTtsEngineFacts(enginePackage=", packageName, ", engineVersion=", version);
        builder.append(", supportsChinese=");
        builder.append(chinese);
        builder.append(", voices=");
        builder.append(voiceList);
        builder.append(")");
        return builder.toString();
    }
}
