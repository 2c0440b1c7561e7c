package prg.innards.util.log;

import java.util.Date;
import java.util.HashMap;

import prg.innards.util.log.impl.SystemOutLogger;

/***
 * This class provides a single point for all logging and debugging messages.
 * <ul>
 * <li>EVERYTHING - everything will be printed</li>
 * <li>SILENT - calls to print/println will be ignored, unless they override the level</li>
 * <li>other levels - messages are printed according to the reporting preference of their tag</li>
 * </ul>
 */
public class Log
{
	/***
	 * all sorts of things can be printed at different levels of verboseness
	 */
	public enum ReportLevel {
		EVERYTHING,
		ONLY_UNTAGGED,
		SILENT,
		DEFAULT
	}
	
	// names of command line arguments and standard tags
	public static String CMD_LINE_ARG_LOGGER = "Log.loggerClass";
	public static String CMD_LINE_ARG_SILENCE = "Log.silent";
	public static String CMD_LINE_ARG_VERBOSE = "Log.verbose";
	public static String CMD_LINE_ARG_REPORT_LEVEL = "Log.reportLevel";

	public static String VERBOSE = "verbose";
	public static String BASIC = "basic";
	
	// by default, everything and anything will be printed
	private static ReportLevel detail = ReportLevel.DEFAULT;
	
	// the Logger object that does the actual message reporting
	private static Logger logger = new SystemOutLogger();

	private static boolean add_timestamps = false;

	// reporting preference for every tag we encounter in calls to print/println
	private static HashMap<String, Boolean> tags = new HashMap<String, Boolean>();


	public static void setTagReportingPreference(String log_tag, boolean should_report) {
		Boolean should = new Boolean(should_report);
		tags.put(log_tag.toLowerCase(), should);
	}


	public static void shouldAddTimestamps(boolean should_add_timestamps)
	{
		add_timestamps = should_add_timestamps;
	}

	
	public static void setLogger(Logger new_logger)
	{
		logger = new_logger;
		logger.println("Logger implementation changed to: " + new_logger.getClass() + " at " + new Date());
	}

	
	public static void setReportDetail(ReportLevel new_detail)
	{
		detail = new_detail;
		Log.println("Logger reporting level set to: " + new_detail, "", true);
	}


	public static void print(Object obj) {
		print(obj.toString(), "");
	}


	public static void print(String logMsg) {
		print(logMsg, "");
	}
	

	public static void print(String logMsg, String log_tag) {
		print(logMsg, log_tag, false);
	}
	
	
	public static void print(String logMsg, String log_tag, boolean override) {
		if (override || shouldPrint(log_tag)) {

			String ts = null;
			if (add_timestamps) {
				Date d = new Date();
				ts = d.toGMTString();
			}

			logger.print((ts == null ? "" : ts + ": ") + logMsg);
		}
	}


	public static void println() {
		Log.println("", "");
	}
	

	public static void println(Object object) {
		println(object.toString(), "");
	}


	public static void println(String logMsg) {
		println(logMsg, "");
	}


	public static void println(String logMsg, String log_tag) {
		println(logMsg, log_tag, false);
	}

	
	public static void println(String logMsg, boolean override) {
		println(logMsg, "", override);
	}
	
	
	/***
	 * prints a tagged msg, depending on the report level this object was set to
	 * @param logMsg the msg to log
	 * @param log_tag the tag of the msg
	 * @param always_report whether to print the msg regardless of the report level
	 */
	public static void println(String logMsg, String log_tag, boolean always_report) {
		
		if (always_report || shouldPrint(log_tag)) {
			
			String ts = null;
			if (add_timestamps) {
				Date d = new Date();
				ts = d.toGMTString();
			}
			
			logger.println((ts == null ? "" : ts + ": ") + logMsg);
		}
	}

	
	private static boolean shouldPrint(String log_tag) {
		// if we are printing all things, then just indicate this logging is to be printed
		if (detail == ReportLevel.EVERYTHING) {
			return true;
		}

		// if we are be silent, then indicate this logging is to be suppressed
		if (detail == ReportLevel.SILENT) {
			return false;
		}

		// otherwise look up the reporting preference of the tag
		Boolean should_print = tags.get(log_tag.toLowerCase());
		if (should_print == null) {
			should_print = new Boolean(true);
			tags.put(log_tag, should_print);
		}
		
		return should_print;
		
	}
	
}
