package prg.innards;

/**
 * the interfaces that classes extend to declare the keys they name their data by
 */
public interface iKeyInterfaces {
	public interface DataNames {
	}

	public interface DataFields {
	}
}
