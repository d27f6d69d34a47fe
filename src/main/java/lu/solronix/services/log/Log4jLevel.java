/*
 * Adds a PERF level to log4j whose integer 10001 sits just above DEBUG (10000) and below INFO
 * (20000), so a logger lowered to PERF shows perf lines but still drops debug.
 */
package lu.solronix.services.log;

import org.apache.log4j.Level;

/**
 * Niveaux log4j, avec le niveau PERF entre DEBUG et INFO.
 */
public class Log4jLevel extends Level {

    private static final long serialVersionUID = 1L;

    public static final int PERF_INT = 10001;

    public static final Log4jLevel PERF = new Log4jLevel(PERF_INT, "PERF", 7);

    protected Log4jLevel(int level, String levelStr, int syslogEquivalent) {
        super(level, levelStr, syslogEquivalent);
    }

    /**
     * 10001 is checked first because log4j's own toLevel does not know it and would answer DEBUG.
     */
    public static Level toLevel(int val) {
        if (val == PERF_INT) {
            return PERF;
        }
        return Level.toLevel(val);
    }
}
