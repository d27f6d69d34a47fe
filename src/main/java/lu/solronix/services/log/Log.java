/*
 * Logging contract. Each level, and the generic log that takes a level number, comes with and
 * without a Throwable. perf writes a LogRecord, and setLevelOf sets the threshold below which
 * calls are dropped.
 */
package lu.solronix.services.log;

/**
 * Un log, tel que le retourne LogFactory.
 */
public interface Log {

    void log(int level, Object message);

    void log(int level, Object message, Throwable t);

    void debug(Object message);

    void debug(Object message, Throwable t);

    void info(Object message);

    void info(Object message, Throwable t);

    void warn(Object message);

    void warn(Object message, Throwable t);

    void error(Object message);

    void error(Object message, Throwable t);

    void fatal(Object message);

    void fatal(Object message, Throwable t);

    void perf(LogRecord rec);

    void setLevelOf(int level);
}
