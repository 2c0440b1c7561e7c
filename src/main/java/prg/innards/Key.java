package prg.innards;

/**
 * a named key, used to look data up in data records
 */
public class Key {
	protected String name;

	public Key(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
