/*
 * a shared settings table, copied from the system properties once when the class loads;
 * setProperty changes only this copy.
 */
package prg.innards.appcore;

import java.util.Properties;

/**
 * the settings a program runs with, seeded from the Java system properties (-Dkey=value)
 */
public class InnardsDefaults {
	protected static Properties properties = new Properties();

	static {
		properties.putAll(System.getProperties());
	}

	public static String getProperty(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	public static int getIntProperty(String key, int defaultValue) {
		String value = properties.getProperty(key);
		// missing keys give the default; " 8 " is trimmed to 8, and non-numbers throw
		// NumberFormatException.
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	public static void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}
}
