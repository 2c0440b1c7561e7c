/*
 * Declares a single-method consumer that takes one element of type E.
 */
package zaltefen.core.provider;

public interface iAccept<E> {

	void accept(E element);
	
}
