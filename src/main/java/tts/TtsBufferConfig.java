/*
 * Singleton that treats every instance as equal; its hash and text form embed fixed values:
 * channel capacity 8, pre-buffer count 3 and timeout 15000 ms.
 */
package tts;

public final class TtsBufferConfig {

    public static final TtsBufferConfig INSTANCE = new TtsBufferConfig();

    @Override
    public final boolean equals(Object other) {
        return this == other || (other instanceof TtsBufferConfig);
    }

    @Override
    public final int hashCode() {
        // (3 + 8 * 31) * 31 = 7781, and adding Long.hashCode(15000) = 15000 gives 22781.
        int result = (Integer.hashCode(3) + Integer.hashCode(8) * 31) * 31;
        return Long.hashCode(15000L) + result;
    }

    @Override
    public final String toString() {
        return "TtsBufferConfig(channelCapacity=8, preBufferCount=3, preBufferTimeoutMs=15000)";
    }
}
