/*
 * Checks the IRCP byte format by writing into a ByteBuffer and reading back: a sender's header,
 * sub packet and checksum, then strings, plain and indexed arrays, serialized objects and range
 * checks. Each sender overrides send() to do nothing, so getWriteBuffer() can be inspected without
 * any network. In the int and float readers, the last argument is the number of bytes to read.
 */
package prg.innards.network.ircp;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

public class IRCPUDPUtilsTest {
	@Test public void sentPacketHasHeaderSubPacketAndZeroChecksum() {
		IRCPSender s = new IRCPSender((byte)20, (byte)127, (byte)5, 64) {
			protected void send() {}
		};
		// The packet is 24 bytes: an 8-byte packet header, a 4-byte sub packet header and three
		// 4-byte ints. The sub packet alone is 16 bytes.
		int[] vals = {7, -1, 65536}, read = new int[3];
		s.send((byte)3, (byte)4, vals);
		ByteBuffer bb = s.getWriteBuffer();
		// Bytes 1, 4 and 5 hold the 20, 5 and 127 given to the constructor, and the char at byte 2
		// holds the total length of 24.
		assertEquals("-91 20 24 5 127", bb.get(0) + " " + bb.get(1) + " " + (int)bb.getChar(2) + " " + bb.get(4) + " " + bb.get(5));
		assertEquals(24, bb.limit());
		// An intact packet sums to 0. Flipping one bit of the first int, at byte 13 below, makes
		// the sum non-zero.
		assertEquals(0, IRCPUDPUtils.checkSum(bb));
		bb.position(8);
		assertEquals("3 4 16", bb.get(8) + " " + bb.get(9) + " " + IRCPUDPUtils.subPacketLength(bb));
		// The payload starts at offset 12, which is the 8-byte packet header plus the 4-byte sub
		// packet header.
		assertEquals(12, IRCPUDPUtils.skipSubPacketHeader(bb));
		assertEquals(3, IRCPUDPUtils.readIntArray(read, bb, 12));
		assertArrayEquals(vals, read);
		bb.put(13, (byte)(bb.get(13) ^ 1));
		// Rewinding makes checkSum run over the whole packet again from byte 0.
		bb.rewind();
		assertNotEquals(0, IRCPUDPUtils.checkSum(bb));
	}

	@Test public void stringsAreOneBytePerCharNullTerminatedAndZeroPaddedTo4() {
		ByteBuffer bb = ByteBuffer.allocate(32);
		// Each string is its bytes, a 0 terminator, then zero padding to a multiple of 4. That
		// gives "abc" 4 bytes, "abcd" 8, null (an empty string) 4 and "é" (the single byte 0xe9
		// plus padding) 4, 20 bytes in all.
		for (String s : new String[] {"abc", "abcd", null, "\u00e9"})
			IRCPUDPUtils.write(s, bb);
		assertArrayEquals(new byte[] {'a', 'b', 'c', 0, 'a', 'b', 'c', 'd', 0, 0, 0, 0, 0, 0, 0, 0, (byte)0xe9, 0, 0, 0},
				Arrays.copyOf(bb.array(), bb.position()));
		bb.flip();
		String[] read = new String[4];
		assertEquals(4, IRCPUDPUtils.readStringArray(read, bb, 20));
		assertArrayEquals(new String[] {"abc", "abcd", "", "\u00e9"}, read);
		// Byte 10 lies in the padding after the terminator of "abcd". A non-zero byte there makes
		// readString, starting at offset 4, reject the string.
		bb.put(10, (byte)1);
		bb.position(4);
		assertThrows(IllegalArgumentException.class, () -> IRCPUDPUtils.readString(bb));
	}

	@Test public void arraysRoundTripPlainAndIndexed() {
		ByteBuffer bb = ByteBuffer.allocate(256);
		float[] f = {1.5f, -2f}, fr = new float[2];
		IRCPUDPUtils.write(f, bb);
		bb.flip();
		assertEquals(2, IRCPUDPUtils.readFloatArray(fr, bb, 8));
		assertArrayEquals(f, fr, 0);

		int[] v = {10, 11, 12, 13, 14, 15}, at = {5, 3, 1}, vr = new int[6], indices = new int[3];
		bb.clear();
		// Indexed ints are written as index/value pairs, so 3 pairs take 24 bytes.
		IRCPUDPUtils.writeIndexed(v, at, bb);
		bb.flip();
		assertEquals(3, IRCPUDPUtils.readIndexedIntArray(vr, indices, bb, 24)); // with indices: pairs in the order sent
		assertArrayEquals(at, indices);
		assertArrayEquals(new int[] {15, 13, 11, 0, 0, 0}, vr);
		vr = new int[6];
		bb.rewind();
		assertEquals(3, IRCPUDPUtils.readIndexedIntArray(vr, null, bb, 24)); // without: each value at its index
		assertArrayEquals(new int[] {0, 11, 0, 13, 0, 15}, vr);

		String[] s = {"ten", "eleven"}, sr = new String[2];
		bb.clear();
		IRCPUDPUtils.writeIndexed(s, null, bb);
		// Matched arrays pair f[i] with the index at position i. When read back without indices,
		// 1.5 lands at 4 and -2 at 0.
		IRCPUDPUtils.writeIndexedMatchedArrays(f, new int[] {4, 0}, bb);
		bb.flip();
		// With null indices the strings were sent under indices 0 and 1. Reading continues from
		// the current position, so the float pairs are read next.
		assertEquals(2, IRCPUDPUtils.readIndexedStringArray(sr, indices, bb, 16));
		assertArrayEquals(s, sr);
		assertArrayEquals(new int[] {0, 1}, Arrays.copyOf(indices, 2));
		fr = new float[5];
		assertEquals(2, IRCPUDPUtils.readIndexedFloatArray(fr, null, bb, 16));
		assertArrayEquals(new float[] {-2f, 0, 0, 0, 1.5f}, fr, 0);
	}

	@Test public void sentObjectsReadBackOnlyWhenMadeOfAllowedClasses() {
		java.util.HashMap<String, Integer> map = new java.util.HashMap<String, Integer>();
		map.put("x", 3);
		java.io.File notAllowed = new java.io.File("x"); // a class outside the lab's and Java's values and collections
		for (java.io.Serializable o : new java.io.Serializable[] {map, notAllowed}) {
			IRCPSender s = new IRCPSender((byte)20, (byte)127, (byte)5, 1000) {
				protected void send() {}
			};
			s.send((byte)3, (byte)4, o);
			ByteBuffer bb = s.getWriteBuffer();
			// Offset 12 skips the packet header and the sub packet header.
			bb.position(12);
			// A HashMap of String to Integer comes back equal, while a File gives null instead of
			// an object.
			assertEquals(o == notAllowed ? null : o, IRCPUDPUtils.readObject(bb));
		}
	}

	@Test public void valuesThatDoNotFitAndDeformedLengthsAreRejected() {
		assertEquals(65535, IRCPUDPUtils.charify(65535));
		// 255 fits in a byte as -1, but 256 does not.
		assertEquals(-1, IRCPUDPUtils.byteify(255));
		assertThrows(IllegalArgumentException.class, () -> IRCPUDPUtils.charify(65536));
		assertThrows(IllegalArgumentException.class, () -> IRCPUDPUtils.byteify(256));
		// Both values are beyond float's range of about 3.4e38.
		assertThrows(IllegalArgumentException.class, () -> IRCPUDPUtils.floatify(1e39));
		assertThrows(IllegalArgumentException.class, () -> IRCPUDPUtils.floatify(-1e39));
		ByteBuffer bb = ByteBuffer.allocate(12);
		IRCPUDPUtils.writeSubPacketHeader(bb, (byte)1, (byte)2, 3, 0);
		// subPacketLength refuses a header written with 3 and 0. The indexed readers refuse
		// lengths of 4 and 12, which are not a whole number of 8-byte pairs.
		assertThrows(IllegalArgumentException.class, () -> IRCPUDPUtils.subPacketLength(bb));
		assertThrows(IllegalArgumentException.class, () -> IRCPUDPUtils.readIndexedIntArray(new int[1], null, bb, 4));
		assertThrows(IllegalArgumentException.class, () -> IRCPUDPUtils.readIndexedFloatArray(new float[1], null, bb, 12));
	}
}
