package app.logging;

/**
 * Logger接口
 */
public abstract class Logger2 {

    /**
     * 获得是否可以打印日志等级
     *
     * @param level 日志等级
     * @return 是否可以打印
     */
    public abstract boolean isLoggable(LogLevel2 level, String tag);

    /**
     * Writes one entry at the given level and tag, together with the throwable.
     */
    public abstract void log(LogLevel2 level, String tag, Throwable throwable, String message);
}
