/*
 * Defines the named severity levels, each an int where a higher value is more severe, and a lookup
 * from int to the matching instance. Loggers keep a threshold level and emit a message when its
 * int is at least the threshold's; PERF (20) sits between DEBUG (10) and INFO (30).
 */
package lu.solronix.services.log;

import java.util.HashMap;

public class LogLevel {
    /**
     * These ints are not compile-time constants, so they must stay declared above the instances
     * that read them, or those instances would see 0.
     */
    public static int LEVEL_OFF = Integer.MAX_VALUE;
    public static int LEVEL_FATAL = 60;
    public static int LEVEL_ERROR = 50;
    public static int LEVEL_WARN = 40;
    public static int LEVEL_INFO = 30;
    public static int LEVEL_PERF = 20;
    public static int LEVEL_DEBUG = 10;
    public static int LEVEL_ALL = Integer.MIN_VALUE;

    public final static LogLevel OFF = new LogLevel(LEVEL_OFF, "OFF");
    public final static LogLevel FATAL = new LogLevel(LEVEL_FATAL, "FATAL");
    public final static LogLevel ERROR = new LogLevel(LEVEL_ERROR, "ERROR");
    public final static LogLevel WARN = new LogLevel(LEVEL_WARN, "WARN");
    public final static LogLevel INFO = new LogLevel(LEVEL_INFO, "INFO");
    public final static LogLevel PERF = new LogLevel(LEVEL_PERF, "PERF");
    public final static LogLevel DEBUG = new LogLevel(LEVEL_DEBUG, "DEBUG");
    public final static LogLevel ALL = new LogLevel(LEVEL_ALL, "ALL");
    private static HashMap levelList = new HashMap();

    static {
        // Keys are boxed ints, matching the Integer that toLevel builds for its lookup.
        levelList.put(OFF.integerLevel(), OFF);
        levelList.put(FATAL.integerLevel(), FATAL);
        levelList.put(ERROR.integerLevel(), ERROR);
        levelList.put(WARN.integerLevel(), WARN);
        levelList.put(INFO.integerLevel(), INFO);
        levelList.put(PERF.integerLevel(), PERF);
        levelList.put(DEBUG.integerLevel(), DEBUG);
        levelList.put(ALL.integerLevel(), ALL);
    }

    private int level;
    private String levelStr;

    protected LogLevel(int level, String levelStr) {
        this.level = level;
        this.levelStr = levelStr;
    }

    public int intLevel() {
        return level;
    }

    private Integer integerLevel() {
        return new Integer(level);
    }

    public final String toString() {
        return levelStr;
    }

    public static LogLevel toLevel(int level) {
        // Returns null for any int outside the eight registered values, for example 35.
        return (LogLevel) levelList.get(new Integer(level));
    }

}
