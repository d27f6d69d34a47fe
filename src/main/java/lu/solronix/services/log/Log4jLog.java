/*
 * Adapts log4j loggers to the Log interface and holds a shared table of message texts keyed by
 * code. Loading the class reads log4j.properties, then log4j.xml, then message.properties from its
 * package, and later init and initMessage calls can reconfigure log4j or add texts. Loggers come
 * from the log4j repository through Log4jLogFactory, so each new name yields a Log4jLog. Each log
 * call maps a LogLevel value to a log4j level and passes FQCN, so log4j reports the caller's
 * location rather than this class.
 */
package lu.solronix.services.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import lu.solronix.services.util.URLBuilder;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

class Log4jLog extends Logger implements Log {
    /**
     * Created on first use by getListMessage and filled by each initMessage call; a later load
     * replaces keys already present.
     */
    private static Properties listMessage;

    private static final String CODE_UNKNOWN = "Code de message inconnu : ";

    private static final String LOGRECORD_UNKNOWN = "LogRecord de performance inconnu : ";

    /**
     * le FQCN est le nom de la classe pour prendre la position de l'appel
     */
    private static String FQCN = Log4jLog.class.getName();

    /**
     * Passed to every getLogger call; log4j uses it only when a name has no logger yet, and
     * otherwise returns the existing one unchanged.
     */
    private static Log4jLogFactory loggerFactory = new Log4jLogFactory();

    /**
     * Declared above the static block, so it is still false there and missing files leave log4j
     * unconfigured at class load; setting it later affects only later init calls with a null URL.
     */
    public static boolean SET_BASIC_CONFIG = false;

    static {

        // Recherche des proprietes log4j
        URL urlLogger = Log4jLog.class.getResource("log4j.properties");
        // Both files are tried, so when both exist the XML configuration is applied last.
        init(urlLogger);
        urlLogger = Log4jLog.class.getResource("log4j.xml");
        init(urlLogger);
        URL urlMessage = Log4jLog.class.getResource("message.properties");

        initMessage(urlMessage);
    }

    public Log4jLog(String name) {
        super(name);
    }

    // Conversion d'un niveau LogLevel en niveau log4j
    private static int level2Log4j(int level) {
        // Any value that matches no LEVEL_ constant falls through to Integer.MAX_VALUE, the same
        // result as LEVEL_OFF.
        int ret = Integer.MAX_VALUE;
        if (level == LogLevel.LEVEL_OFF) {
            ret = Integer.MAX_VALUE;
        }
        if (level == LogLevel.LEVEL_FATAL) {
            ret = Level.FATAL_INT;
        }
        if (level == LogLevel.LEVEL_ERROR) {
            ret = Level.ERROR_INT;
        }

        if (level == LogLevel.LEVEL_WARN) {
            ret = Level.WARN_INT;
        }
        if (level == LogLevel.LEVEL_INFO) {
            ret = Level.INFO_INT;
        }
        if (level == LogLevel.LEVEL_PERF) {
            ret = Log4jLevel.PERF_INT;
        }
        if (level == LogLevel.LEVEL_DEBUG) {
            ret = Level.DEBUG_INT;
        }
        if (level == LogLevel.LEVEL_ALL) {
            ret = Integer.MIN_VALUE;
        }
        return ret;
    }

    public static void initWithBasic() {
        BasicConfigurator.configure();
    }

    public static void init(String nomFile) {
        URL url = URLBuilder.urlFile(nomFile);
        init(url);
    }

    public static void main(String[] args) {
        init("C:/Temp/log4j/log4j.xml");
    }

    public static void init(URL url) {
        if (url != null) {
            try {
                // The URL path decides: "xml" found after its first character, as in
                // ".../log4j.xml", selects the DOM parser, otherwise the properties parser is
                // used; exceptions are swallowed.
                if (url.getFile().indexOf("xml") > 0) {
                    DOMConfigurator.configure(url);
                } else {
                    PropertyConfigurator.configure(url);
                }
            } catch (Exception e) {
            }
        } else {
            if (SET_BASIC_CONFIG) {
                initWithBasic();
            }
        }
    }

    public static void initMessage(String nomFile) {
        File f = new File(nomFile);
        if (f.isFile()) {
            try {
                // Locking the shared table keeps two loads from interleaving; a path that is not a
                // regular file is ignored.
                synchronized (getListMessage()) {
                    InputStream in = new FileInputStream(nomFile);
                    try {
                        getListMessage().load(in);
                    } finally {
                        in.close();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public static void initMessage(URL url) {
        if (url != null) {
            try {
                synchronized (getListMessage()) {
                    // l'URL elle-même : une ressource dans un jar, un chemin avec des espaces
                    InputStream in = url.openStream();
                    try {
                        getListMessage().load(in);
                    } finally {
                        in.close();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public static Category getInstance(String name, String fileProperties) {
        initMessage(fileProperties);
        return Log4jLog.getLogger(name, loggerFactory);
    }

    public static Logger getLogger(Class c) {
        return Logger.getLogger(c.getName(), loggerFactory);
    }

    public static Logger getLogger(String name) {
        return Logger.getLogger(name, loggerFactory);
    }

    public static String getMessage(int num) {
        // An unknown code gives an empty string, unlike getMessage(String), which falls back to
        // the key.
        return getListMessage().getProperty(Integer.toString(num), "");
    }

    public static String getMessage(String key) {
        String trad = null;

        if (key != null) {
            // A missing key returns the key itself, so the result is null only when key is null.
            trad = getListMessage().getProperty(key, key);
        }
        return trad;
    }

    private static Properties getListMessage() {
        if (listMessage == null) {
            listMessage = new Properties();
        }
        return listMessage;
    }

    public void log(int level, Object message) {
        // log4j tests the repository and the effective level, then uses FQCN to find the caller
        // frame.
        super.log(
        FQCN, Log4jLevel.toLevel(level2Log4j(level)), message, null);

    }

    public void log(int level, Object message, Throwable t) {
        super.log(
        FQCN, Log4jLevel.toLevel(level2Log4j(level)), message, t);
    }

    public void fLog(int level, String message) {
        // Since getMessage falls back to the key, an unknown key is logged as its own text; the
        // WARN branch runs only for a null key.
        String msg = getMessage(message);
        if (msg == null) {
            log(LogLevel.LEVEL_WARN, CODE_UNKNOWN + message);
        } else {
            log(level, msg);
        }
    }

    public void fLog(int level, String message, Throwable t) {
        String msg = getMessage(message);
        if (msg == null) {
            log(LogLevel.LEVEL_WARN, CODE_UNKNOWN + message, t);
        } else {
            log(level, msg, t);
        }
    }

    /* (non-Javadoc)
     * @see lu.solronix.services.log.Log#perf(lu.solronix.services.log.LogRecord)
     */
    public void perf(LogRecord rec) {
        // These are the same checks log4j makes in log, repository-wide disabling first and then
        // the effective level, because forcedLog writes without testing again; a null record
        // yields a WARN instead.
        if (repository.isDisabled(Log4jLevel.PERF_INT)) {
            return;
        }
        if (Log4jLevel.PERF.isGreaterOrEqual(this.getEffectiveLevel())) {
            if (rec != null) {
                forcedLog(
                FQCN, Log4jLevel.PERF, rec.getMessage(), null);
            } else {
                log(LogLevel.LEVEL_WARN, LOGRECORD_UNKNOWN);
            }
        }
    }

    public static void setLevelOf(Class c, int level) {
        setLevelOf(c.getName(), level);
    }

    public static void setLevelOf(String nom, int level) {
        // Goes through getLogger, so a new name is created with Log4jLogFactory.
        Logger logger = getLogger(nom);
        logger.setLevel(
        Log4jLevel.toLevel(level2Log4j(level)));
    }

    public void setLevelOf(int level) {
        this.setLevel(
        Log4jLevel.toLevel(level2Log4j(level)));
    }

    public void fDebug(String msg) {
        fLog(LogLevel.LEVEL_DEBUG, msg);
    }

    public void fInfo(String msg) {
        fLog(LogLevel.LEVEL_INFO, msg);
    }

    public void fWarn(String msg) {
        fLog(LogLevel.LEVEL_WARN, msg);
    }

    public void fError(String msg) {
        fLog(LogLevel.LEVEL_ERROR, msg);
    }

    public void fFatal(String msg) {
        fLog(LogLevel.LEVEL_FATAL, msg);
    }

}
