/*
 * Adds to the consumer a process method that maps an A element to a P result.
 */
package zaltefen.core.provider;

public interface iProcess<A, P> extends iAccept<A> {
	
	P process(A element);
	
}
