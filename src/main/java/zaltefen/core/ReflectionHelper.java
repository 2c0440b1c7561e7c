/*
 * Wraps a method, looked up by name on an object or a class, in a callback object: an acceptor, a
 * Runnable, a provider or a processor. Each factory resolves the method once through
 * getMethodNameWithArgs, checks the return type where a result is expected, and captures the
 * target and the Method for the callback to use. A failed lookup or return-type check prints a
 * stack trace and returns null instead of throwing; only a null type passed to the provider or
 * processor factory throws. Inside the callbacks, access and invocation exceptions are printed and
 * swallowed, and the provider and processor then return null.
 */
package zaltefen.core;

import zaltefen.core.provider.iAccept;
import zaltefen.core.provider.iProcess;
import zaltefen.core.provider.iProvide;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import prg.innards.util.log.Log;

// Builds callback interfaces (acceptors, runnables, providers, processors) that invoke
// methods looked up by name through reflection.

public class ReflectionHelper {
	
	/**
	 * Passes expectParamType as true, so there is no fallback to a void-arg method of the same
	 * name.
	 */
	public static<E> iAccept<E> getAcceptor(final Object target, final String memberFunctionName, Class<E> expectedParamType){
		return getAcceptor(target, memberFunctionName, expectedParamType, true);
	}
	
	// param = null is allowed. A void-arg member is looked up and called instead.
	public static<E> iAccept<E> getAcceptor(final Object target, final String memberFunctionName, Class<E> expectedParamType, boolean expectParamType) {
		
		// Built even when expectedParamType is null; the lookup then ignores it, and only the
		// error messages use it, printing the type as "null".
		Class[] paramTypes = { expectedParamType };

		boolean passArg;
		
		if(expectedParamType == null) //converts nulls back to void-arg
			passArg = false;
		else
			passArg = true;
		
		Method m = getMethodNameWithArgs(target, memberFunctionName, passArg ? paramTypes : null );
		
		// The fallback runs only when the caller allows it and gave a type. Example: with
		// String.class, expectParamType false, and only onClick() declared, onClick() is bound,
		// and every accept drops its argument.
		if(m == null && !expectParamType && passArg){
			m = getMethodNameWithArgs(target, memberFunctionName, null );
			passArg = false;
			Log.println("ReflectionHelper Warning: " + methodString(target, memberFunctionName, paramTypes) +  " not found, using void-arg version instead");
		}
		
		if(m == null)
		{
			new Exception("ReflectionHelper Error: " + methodString(target, memberFunctionName, paramTypes) +  " not found").printStackTrace();
			return null;
		}
		
		final Method mF = m; // FINAL reference required for anonymous classes to access functions
		final boolean passArgF = passArg;
		return new iAccept<E>()
		{
			public void accept(E a)
			{
				try {
					// When passArgF is false, the argument is ignored and the method is called
					// with no arguments.
					if(passArgF) //if we pass type variable, we want to accept a
						mF.invoke(target, a);
					else
						mF.invoke(target, (Object[])null); //otherwise null
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	public static Runnable getRunnable(Object target, String function) {
		return getRunnable(target, function, null, null);
	}
	
	/**
	 * argTypes is used only for the lookup, and args is used only at each run. A null or empty
	 * args makes run call the method with no arguments.
	 */
	public static Runnable getRunnable(final Object target, final String memberFunctionName, Object[] args, Class[] argTypes) {
		
		// Only the array reference is captured, so later changes the caller makes to its elements
		// are seen by run.
		final Object[] fixedArgs = args;
		final Method m = getMethodNameWithArgs(target, memberFunctionName, argTypes);
		
		if(m == null)
		{
			new Exception("ReflectionHelper Error: " + methodString(target, memberFunctionName, argTypes) + " not found").printStackTrace();
			return null;
		}
		
		return new Runnable()
		{
			public void run() {
				try {
					if(fixedArgs != null && fixedArgs.length > 0)
						m.invoke(target, fixedArgs);
					else
						m.invoke(target, (Object[])null);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	public static <E> iProvide<E> getProvider(final Object target, final String memberFunctionName, Class<E> provideType) {
		return getProvider(target, memberFunctionName, provideType, null, null);
	}

	public static <E> iProvide<E> getProvider(final Object target, final String memberFunctionName, Class<E> provideType, Object[] args, Class[] argTypes) {
		
		if(provideType == null)
			throw new IllegalArgumentException("Cannot create iProvide<null>");
		
		final Object[] fixedArgs = args;
		final Method m = getMethodNameWithArgs(target, memberFunctionName, argTypes);
		
		if(m == null)
		{
			new Exception("ReflectionHelper Error: " + methodString(target, memberFunctionName, argTypes) + " not found").printStackTrace();
			return null;
		}
		
		if(m.getReturnType() == null)
		{
			new Exception("ReflectionHelper Error: " + methodString(target, memberFunctionName, argTypes) + " returns null, not required " + provideType.toString()).printStackTrace();
			return null;
		}
		
		// The declared return type must be provideType, a subtype of it, or its primitive
		// counterpart. Example: for provideType Integer.class and a method returning int, the map
		// matches Integer to int, and invoke boxes the result.
		if(!isAssignableFrom(provideType, m.getReturnType()))
		{
			new Exception("ReflectionHelper Error: " + methodString(target, memberFunctionName, argTypes) + " returns " + m.getReturnType().toString() + ", which is not instanceof " + provideType.toString()).printStackTrace();
			return null;
		}
		
		return new iProvide<E>()
		{
			// The cast is erased at runtime; the only real check is the return-type test made when
			// the provider is built.
			@SuppressWarnings("unchecked") //checked above right? trust.
			public E provide() {
				try {
					if(fixedArgs != null && fixedArgs.length > 0)
						return (E) m.invoke(target, fixedArgs);
					else
						return (E) m.invoke(target, (Object[])null);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				// Reached only after a printed exception, so callers cannot tell a failure from a
				// method that returned null.
				return null;
			}
		};
	}
	
	public static<A, P> iProcess<A, P> getProcessor(final Object target, final String memberFunctionName, Class<A> expectedInType, Class<P> expectedOutType) {
		
		if(expectedInType == null || expectedOutType == null)
			throw new IllegalArgumentException("Cannot create iProcess<"+expectedInType+", "+expectedOutType+"> (no null types)");
		
		// The bound method must take exactly one parameter that accepts the input type A.
		Class[] paramTypes = { expectedInType };
		
		final Method m = getMethodNameWithArgs(target, memberFunctionName, paramTypes );
			
		if(m == null)
		{
			new Exception("ReflectionHelper Error: " + methodString(target, memberFunctionName, paramTypes) +  " not found").printStackTrace();
			return null;
		}
		
		if(m.getReturnType() == null)
		{
			new Exception("ReflectionHelper Error: " + methodString(target, memberFunctionName, paramTypes) + " returns null, not required " + expectedOutType.toString()).printStackTrace();
			return null;
		}
			
		if(!isAssignableFrom(expectedOutType, m.getReturnType()))
		{
			new Exception("ReflectionHelper Error: " + methodString(target, memberFunctionName, paramTypes) +  " returns " + m.getReturnType().toString() + ", which is not instanceof " + expectedOutType.toString()).printStackTrace();
			return null;
		}
			
		return new iProcess<A, P>() {
			
			// Runs the method and discards its result.
			public void accept(A a)
			{
				process(a);
			}
			
			@SuppressWarnings("unchecked") //checked above right? trust.
			public P process(A a) {
				try {
					return (P) m.invoke(target, a);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				return null;
			}
		};

	}
	
	/**
	 * A Class target is searched as that class; any other target is searched by its runtime class.
	 * Null paramTypes means a zero-arg method. Classes are searched from the most derived class up
	 * through its superclasses, so a subclass's method is found before the one it overrides.
	 * Interfaces are not walked, and the first compatible overload in getDeclaredMethods order is
	 * the one returned.
	 */
	public static Method getMethodNameWithArgs(Object target, String methodName, Class[] paramTypes)
	{			
		Class c;
		if(target instanceof Class)
			c = (Class) target;
		else
			c = target.getClass();
			
		Method m = null;
		
		Class[] expectedParamTypes;
		if(paramTypes != null)
			expectedParamTypes = paramTypes;
		else
			expectedParamTypes = new Class[0];
		
		boolean matches;
		
    	while(m == null && c != null)
    	{
	    	for(Method p : c.getDeclaredMethods())
	    	{
	    		if(p.getName().equals(methodName) && p.getParameterTypes().length == expectedParamTypes.length)
	    		{
	    			matches = true;
		    		for(int i = 0; i < p.getParameterTypes().length; i++)
		    		{
		    			// The declared parameter must accept the requested type. Example: a
		    			// parameter of type Object matches a request for String, because
		    			// Object.isAssignableFrom(String) is true.
		    			if(!isAssignableFrom(p.getParameterTypes()[i], expectedParamTypes[i]))
		    			{
		    				matches = false;
		    				break;
		    			}
		    		}
	    			if(matches)
	    			{	
	    				m = p;
			    		// Needed so that private and protected methods can be invoked by the
			    		// callbacks.
			    		m.setAccessible(true);
				    	break;
	    			}
	    		}
	    	}
	    	
	    	c = c.getSuperclass();
    	}
    	
    	return m;
	}
	
	/**
	 * Builds a string such as "pkg.Foo.bar(java.lang.String, null)" for error messages, with empty
	 * parentheses when argsTypes is null.
	 */
	private static String methodString(Object target, String methodName, Class[] argsTypes)
	{
		String m;
		
		if(target instanceof Class)
			m = ((Class)target).getName();
		else
			m = target.getClass().getName();
		
		m += ".";
		
		m += methodName;
		
		m += "(";
		
		String sep = "";
		
		if(argsTypes != null)
		for(Class c : argsTypes)
		{
			m += sep + ((c != null)? c.getName() : "null");
			
			sep = ", ";
		}
		
		m += ")";
		
		return m;
	}
	
	/**
	 * Pairs are stored in both directions so a lookup works whichever side is primitive. Only
	 * exact primitive/box pairs are matched; widening such as int to long is not.
	 */
	private static Map<Class, Class> primitiveBoxEquator = new HashMap<Class, Class>()
	{
		{
			put(boolean.class, 	Boolean.class);
			put(Boolean.class, 	boolean.class);
			put(byte.class, 	Byte.class);
			put(Byte.class, 	byte.class);
			put(char.class, 	Character.class);
			put(Character.class,char.class);
			put(short.class, 	Short.class);
			put(Short.class, 	short.class);
			put(int.class, 		Integer.class);
			put(Integer.class, 	int.class);
			put(long.class, 	Long.class);
			put(Long.class, 	long.class);
			put(float.class, 	Float.class);
			put(Float.class, 	float.class);
			put(double.class, 	Double.class);
			put(Double.class, 	double.class);
		}
	};
	
	/**
	 * a is the receiving type and b the supplied type. Example: for (int.class, Integer.class),
	 * int.isAssignableFrom(Integer) is false, but the map gives Integer for int, which equals b,
	 * so the result is true.
	 */
	public static boolean isAssignableFrom(Class a, Class b)
	{
		if(a.isAssignableFrom(b))return true;
		
		Class r = primitiveBoxEquator.get(a);
		
		if(r != null && r == b)return true;
		
		return false;
	}

}
