/*
 * Checks the functional wrappers that ReflectionHelper builds around named methods of t, including
 * a private method inherited from Base. Any lookup whose name, argument type or result type
 * doesn't fit gives null.
 */
package zaltefen.core;

import static org.junit.Assert.*;

import org.junit.Test;

public class ReflectionHelperTest {
	static class Base {
		int n;
		private void ping() {n++;}
	}
	static class Target extends Base {
		String got;
		boolean checked;
		void take(String s) {got = s;}
		void check(boolean b) {checked = b;}
		void add(int x) {n += x;}
		int count() {return n;}
		String twice(String s) {return s + s;}
	}
	Target t = new Target();

	@Test public void acceptorPassesItsArgumentOrFallsBackToTheVoidArgMethod() {
		ReflectionHelper.getAcceptor(t, "take", String.class).accept("a");
		// Boolean.class finds check(boolean), and Integer.class below finds add(int).
		ReflectionHelper.getAcceptor(t, "check", Boolean.class, false).accept(true);
		// With the extra false, a name that has no String overload falls back to the no-argument
		// ping. After two pings, n ends at 2.
		ReflectionHelper.getAcceptor(t, "ping", String.class, false).accept("ignored");
		ReflectionHelper.getAcceptor(t, "ping", null).accept(null);
		assertEquals("a true 2", t.got + " " + t.checked + " " + t.n);
		// Without the false, no fallback is made.
		assertNull(ReflectionHelper.getAcceptor(t, "ping", String.class));
		assertNull(ReflectionHelper.getAcceptor(t, "missing", String.class, false));
	}

	@Test public void runnableCallsWithItsFixedArguments() {
		ReflectionHelper.getRunnable(t, "ping").run();
		ReflectionHelper.getRunnable(t, "add", new Object[] {5}, new Class[] {Integer.class}).run();
		assertEquals(6, t.n);
		// add needs an argument, so there is no no-argument runnable for it.
		assertNull(ReflectionHelper.getRunnable(t, "add"));
	}

	@Test public void providerAndProcessorCheckTheirTypes() {
		t.n = 3;
		assertEquals(Integer.valueOf(3), ReflectionHelper.getProvider(t, "count", Integer.class).provide());
		assertNull(ReflectionHelper.getProvider(t, "count", String.class));
		// ping returns nothing, so it cannot be an Integer provider.
		assertNull(ReflectionHelper.getProvider(t, "ping", Integer.class));
		assertEquals("abab", ReflectionHelper.getProcessor(t, "twice", String.class, String.class).process("ab"));
		assertNull(ReflectionHelper.getProcessor(t, "twice", String.class, Integer.class));
		assertNull(ReflectionHelper.getProcessor(t, "twice", Integer.class, String.class));
		// A null result type is refused with an exception rather than with null.
		assertThrows(IllegalArgumentException.class, () -> ReflectionHelper.getProvider(t, "count", null));
		assertThrows(IllegalArgumentException.class, () -> ReflectionHelper.getProcessor(t, "twice", String.class, null));
	}
}
