package app.reader.text;

public final class RateWindow {
    public long startedAt;
    public int count;
}
