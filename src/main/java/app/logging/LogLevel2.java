package app.logging;

/**
 * 日志等级
 */
public enum LogLevel2 {

    /**
     * 详细
     */
    VERBOSE,

    /**
     * debug
     */
    DEBUG,

    /**
     * 信息
     */
    INFO,

    /**
     * 警告
     */
    WARNING,

    /**
     * 错误
     */
    ERROR,

    /**
     * 断言
     */
    ASSERT
}
