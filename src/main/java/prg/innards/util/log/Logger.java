/*
 * Declares a text-logging contract whose two single-string output methods implementations must
 * supply.
 */
package prg.innards.util.log;

public interface Logger
{
	public void println(String logMsg);

	public void print(String logMsg);
}
