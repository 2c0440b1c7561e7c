/*
 * Declares a single-method supplier that returns an element of type E without any input.
 */
package zaltefen.core.provider;

public interface iProvide<E> {

	E provide();
	
}
