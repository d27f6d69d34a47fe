package lu.solronix.services.log;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * Une factory pour prendre en compte le level de logging
 */


public class Log4jLogFactory implements LoggerFactory {
    /**
     * log4j calls this only for names that have no logger yet.
     */
    public Logger makeNewLoggerInstance(String name) {
        return new Log4jLog(name);
    }
}
