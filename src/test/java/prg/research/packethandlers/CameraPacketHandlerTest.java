/*
 * Feeds camera lines packet by packet into CameraPacketHandler. Each test checks which packet
 * hands out a finished frame, where each line's pixels land and how many lines count as dropped.
 * It also checks that CameraImageProvider accepts a frame only when its dropped lines are within
 * the provider's limit. A frame is given out by a later packet of the next frame, not by its own
 * last line.
 */
package prg.research.packethandlers;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

import prg.innards.input.datarecord.WritableDataRecord;
import prg.innards.input.datarecord.iDataRecord;
import prg.innards.util.FrameBuffer;
import prg.interfaces.software.android.network.AndroidCameraPacketHandler;
import prg.research.providers.CameraImageProvider;

public class CameraPacketHandlerTest {

	/** hands ph one packet (frame, line, the 16 bit words, the bytes) and returns the frame it gives out, if any */
	static iDataRecord feed(CameraPacketHandler ph, int frame, int line, byte[] bytes, int... words) {
		// The buffer holds 4 bytes for the frame and line numbers, 2 bytes per word, then the raw
		// bytes.
		ByteBuffer bb = ByteBuffer.allocate(4 + 2 * words.length + bytes.length);
		bb.putChar((char) frame).putChar((char) line);
		for (int w : words)
			bb.putChar((char) w);
		bb.put(bytes).flip();
		ph.safeHandle(bb, bb.limit());
		return ph.internalGetInput(new WritableDataRecord());
	}

	/** two grey lines of width 8 from the phone: colour flag 0, width 8 */
	static iDataRecord grey(CameraPacketHandler ph, int frame, int line, int value) {
		byte[] b = new byte[16];
		Arrays.fill(b, (byte) value);
		return feed(ph, frame, line, b, 0, 8);
	}

	static FrameBuffer image(iDataRecord r) {
		return (FrameBuffer) r.getData(CameraPacketHandler.DataFields.CAMERA_IMAGE_BUFFER);
	}

	static void assertFrame(iDataRecord r, int frame, int dropped) {
		assertEquals(frame, r.getData(CameraPacketHandler.DataFields.FRAME_NUMBER));
		assertEquals(dropped, r.getData(CameraPacketHandler.DataFields.DROPPED_LINE_COUNT));
	}

	static int grey(int v) {
		return FrameBuffer.colour(v, v, v);
	}

	@Test
	public void greyFramesAssembleAndAreHandedOutOnceTheNextFrameStarts() {
		AndroidCameraPacketHandler ph = new AndroidCameraPacketHandler((byte) 1, "grey camera", 8, 24);
		for (int line = 0; line < 24; line += 2)
			assertNull(grey(ph, 1, line, line + 1));
		// a new frame number up to line 10 goes aside and starts no frame
		for (int line = 0; line <= 10; line += 2)
			assertNull(grey(ph, 2, line, line + 2));
		iDataRecord r = grey(ph, 2, 12, 14);
		assertFrame(r, 1, 0);
		assertEquals(grey(5), image(r).get(3, 5));
		assertEquals(grey(23), image(r).get(7, 23));

		assertNull(grey(ph, 1, 14, 99)); // a late packet of the previous frame is ignored
		for (int line = 14; line < 24; line += 2)
			assertNull(grey(ph, 2, line, line + 2));
		r = grey(ph, 3, 12, 15);
		assertFrame(r, 2, 0);
		assertEquals(grey(6), image(r).get(0, 4));
		assertEquals(grey(16), image(r).get(0, 14));
		CameraImageProvider provider = new CameraImageProvider(ph, 13);
		// 0 dropped lines is within the limit of 13.
		assertTrue(provider.handleDataRecord(r));
		assertSame(image(r), provider.getColorImage());

		// frame 3 lacks lines 0 to 11 and its last two lines
		for (int line = 14; line < 22; line += 2)
			assertNull(grey(ph, 3, line, line + 3));
		r = grey(ph, 4, 12, 16);
		assertFrame(r, 3, 14);
		assertFalse(provider.handleDataRecord(r));
		assertNull(provider.getColorImage());
		assertTrue(new CameraImageProvider(ph, 14).handleDataRecord(r));
	}

	@Test
	public void rgbaAndBgraPixelsLandInPlaceMirroredOrNot() {
		for (CameraPacketHandler.Order order : CameraPacketHandler.Order.values())
			for (boolean mirror : new boolean[] { false, true }) {
				CameraPacketHandler ph = new CameraPacketHandler((byte) 1, order + " " + mirror, 4, 12, mirror, order);
				// With no words, each packet is a single line of 4 pixels at 4 bytes each, with
				// alpha -1.
				byte[] line = new byte[16];
				for (int w = 0; w < 4; w++) {
					byte r = (byte) (10 * w + 1), g = (byte) (10 * w + 2), b = (byte) (10 * w + 3);
					System.arraycopy(order == CameraPacketHandler.Order.RGBA ? new byte[] { r, g, b, -1 }
							: new byte[] { b, g, r, -1 }, 0, line, 4 * w, 4);
				}
				for (int y = 0; y < 12; y++)
					assertNull(feed(ph, 1, y, line));
				iDataRecord rec = feed(ph, 2, 11, line);
				assertFrame(rec, 1, 0);
				// Row 7 is checked, and mirroring moves pixel w to 3 - w.
				for (int w = 0; w < 4; w++)
					assertEquals(order + " " + mirror, FrameBuffer.colour(10 * w + 1, 10 * w + 2, 10 * w + 3),
							image(rec).get(mirror ? 3 - w : w, 7));
			}
	}
}
