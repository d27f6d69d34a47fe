/*
 * Single entry point for loggers: named or class-based calls return log4j-backed Log4jLog
 * instances, the no-argument call returns the shared console logger, and setLoggerProperties
 * reconfigures log4j.
 */
package lu.solronix.services.log;

import java.net.URL;

public class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(String nom) {
        return (Log4jLog) Log4jLog.getLogger(nom);
    }

    public static Log getLog(Class c) {
        return (Log4jLog) Log4jLog.getLogger(c);
    }

    public static Log getLog() {
        return BasicLog.getInstance();
    }

    public static void setLoggerProperties(String fileName) {
        Log4jLog.init(fileName);
    }

    public static void setLoggerProperties(URL fileUrl) {
        Log4jLog.init(fileUrl);
    }
}
