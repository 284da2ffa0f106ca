package com.tibco.pe.model;

import com.tibco.pe.plugin.ConfigError;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * A ConfigurationReport contains a list of ConfigError instances
 * and the utility methods for accessing them.
 */
public final class ConfigurationReport
	implements ConfigErrorHandler
{

	/**
	 * Stays null until the first addError, and every reader except getError treats null as an
	 * empty report.
	 */
	private ArrayList m_errors;

	/**
	 * Constructs an empty configuration report.
	 */
	public ConfigurationReport() {
	}

	/**
	 * Convenience constructor for creating a report
	 * with one entry holding the details of an exception.
	 * @param exception
	 */
	public ConfigurationReport(Throwable exception) {
		// The full stack trace becomes the entry's details and the exception message becomes its
		// summary.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		exception.printStackTrace(pw);
		pw.flush();
		sw.flush();
		String callStack = sw.toString();
		// Category 2 is the one that getErrorCount(true) counts as an error.
		addError(new ConfigError(2, exception.getMessage(), callStack));
	}

	/**
	 * Convenience constructor for creating a report with a list of ConfigError
	 * instances.
	 * @param errors
	 */
	public ConfigurationReport(ConfigError[] errors) {
		for (int i=0; i < errors.length; i++) {
			addError(errors[i]);
		}
	}


	/**
	 * Method from ConfigErrorHandler interface.
	 * @param error
	 * @throws NullPointerException
	 */
	public void hadError(ConfigError error) {
		addError(error);
	}

	/**
	 * Adds the specified ConfigError to the end of this configuration report's list of errors.
	 * @param error
	 * @throws NullPointerException If argument is null.
	 */
 	public void addError(ConfigError error) {
 		// Refusing null here means every stored element is a non-null ConfigError, so the casts
 		// and calls on entries elsewhere never see null.
 		if (error == null)
 			throw new NullPointerException("null error");
		if (m_errors == null)
			m_errors = new ArrayList();
		m_errors.add(error);
	}

 	/**
 	 * Returns the number of errors in this configuration report.
 	 * @return The number of errors in this configuration report.
 	 */
 	public int getErrorCount() {
 			if (m_errors == null)
 				return 0;
 			else
 				return m_errors.size();
	}

 	/**
 	 * Returns the absolute number of errors in this configuration report.
 	 * @param errorsOnly If true only the errors will be counted. If false, all errors and messages
 	 * will be counted.
 	 * @return The number of errors.
 	 */
 	public int getErrorCount(boolean errorsOnly) {
 		// With false, warnings and other categories are counted as well.
 		if (errorsOnly == false)
 			return getErrorCount();

 		if (m_errors == null)
 			return 0;
 		int ct = 0;
 		for (int i=0; i < m_errors.size(); i++) {
 			// Only category 2 entries are counted.
 			if (((ConfigError)m_errors.get(i)).getCategory() == 2)
 				ct++;
 		}
 		return ct;
 	}

 	/**
 	 * Returns the i'th error in this configuration report.
 	 * @param index
 	 * @return
 	 * @throws IndexOutOfBoundsException If the index is out of range.
 	 */
 	public ConfigError getError(int index) {
 		return (ConfigError)m_errors.get(index);
 	}

 	/**
 	 * Returns a formatted description of the errors or warnings
 	 * in this configuration report.
 	 * @param reportDetails If true, the detailed description of each error
 	 * is included in the list too.
 	 * @return
 	 */
 	public String formatErrors(boolean reportDetails) {
 		StringBuffer sb = new StringBuffer();

 		// An empty report formats as "". Entries are never removed, so once the list exists it
 		// holds at least one entry.
 		if (m_errors == null)
 			return "";

 		if (getErrorCount() == 1) {
 			if (reportDetails && getError(0).getDetails() != null) {
 				// The summary is prefixed only when the details do not already contain it. With
 				// summary "bad x" and details "bad x at y", only the details are printed.
 				if (getError(0).getSummary() != null && getError(0).getDetails().indexOf(getError(0).getSummary()) == -1) {
 					sb.append(getError(0).getSummary());
 					sb.append(": ");
 				}
	 			sb.append(getError(0).getDetails());
 			} else {
	 			sb.append(getError(0).getSummary());
 			}
 		} else {       			// there is > 1 errors
 			// Several entries are printed as "{a, b, c}". A single entry gets no braces.
 			sb.append("{");    		//$NON-NLS-1$
	 		for (int i = 0 ; i < getErrorCount() ; i ++) {
	 			if (i > 0)
	 				sb.append(", ");   		//$NON-NLS-1$
	 			if (reportDetails && getError(i).getDetails() != null) {
	 				if (getError(i).getSummary() != null && getError(i).getDetails().indexOf(getError(i).getSummary()) == -1) {
	 					sb.append(getError(i).getSummary());
	 					sb.append(": ");   //$NON-NLS-1$
	 				}
		 			sb.append(getError(i).getDetails());
	 			} else {
		 			sb.append(getError(i).getSummary());
	 			}
	 		}
	 		sb.append("}");      //$NON-NLS-1$
 		}

 		return sb.toString();
 	}

 	/**
 	 * Returns a string representation of this object, which includes
 	 * a list of the error summaries.
 	 * @return
 	 */
 	public String toString() {
 		StringBuffer sb = new StringBuffer();
 		sb.append("ConfigurationReport: {");
 		for (int i=0; i < getErrorCount(); i++) {
 			if (i > 0)
 				sb.append(", ");
 			sb.append(getError(i).toString());
 		}
 		sb.append("}");
 		return sb.toString();
 	}

}
