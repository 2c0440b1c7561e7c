/*
 * Checks Log's filtering by level and by tag, its timestamps and its logger switching. The output
 * is collected in a Capture, which appends everything to a StringBuilder. install resets Log's
 * static settings before each test.
 */
package prg.innards.util.log;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class LogTest {
	static class Capture implements Logger {
		final StringBuilder out = new StringBuilder();
		public void println(String logMsg) {out.append(logMsg).append('\n');}
		public void print(String logMsg) {out.append(logMsg);}
	}
	Capture log = new Capture();

	@Before public void install() {
		Log.setReportDetail(Log.ReportLevel.DEFAULT);
		Log.shouldAddTimestamps(false);
		Log.setLogger(log);
		// The buffer is cleared after setLogger, whose change notice would otherwise open the
		// output.
		log.out.setLength(0);
	}

	@Test public void reportLevelsAndTagPreferences() {
		// Tags match regardless of case, so "net" and "NET" are both muted. The true third
		// argument still prints "d".
		Log.setTagReportingPreference("Net", false);
		Log.println("a", "net");
		Log.print("b", "NET");
		Log.println("c", "other");
		Log.println("d", "net", true);
		Log.setTagReportingPreference("net", true);
		Log.println("e", "Net");
		Log.setTagReportingPreference("net", false);
		// The level change is itself logged. Under SILENT only the forced "h" gets through, and
		// EVERYTHING prints "i" even though its tag is muted.
		Log.setReportDetail(Log.ReportLevel.SILENT);
		Log.println("f");
		Log.print("g", "other");
		Log.println("h", true);
		Log.setReportDetail(Log.ReportLevel.EVERYTHING);
		Log.println("i", "net");
		assertEquals("c\nd\ne\nLogger reporting level set to: SILENT\nh\nLogger reporting level set to: EVERYTHING\ni\n", log.out.toString());
	}

	@Test public void timestampsPrefixMessagesWhenAsked() {
		Log.shouldAddTimestamps(true);
		Log.println("x", "t");
		Log.print("y");
		Log.shouldAddTimestamps(false);
		// "z" gets no timestamp and continues the line after "y".
		Log.print("z");
		String ts = "\\d{1,2} \\w{3} \\d{4} \\d\\d:\\d\\d:\\d\\d GMT: ";
		assertTrue(log.out.toString(), log.out.toString().matches(ts + "x\n" + ts + "yz"));
	}

	@Test public void setLoggerSendsLaterOutputToTheNewLogger() {
		Capture next = new Capture();
		Log.setLogger(next);
		Log.println("m");
		assertEquals("", log.out.toString());
		assertTrue(next.out.toString(), next.out.toString().matches("Logger implementation changed to: class prg.innards.util.log.LogTest\\$Capture at .*\nm\n"));
	}
}
