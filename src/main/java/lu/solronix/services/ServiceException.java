/*
 * Checked exception for the services layer that can carry a second exception beside the standard
 * cause, a message that overrides the constructor message, and a note on the work in progress. Its
 * stack-trace printing appends that second exception's trace.
 */
package lu.solronix.services;

import java.io.PrintStream;
import java.io.PrintWriter;

import lu.solronix.services.util.StringExtended;

public class ServiceException extends Exception {

	private static final long serialVersionUID = 1052056145808122811L;

	private Exception localException;

	private String traitementEnCoursMsg;

	private String message;

	public ServiceException() {
		super();
	}

	/**
	 * Stores the exception in localException rather than as the standard cause, so only this
	 * class's printing shows its trace.
	 */
	public ServiceException(String msg, Exception exception) {
		super(msg);
		localException = exception;
	}

	public ServiceException(String msg) {
		super(msg);
	}

	public ServiceException(Exception exception) {
		super(exception);
	}

	public Exception getLocalException() {
		return localException;
	}

	public void setLocalException(Exception exception) {
		localException = exception;
	}

	public void setTraitementEnCoursMsg(String traitementEnCoursMsg) {
		this.traitementEnCoursMsg = traitementEnCoursMsg;
	}

	public String getTraitementEnCoursMsg() {
		return traitementEnCoursMsg;
	}

	public void setMessage(String msg) {
		this.message = msg;
	}

	@Override
	public String getMessage() {
		// Prefers the text given to setMessage; when StringExtended.isStringNull judges it null,
		// the constructor message is used.
		String retMsg = null;
		if (StringExtended.isStringNull(message)) {
			retMsg = super.getMessage();
		} else {
			retMsg = message;
		}
		return retMsg;
	}

	@Override
	public void printStackTrace(PrintStream s) {
		PrintWriter writer = new PrintWriter(s);
		printStackTrace(writer);
		// the writer buffers its output
		writer.flush();
	}

	@Override
	public void printStackTrace(PrintWriter s) {
		// Locks the writer so both traces come out together, not interleaved with other writes to
		// it.
		synchronized (s) {
			s.println(this);
			super.printStackTrace(s);
			if (localException != null) {
				s.println("\tat caused by");
				localException.printStackTrace(s);
			}
		}
	}

}
