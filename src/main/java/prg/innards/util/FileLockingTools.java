package prg.innards.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class FileLockingTools {

	/***
	 * obtains a FileLock on the named file, suitable for reading
	 * @param filename the name of a file to lock
	 * @param blockUntilWeGetTheLock whether to wait for the lock or return immediately
	 * @return the FileLock
	 */
	public static FileLock getLockForReading(String filename, boolean blockUntilWeGetTheLock) throws IOException {
		// get the corresponding lock file...
		File lockFile = getLockFile(filename);
		
		// create a channel
		FileInputStream stream = new FileInputStream(lockFile);		
		// Readers and writers lock a separate ".lock" file beside the named file, never the file
		// itself.
		FileChannel channel = stream.getChannel();

		FileLock fileLock = null;
		try {
			if (blockUntilWeGetTheLock) {
				// The range 0 to Long.MAX_VALUE covers the whole file however long it grows. A
				// shared lock needs a channel opened for reading, so FileInputStream is used here.
				fileLock = channel.lock(0, Long.MAX_VALUE, true);
			}
			else {
				// tryLock returns null if another program holds an overlapping lock, and this
				// method then returns null too.
				fileLock = channel.tryLock(0, Long.MAX_VALUE, true);
			}
		} finally {
			// Also runs if locking throws. On success the stream stays open and closing it
			// releases the lock.
			if (fileLock == null) stream.close(); // no lock: nothing keeps the file open
		}
		
		return fileLock;
	}

	/***
	 * obtains a FileLock on the named file, suitable for writing
	 * @param filename the name of a file to lock
	 * @param blockUntilWeGetTheLock whether to wait for the lock or return immediately
	 * @return the FileLock
	 */
	public static FileLock getLockForWriting(String filename, boolean blockUntilWeGetTheLock) throws IOException {
		// get the corresponding lock file...
		File lockFile = getLockFile(filename);
		
		// create a channel
		FileOutputStream stream = new FileOutputStream(lockFile);		
		// FileOutputStream truncates the lock file to empty. An exclusive lock needs a writable
		// channel.
		FileChannel channel = stream.getChannel();

		FileLock fileLock = null;
		try {
			if (blockUntilWeGetTheLock) {
				fileLock = channel.lock(0, Long.MAX_VALUE, false);
			}
			else {
				fileLock = channel.tryLock(0, Long.MAX_VALUE, false);
			}
		} finally {
			if (fileLock == null) stream.close(); // no lock: nothing keeps the file open
		}
		
		return fileLock;
	}
	
	protected static File getLockFile(String filename) throws IOException {		
		// get the corresponding lock file...
		File lockFile = new File(filename + ".lock");
		// Returns false when the file already exists; an existing lock file is simply reused.
		lockFile.createNewFile();
		return lockFile;
	}
}
