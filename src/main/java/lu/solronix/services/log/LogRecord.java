/*
 * Builds one performance trace line from an optional class and method name, a start and end time,
 * a current-processing note and parts added one by one. getMessage assembles these on each call,
 * and the loggers' perf methods emit the result. Codes passed to add(int) and fAdd resolve through
 * Log4jLog's shared text table, so the first such call loads Log4jLog and its configuration.
 */
package lu.solronix.services.log;

import java.util.Date;

public class LogRecord {
    private String className, methodName;
    private String traitementEnCoursMsg;

    private StringBuffer sb = null;
    private StringBuffer sbMsg = null;

    private Date beginDate = null;
    private Date endDate = null;

    private boolean showTime = false;

    public LogRecord() {
    }

    public LogRecord(String className, String methodName) {
        this.className = className;
        this.methodName = methodName;
    }

    public void add(int mes) {
        // An unknown code yields an empty string, so only the separating space is appended.
        getSbMsg().append(Log4jLog.getMessage(mes));
        getSbMsg().append(" ");
    }

    public void add(Object obj) {
        getSbMsg().append(obj);
        getSbMsg().append(" ");
    }

    public void fAdd(String mes) {
        // An unknown key is appended as itself; a null key appends "null".
        getSbMsg().append(Log4jLog.getMessage(mes));
        getSbMsg().append(" ");
    }

    public void begin() {
        beginDate = new Date();
    }

    public void end() {
        endDate = new Date();
    }

    public String getClassName() {
        return className;
    }

    public String getMessage() {
        // le message est refait a chaque appel
        getSb().setLength(0);
        if (getClassName() != null) {
            getSb().append(getClassName());
            getSb().append(".");
        }
        if (getMethodName() != null) {
            getSb().append(getMethodName());
        }
        getSb().append(" --- ");
        if (isShowTime()) {
            if (beginDate != null && endDate != null) {
                // The elapsed time appears only with showTime set, both begin and end called, and
                // end not earlier; begin at 1000 ms and end at 1250 ms gives "temps = 250 ms ---
                // ".
                if (endDate.getTime() >= beginDate.getTime()) {
                    getSb().append("temps = ");
                    getSb().append(endDate.getTime() - beginDate.getTime());
                    getSb().append(" ms --- ");
                }
            }
        }
        if (getTraitementEnCoursMsg() != null) {
            getSb().append(" Msg en cours = ");
            getSb().append(getTraitementEnCoursMsg());
            getSb().append(" --- ");
        }
        getSb().append(getSbMsg());
        return getSb().toString();
    }

    public String getMethodName() {
        return methodName;
    }

    private StringBuffer getSb() {
        if (sb == null) {
            sb = new StringBuffer();
        }
        return sb;
    }

    private StringBuffer getSbMsg() {
        if (sbMsg == null) {
            sbMsg = new StringBuffer();
        }
        return sbMsg;
    }

    public String getTraitementEnCoursMsg() {
        return traitementEnCoursMsg;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void reset() {
        // Clears only the two buffers; names, dates, showTime and the note are kept.
        if (getSb() != null) {
            getSb().setLength(0);
        }
        if (getSbMsg() != null) {
            getSbMsg().setLength(0);
        }
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void setTraitementEnCoursMsg(String traitementEnCoursMsg) {
        this.traitementEnCoursMsg = traitementEnCoursMsg;
    }
}
