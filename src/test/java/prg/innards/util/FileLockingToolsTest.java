/*
 * Checks that reading locks are shared and the writing lock is exclusive, as seen from another
 * process. The test takes a lock and then starts a second JVM through main, which prints whether
 * it could take each kind of lock. That output is compared after each change.
 */
package prg.innards.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.channels.FileLock;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileLockingToolsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	// run in another JVM (file locks are held per JVM): tries a read lock, then a write lock, on args[0]
	public static void main(String[] args) throws Exception {
		// The child releases its read lock before asking for the write lock, so "true true" only
		// needs the test itself to hold no lock.
		FileLock read = FileLockingTools.getLockForReading(args[0], false);
		System.out.print(read != null);
		if (read != null)
			read.release();
		System.out.print(" " + (FileLockingTools.getLockForWriting(args[0], false) != null));
	}

	static String otherProcessLocks(String file) throws Exception {
		// The classpath is built from the code sources of FileLockingTools and this test, so the
		// child JVM can load both.
		String cp = new File(FileLockingTools.class.getProtectionDomain().getCodeSource().getLocation().toURI()) + File.pathSeparator
				+ new File(FileLockingToolsTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp, FileLockingToolsTest.class.getName(), file).start();
		// A child still running after 60 s is killed. Stderr is appended so that any exception
		// text shows up in the failed comparison.
		boolean done = p.waitFor(60, TimeUnit.SECONDS);
		if (!done)
			p.destroyForcibly();
		assertTrue(done);
		return new String(p.getInputStream().readAllBytes()) + new String(p.getErrorStream().readAllBytes());
	}

	@Test public void readLocksAreSharedAndTheWriteLockIsExclusive() throws Exception {
		String file = tmp.newFile("data").getPath();
		FileLock read = FileLockingTools.getLockForReading(file, false);
		assertTrue(read.isShared());
		// Taking a lock also creates a separate .lock file next to the data file.
		assertTrue(new File(file + ".lock").exists());
		assertEquals("true false", otherProcessLocks(file));
		read.release();
		FileLock write = FileLockingTools.getLockForWriting(file, true);
		assertFalse(write.isShared());
		assertEquals("false false", otherProcessLocks(file));
		// Closing the lock's channel frees the write lock.
		write.channel().close();
		assertEquals("true true", otherProcessLocks(file));
	}
}
