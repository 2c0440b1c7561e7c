/*
 * a Logger that writes messages unchanged to standard output, println ending the line.
 */
package prg.innards.util.log.impl;

import prg.innards.util.log.Logger;

public class SystemOutLogger implements Logger {
	public void println(String logMsg) {
		System.out.println(logMsg);
	}

	public void print(String logMsg) {
		System.out.print(logMsg);
	}
}
