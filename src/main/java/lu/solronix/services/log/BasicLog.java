/*
 * Writes log lines to standard output through one shared instance, whose threshold curLevel
 * filters every call. Each level-named method forwards to log(int, ...), which prints a timestamp,
 * the level name and the message when the message level is at least the threshold.
 */
package lu.solronix.services.log;

import java.util.Date;

class BasicLog implements Log {
    /**
     * Created lazily by getInstance and returned by LogFactory.getLog().
     */
    private static BasicLog single = null;
    /**
     * Starts at ALL, whose value is Integer.MIN_VALUE, so every level passes until setLevelOf
     * raises it.
     */
    private LogLevel curLevel = LogLevel.ALL;

    private BasicLog() {
    }

    public static BasicLog getInstance() {
        if (single == null) {
            single = new BasicLog();
        }
        return single;
    }

    /* (non-Javadoc)
     * @see lu.solronix.services.log.Log#log(int, java.lang.Object)
     */
    public void log(int level, Object message) {
        // Affichage si valide
        if (curLevel.intLevel() <= level) {
            // With curLevel WARN (40), debug (10) is dropped because 40 <= 10 fails, while error
            // (50) prints as "date ERROR - message"; the appended newline plus println's own line
            // end leave a blank line after each entry.
            StringBuffer sb = new StringBuffer(new Date().toString());
            sb.append(" ");
            sb.append(LogLevel.toLevel(level));
            sb.append(" - ");
            sb.append(message);
            sb.append("\n");
            System.out.println(sb);
        }
    }

    /* (non-Javadoc)
     * @see lu.solronix.services.log.Log#log(int, java.lang.Object,
     * java.lang.Throwable)
     */
    public void log(int level, Object message, Throwable t) {
        // Affichage si valide
        log(level, message);
        // Repeats the threshold test so the stack trace is printed only when the message line was.
        if (t != null && curLevel.intLevel() <= level) {
            t.printStackTrace(System.out);
        }
    }

    /* (non-Javadoc)
     * @see lu.solronix.services.log.Log#debug(java.lang.Object)
     */
    public void debug(Object message) {
        log(LogLevel.LEVEL_DEBUG, message);
    }

    /* (non-Javadoc)
     * @see lu.solronix.services.log.Log#debug(java.lang.Object, java.lang.Throwable)
     */
    public void debug(Object message, Throwable t) {
        log(LogLevel.LEVEL_DEBUG, message, t);
    }

    /* (non-Javadoc)
     * @see lu.solronix.services.log.Log#perf(lu.solronix.services.log.LogRecord)
     */
    public void perf(LogRecord rec) {
        log(LogLevel.LEVEL_PERF, rec.getMessage());
    }

    public void info(Object message) {
        log(LogLevel.LEVEL_INFO, message);
    }

    public void info(Object message, Throwable t) {
        log(LogLevel.LEVEL_INFO, message, t);
    }

    public void warn(Object message) {
        log(LogLevel.LEVEL_WARN, message);
    }

    public void warn(Object message, Throwable t) {
        log(LogLevel.LEVEL_WARN, message, t);
    }

    public void error(Object message) {
        log(LogLevel.LEVEL_ERROR, message);
    }

    public void error(Object message, Throwable t) {
        log(LogLevel.LEVEL_ERROR, message, t);
    }

    public void fatal(Object message) {
        log(LogLevel.LEVEL_FATAL, message);
    }

    public void fatal(Object message, Throwable t) {
        log(LogLevel.LEVEL_FATAL, message, t);
    }

    public void setLevelOf(int level) {
        // curLevel stays non-null only when level is one of the LEVEL_ values registered in
        // LogLevel, since toLevel returns null for any other int.
        curLevel = LogLevel.toLevel(level);
    }

}
